/*
 * Adds, removes and looks up page bookmarks stored as Mark records. A stored mark belongs to a
 * page when book id, content id and content type (ignoring case) match, and the mark's start
 * offset lies in the page's range, start inclusive and end exclusive. getMark and hasMark both
 * apply this test to every stored mark.
 */
package my.smart.reader.helpers;

import java.util.Calendar;
import java.util.List;

import my.smart.reader.models.Mark;
import my.smart.reader.models.Page;

public class MarkHelper {

    public static void addToMark(Page page) {
        Mark mark = createMark(page);
        // Persists only when no stored mark already falls in this page's range, so repeated calls
        // add no duplicates.
        if (getMark(mark) == null) {
            Mark.persist(mark);
        }
    }

    public static void removeFromMark(Page page) {
        Mark mark = getMark(createMark(page));
        if (mark != null) {
            Mark.delete(mark);
        }
    }


    public static Mark getMark(Mark pMark) {

        if (pMark == null) {
            return null;
        }

        List<Mark> marks = Mark.getAll();
        for (Mark mark : marks) {

            if (mark.getBookId().equals(pMark.getBookId())
                    && mark.getContentType().equalsIgnoreCase(pMark.getContentType())
                    && mark.getContentId().equals(pMark.getContentId())) {

                // Example: a page from 0 to 800 matches marks starting at 0 or 799 but not at 800,
                // which belongs to the next page.
                if (pMark.getStartOffset() <= mark.getStartOffset()
                        && pMark.getEndOffset() > mark.getStartOffset()) {
                    return mark;
                }
            }
        }

        return null;

    }

    public static Mark createMark(Page page) {

        if (page != null) {
            Mark mark = new Mark();
            mark.setBookId(page.getBookId());
            mark.setContentType(page.getContentType());
            mark.setContentId(page.getContentId());
            mark.setStartOffset(page.getStartOffset());
            mark.setCreationDate(Calendar.getInstance().getTime());
            mark.setEndOffset(page.getEndOffset());
            return mark;
        }

        return null;
    }

    public static boolean hasMark(Page page) {

        if (page == null) {
            return false;
        }

        // Same test as getMark, made directly on the page so that no temporary mark is built.
        List<Mark> marks = Mark.getAll();
        for (Mark mark : marks) {

            if (mark.getBookId().equals(page.getBookId())
                    && mark.getContentType().equalsIgnoreCase(page.getContentType())
                    && mark.getContentId().equals(page.getContentId())) {

                if (page.getStartOffset() <= mark.getStartOffset()
                        && page.getEndOffset() > mark.getStartOffset()) {
                    return true;
                }
            }
        }

        return false;

    }
}
