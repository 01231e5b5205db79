package com.evvavik.alqalam.ui.modules.activities.reader.readerUtils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.chapter.ChaptersPersistor;
import com.evvavik.alqalam.data.persistor.database.models.h4package.H4Persistor;
import com.evvavik.alqalam.data.persistor.database.models.h5package.H5Persistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;
import com.evvavik.alqalam.data.persistor.database.models.subject.SubjectsPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import my.smart.reader.ContentView;
import my.smart.reader.models.Page;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ReaderHelper {

    private static final String TAG = "ReaderHelper";

    /**
     * Gets indexes nested child components
     *
     * @param bookId book id to get indexes from
     * @return all indexes within the given book Id
     */
    public static List<Index> buildData(Integer bookId) {
        // All five levels are loaded for the book. Children are attached to parents by matching
        // the child's parentId to the parent's webId.
        List<Index> indexes = IndexPersistor.getIndexesOfBook(bookId);
        List<Chapter> chapters = ChaptersPersistor.getChaptersOfBook(bookId);
        List<Subject> subjects = SubjectsPersistor.getSubjectsOfBook(bookId);
        List<H4> h4s = H4Persistor.getH4sOfBook(bookId);
        List<H5> h5s = H5Persistor.getH5sOfBook(bookId);

        // When a book has no indexes, null or the empty list is returned as is, and no nesting is
        // done.
        if (indexes == null || indexes.isEmpty()) {
            return indexes;
        }

        //Bring H5s
        for (H4 h4 : h4s) {
            // Each parent gets a fresh list, which is empty when no child points to it; with no
            // H5 rows at all, no list is set. Every pass is parents x children comparisons.
            List<H5> h5List = new LinkedList<>();
            if (h5s == null || h5s.isEmpty()) {
                continue;
            }
            for (H5 h5 : h5s) {
                if (h5.getParentId().equals(h4.getWebId())) {
                    h5List.add(h5);
                }
            }
            h4.setH5(h5List);
        }

        // Bring H4s
        for (Subject subject : subjects) {
            List<H4> h4List = new LinkedList<>();
            for (H4 h4 : h4s) {
                if (h4.getParentId().equals(subject.getWebId())) {
                    h4List.add(h4);
                }
            }
            subject.setH4(h4List);
        }

        // Bring chapter subjects
        for (Chapter chapter : chapters) {
            List<Subject> subjectList = new LinkedList<>();
            for (Subject subject : subjects) {
                if (subject.getParentId().equals(chapter.getWebId())) {
                    subjectList.add(subject);
                }
            }
            chapter.setSubjects(subjectList);
        }

        // Bring index Chapters
        for (Index index : indexes) {
            List<Chapter> chapterList = new LinkedList<>();
            for (Chapter chapter : chapters) {
                if (chapter.getParentId().equals(index.getWebId())) {
                    chapterList.add(chapter);
                }
            }
            index.setChapters(chapterList);
        }
        // Indexes are the roots. A chapter whose parentId matches no index is not reachable from
        // the result.
        return indexes;
    }

    /**
     * Replaces the title classes in the stored content of all books with title tags
     */
    public static void updateBooksContent(Context context) {
        List<Book> books = BooksPersistor.getAllBooks(context, "");
        if (books == null) {
            return;
        }
        Log.d("DATA>", "books: " + books.size());
        // The counter starts at 1 only so the log reads "1 of N".
        int count = 1;
        for (Book book : books) {
            updateBook(book);
            Log.d("DATA>", "updating book " + (count++) + " of " + books.size());
        }
    }

    /**
     * A book with no indexes is skipped entirely, even if its other levels have content. H5 and H4
     * content is copied from the data source as is, while subject and chapter content goes through
     * replaceTags. Each level is persisted after its own loop.
     */
    private static void updateBook(Book book) {
        int bookId = book.getId();
        List<Index> indexes = IndexPersistor.getIndexesOfBook(bookId);
        List<Chapter> chapters = ChaptersPersistor.getChaptersOfBook(bookId);
        List<Subject> subjects = SubjectsPersistor.getSubjectsOfBook(bookId);
        List<H4> h4s = H4Persistor.getH4sOfBook(bookId);
        List<H5> h5s = H5Persistor.getH5sOfBook(bookId);

        if (indexes == null || indexes.isEmpty()) {
            return;
        }

        // replace h5 content
        for (H5 h5 : h5s) {
            h5.setContent(h5.getDataSourceContent());
            Log.d("DATA>", "h5 new Content: " + h5.getContent());
        }

        H5Persistor.persist(h5s);

        //replace h4 content
        for (H4 h4 : h4s) {
            h4.setContent(h4.getDataSourceContent());
            Log.d("DATA>", "h4 new Content: " + h4.getContent());
        }

        H4Persistor.persist(h4s);

        //replace subjects content
        for (Subject subject : subjects) {
            subject.setContent(replaceTags(subject.getDataSourceContent()));
            Log.d("DATA>", "subj new Content: " + subject.getContent());
        }
        SubjectsPersistor.persist(subjects);

        //replace chapters content
        for (Chapter chapter : chapters) {
            chapter.setContent(replaceTags(chapter.getDataSourceContent()));
            Log.d("DATA>", "new Content: " + chapter.getContent());
        }
        ChaptersPersistor.persist(chapters);

    }

    /**
     * Each element with class titleN is renamed to a <titleN> tag. The whole class attribute is
     * dropped, including any other classes. Example: <p class="title3 x">A</p> becomes
     * <title3>A</title3>. Checks run 5, 4, 3, 2, and a renamed element no longer has a class, so
     * the first matching class wins.
     */
    private static String replaceTags(String html) {

        Document document = Jsoup.parse(html);

        document.getElementsByClass("title5")
                .removeAttr("class")
                .tagName("title5");
        document.getElementsByClass("title4")
                .removeAttr("class")
                .tagName("title4");
        document.getElementsByClass("title3")
                .removeAttr("class")
                .tagName("title3");
        document.getElementsByClass("title2")
                .removeAttr("class")
                .tagName("title2");
        // Jsoup.parse wraps the fragment in html/head/body, and html() returns that full document,
        // wrappers included.
        return document.html();
    }

    /**
     * Gets the title of the currently viewed page
     *
     * @param pageNumber currently viewed page
     * @return page title
     */
    public static String getPageTitle(ContentView vContentView,
                                      int pageNumber, List<Index> indexes,
                                      List<Chapter> chapters, List<Subject> subjects,
                                      List<H4> h4s, List<H5> h5s) {

        // The page number is clamped to 1..getPageSize(). Example: -3 becomes 1, and 120 becomes
        // 100 when there are 100 pages. With page size 0, the second clamp sets it to 0.
        if (pageNumber <= 0) {
            pageNumber = 1;
        }
        if (pageNumber > vContentView.getPageSize()) {
            pageNumber = vContentView.getPageSize();
        }

        Page page = vContentView.getBookPage(pageNumber);
        String title = "";

        if (page == null) {
            return title;
        }

        // Content types are matched exactly and case-sensitively. An unknown type gives "".
        switch (page.getContentType()) {
            case "C":
                // get chapter by id
                Chapter chapter = getChapter(page.getContentId(), chapters);
                if (chapter != null && chapter.getTitle() != null) {
                    title = chapter.getTitle();
                }
                // The chapter case breaks to the final return, and the other cases return
                // directly. The result is the same.
                break;
            case "I":
                // get Index by id
                Index index = getIndex(page.getContentId(), indexes);
                if (index != null && index.getTitle() != null) {
                    title = index.getTitle();
                }
                return title;

            case "S":
                // get Subject by id
                Subject subject = getSubject(page.getContentId(), subjects);
                if (subject != null && subject.getTitle() != null) {
                    title = subject.getTitle();
                }
                return title;

            case "H4":
                // get H4 by id
                H4 h4 = getH4(page.getContentId(), h4s);
                if (h4 != null && h4.getTitle() != null) {
                    title = h4.getTitle();
                }
                return title;
            case "H5":
                // get H5 by id
                H5 h5 = getH5(page.getContentId(), h5s);
                if (h5 != null && h5.getTitle() != null) {
                    title = h5.getTitle();
                }
                return title;

            default:
                return "";
        }

        return title;
    }

    /**
     * Gets an Index by its id or null if not exist
     *
     * @param id id to search for
     * @return Index or null
     */
    public static Index getIndex(int id, List<Index> indexes) {
        // This is a linear search returning the first match. id is boxed and compared with
        // Integer.equals. The list must not be null.
        for (Index index : indexes) {
            if (index.getWebId().equals(id)) {
                return index;
            }
        }
        return null;
    }

    /**
     * Gets a Chapter by its id or null if not exist
     *
     * @param id id to search for
     * @return Chapter or null
     */
    public static Chapter getChapter(int id, List<Chapter> chapters) {
        for (Chapter chapter : chapters) {
            if (chapter.getWebId().equals(id)) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Gets a Subject by its id or null if not exist
     *
     * @param id id to search for
     * @return Subject or null
     */
    public static Subject getSubject(int id, List<Subject> subjects) {
        for (Subject subject : subjects) {
            if (subject.getWebId().equals(id)) {
                return subject;
            }
        }
        return null;
    }

    /**
     * Gets an H4 by its id or null if not exist
     *
     * @param id id to search for
     * @return H4 or null
     */
    public static H4 getH4(int id, List<H4> h4s) {
        for (H4 h4 : h4s) {
            if (h4.getWebId().equals(id)) {
                return h4;
            }
        }
        return null;
    }

    /**
     * Gets an H5 by its id or null if not exist
     *
     * @param id id to search for
     * @return H5 or null
     */
    public static H5 getH5(int id, List<H5> h5s) {
        for (H5 h5 : h5s) {
            if (h5.getWebId().equals(id)) {
                return h5;
            }
        }
        return null;
    }

    public static VoiceReference getVoiceReference(Page bookPage, int pageOffset,
                                                   SparseArray<VoiceReference> voiceReferenceMap) {
        // Converts a position within the page into an absolute content offset. Example: a page
        // starting at 1200 with pageOffset 35 gives 1235. That matches a mark with start <= 1235 <
        // end (end exclusive).
        int offset = bookPage.getStartOffset() + pageOffset;
        Log.d(TAG, "getVoiceReference: \npageNumber: " + bookPage.getPageNumber() +
                ", pageId: " + bookPage.getId() +
                ", position: " + pageOffset +
                ", contentId: " + bookPage.getContentId() +
                ", contentType: " + bookPage.getContentType() +
                ", pageOffset: " + bookPage.getStartOffset() +
                ", size:" + voiceReferenceMap.size());
        // The first match in SparseArray order (ascending keys) is returned. Null entries are
        // logged and skipped, and the content type is compared case-insensitively.
        for (int i = 0; i < voiceReferenceMap.size(); i++) {
            VoiceReference mark = voiceReferenceMap.valueAt(i);
            if (mark == null) {
                Log.e(TAG, "null voiceReference at: " + i);
            }
            if (mark != null && (offset >= mark.getStart() && offset < mark.getEnd()
                    && bookPage.getContentId().equals(mark.getContentId())
                    && bookPage.getContentType().equalsIgnoreCase(mark.getContentType()))) {
                return mark;
            }

        }
        return null;
    }

    public static VoiceReference getVoiceReference(Page bookPage, int pageOffset) {
        // Uses the same absolute offset as the overload above, but the lookup is done by the
        // persister.
        int offset = bookPage.getStartOffset() + pageOffset;
        Log.d(TAG, "getVoiceReference:  pageNumber: " + bookPage.getPageNumber() +
                ", pageId: " + bookPage.getId() +
                ", position: " + pageOffset +
                ", contentId: " + bookPage.getContentId() +
                ", contentType: " + bookPage.getContentType() +
                ", pageOffset: " + bookPage.getStartOffset());
        return VoiceReferencesPersister.getVoiceReferenceAtPage(bookPage, offset);
    }

    /**
     * Returns the first page in the map's iteration order whose content id and type match the mark
     * and which passes the rules below. Returns null when no page passes.
     */
    public static Page getPageFromMark(ContentView contentView, VoiceReference voiceReference) {
        Map<Integer, Page> pageMap = contentView.getPages();
        for (Map.Entry<Integer, Page> pageEntry : pageMap.entrySet()) {
            Page page = pageEntry.getValue();
            if (page.getContentId().equals(voiceReference.getContentId())
                    && page.getContentType().equalsIgnoreCase(voiceReference.getContentType())) {
                // if the mark starts at or after the start of the page
                if (voiceReference.getStart() >= page.getStartOffset()) {
                    // if the mark ends before the end of the page
                    if (voiceReference.getEnd() <= page.getEndOffset()) {
                        // this is the mark page
                        return pageEntry.getValue();
                    }
                    // if the mark runs past the end of the page, compare the half length of the mark
                    // with the part of the mark beyond the page end
                    // so the page holding most of the mark words is selected
                    // since there will be marks that fit in more than one page
                    else if (voiceReference.getEnd() - page.getEndOffset() <
                            (voiceReference.getEnd() - voiceReference.getStart()) / 2) {
                        // Example: a mark spanning 100-160 has length 60, so half is 30. A page
                        // ending at 140 leaves 20 past the end, and 20 < 30, so it is chosen. A
                        // page ending at 120 leaves 40, so the search continues. The integer
                        // halving means a length of 61 also gives 30.
                        return pageEntry.getValue();
                    }
                    // if the mark starts before the start of the page
                } else if(voiceReference.getEnd() <= page.getEndOffset()){
                    // Together with the next branch, this accepts every matching page that starts
                    // after the mark starts, whatever the mark's end.
                    return pageEntry.getValue();
                    // the mark overlaps the page, so the current page is considered the mark page
                }else if(voiceReference.getEnd() > page.getEndOffset()) {
                    return pageEntry.getValue();
                }
            }
        }
        return null;
    }
}
