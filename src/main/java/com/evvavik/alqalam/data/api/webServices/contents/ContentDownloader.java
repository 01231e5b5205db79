/*
 * Performs the GET for one book's content, parses the JSON and rewrites every text block into the
 * HTML form the reader displays, while posting progress on EventBus. loadDataFromNetwork reports 0
 * to 80 percent during the download, parses the result into mClazz, then calls updateHtmlContents.
 * That method walks the index, chapter, subject, H4 and H5 lists in that order and raises progress
 * from 80 toward 100. Each block passes through replaceTags, which converts the custom tags with
 * TagBuilder, moves note bodies and voice notes out into ReferencesPersistor and
 * VoiceReferencesPersister, and then normalizes the HTML string. isCancelled() is checked between
 * steps so that a cancelled request stops early.
 */
package com.evvavik.alqalam.data.api.webServices.contents;

import android.util.Log;

import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.json.JsonParser;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.api.HttpRequest;
import com.evvavik.alqalam.data.persistor.database.ResponseData;
import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.Reference;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.evvavik.alqalam.data.persistor.database.models.VoiceReference;
import com.evvavik.alqalam.data.persistor.database.models.reference.ReferencesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.voicereverence.VoiceReferencesPersister;
import com.evvavik.alqalam.ui.modules.activities.reader.widgets.text.TagBuilder;
import com.newline.robo.robospice.api.GetRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ContentDownloader<T> extends GetRequest<T> {
    public static final String TAG = ContentDownloader.class.getSimpleName();
    /**
     * Book id attached to every progress event and to each stored reference.
     */
    int mBookId;

    public static final String REQUEST_STORY_TAG = "requestStory";
    public static final String REPLACE_TAGS_TAG = "ReplaceTags";

    public ContentDownloader(Class<T> clazz, String path, int bookId) {
        super(clazz, path);
        this.mBookId = bookId;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        HashMap<String, String> headerParams = new HashMap<String, String>();
        try {
            Utils.log("Request Get URL", "Try To Connect To:" + mPath);
            final HttpRequest request = HttpRequest.get(mPath);
            request.downloadProgress(new HttpRequest.DownloadProgress() {
                @Override
                public void onDownload(long progress, long total) {
                    // contentLength is a float, so progress / contentLength is a fractional
                    // division; e.g. 500 of 1000 bytes posts 80 * 0.5 = 40 percent. A zero length
                    // or a cancelled request posts no event.
                    float contentLength = request.contentLength();
                    if (contentLength == 0 || isCancelled()) {
                        return;
                    }
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int)
                            (80 * (progress / contentLength)), mBookId, -1));
                }
            });
            Log.i(REQUEST_STORY_TAG, "loadDataFromNetwork start to get data from net");
            // A cancelled request returns null both before and after the body is read, so callers
            // must accept a null result.
            if (isCancelled()) {
                return null;
            }
            // headerParams is never filled, so no extra headers are sent.
            String jsonGet = request.headers(headerParams).body();
            if (isCancelled()) {
                return null;
            }
            Log.i(REQUEST_STORY_TAG, "end get data from net");
            String strLogJson = ":\nSTART GET>>>>:\n" +
                    " -URL:" + mPath +
                    "\n";

            Utils.log("Request", strLogJson
                    + "-JSON:\n" + jsonGet +
                    "\n<<<<<<END GET");
            Object dataObject = JsonParser.getInstance().getObjectMapper()
                    .readValue(jsonGet, mClazz);
            Log.i(REQUEST_STORY_TAG, "before updateHtmlContentsstatus:" + isCancelled());
            // The cast requires T to be ResponseData, and any other class throws
            // ClassCastException here. The parsed objects are rewritten in place, so the returned
            // object carries the converted content.
            updateHtmlContents((ResponseData) dataObject);
            Log.i(REQUEST_STORY_TAG, "after updateHtmlContentsstatus:" + isCancelled());

            // 100 is posted even when updateHtmlContents returned early on cancellation;
            // RefreshList follows.
            EventBus.getDefault().post(new Events.UpdateDownloadPercent(100, mBookId, -1));
            EventBus.getDefault().post(new Events.RefreshList());
            return (T) dataObject;
        } catch (Exception e) {
            Log.e(REQUEST_STORY_TAG, "Exception replaceTagsstatus:" + isCancelled());
            throw e;
        }
    }

    /**
     * Mutates each item's content in place. It does nothing for null data, and it returns at once
     * on cancellation, leaving the remaining items unconverted.
     */
    private void updateHtmlContents(ResponseData data) {
        Log.i(REQUEST_STORY_TAG, "inside updateHtmlContentsstatus:" + isCancelled());
        if (isCancelled()) {
            return;
        }
        if (data != null) {
            List<Index> indexes = data.getIndexes();
            List<Chapter> chapters = data.getChapters();
            List<Subject> subjects = data.getSubjects();
            List<H4> h4List = data.getH4List();
            List<H5> h5List = data.getH5List();

            // total starts at 1 so the final item never reaches 100. With 3 indexes and 1 chapter,
            // total is 5 and progress goes 84, 88, 92, 96, leaving 100 to loadDataFromNetwork.
            // Because total is a double, index / total stays fractional.
            double total = 1;
            if (indexes != null) {
                total += indexes.size();
            }
            if (chapters != null) {
                total += chapters.size();
            }
            if (subjects != null) {
                total += subjects.size();
            }
            if (h4List != null) {
                total += h4List.size();
            }
            if (h5List != null) {
                total += h5List.size();
            }

            long startTime = System.currentTimeMillis();
            Log.i(REPLACE_TAGS_TAG, "start:replaceTags");
            int index = 0;
            // Indexes are converted from getContent(), while the other four lists use
            // getDataSourceContent(); every result goes back through setContent.
            if (indexes != null && !indexes.isEmpty()) {
                for (Index item : indexes) {
                    if (isCancelled()) {
                        return;
                    }
                    // index is shared by all five loops, so progress keeps rising across the lists
                    // instead of restarting for each one.
                    index++;
                    double percent = 20 * (index / total);
                    Log.i(REPLACE_TAGS_TAG, "80" + percent);
                    item.setContent(replaceTags(item.getContent(), mBookId
                            , item.getDataSourceContentType(), item.getWebId()));
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int) (80 + percent), mBookId, -1));
                }
            }
            if (chapters != null && !chapters.isEmpty()) {
                for (Chapter chapter : chapters) {
                    if (isCancelled()) {
                        return;
                    }
                    Log.i(REPLACE_TAGS_TAG, "80" + 100 * (index / total));
                    index++;
                    chapter.setContent(replaceTags(chapter.getDataSourceContent(), mBookId
                            , chapter.getDataSourceContentType(), chapter.getWebId()));
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int)
                            (80 + (20 * (index / total))), mBookId, -1));
                }
            }
            if (subjects != null && !subjects.isEmpty()) {
                for (Subject subject : subjects) {
                    if (isCancelled()) {
                        return;
                    }
                    Log.i(REPLACE_TAGS_TAG, "80" + 100 * (index / total));
                    index++;
                    subject.setContent(replaceTags(subject.getDataSourceContent(), mBookId
                            , subject.getDataSourceContentType(), subject.getWebId()));
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int)
                            (80 + (20 * (index / total))), mBookId, -1));
                }
            }
            if (h4List != null && !h4List.isEmpty()) {
                for (H4 h4 : h4List) {
                    if (isCancelled()) {
                        return;
                    }
                    Log.i(REPLACE_TAGS_TAG, "80" + 100 * (index / total));
                    index++;
                    h4.setContent(replaceTags(h4.getDataSourceContent(), mBookId
                            , h4.getDataSourceContentType(), h4.getWebId()));
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int)
                            (80 + (20 * (index / total))), mBookId, -1));
                }
            }
            if (h5List != null && !h5List.isEmpty()) {
                for (H5 h5 : h5List) {
                    if (isCancelled()) {
                        return;
                    }
                    Log.i(REPLACE_TAGS_TAG, "80" + 100 * (index / total));
                    index++;
                    h5.setContent(replaceTags(h5.getDataSourceContent(), mBookId
                            , h5.getDataSourceContentType(), h5.getWebId()));
                    EventBus.getDefault().post(new Events.UpdateDownloadPercent((int)
                            (80 + (20 * (index / total))), mBookId, -1));
                }
            }

            Log.i(REPLACE_TAGS_TAG, "ms:" + (System.currentTimeMillis() - startTime));

        }
    }

    /**
     * Returns "" when cancelled. Otherwise it parses source into a jsoup Document, extracts and
     * persists notes and voice notes, and returns the cleaned HTML string. contentType is
     * lowercased whenever a voice element exists, so it must be non-null in that case.
     */
    private String replaceTags(String source, Integer bookID, String contentType, Integer contentId) {
        if (isCancelled()) {
            return "";
        }
        Log.i(REQUEST_STORY_TAG, "inside replaceTags");
        // convert the custom tags into html tags
        Document textWithHtmlTags = TagBuilder.replaceTags(source);

        Elements references = textWithHtmlTags.getElementsByAttributeValue("class", "noteBody");
        for (Element noteBodyElement : references) {
            Integer referenceId;
            String idSource = noteBodyElement.attr("id");
            // Only the digits of the id are kept, e.g. "note12" becomes 12 and "n1x2" becomes 12;
            // an id with no digits maps to 0.
            idSource = idSource.replaceAll("[\\D]+", "");
            if (idSource.isEmpty()) {
                idSource = "0";
            }
            referenceId = Integer.parseInt(idSource);
            // The note body's inner HTML becomes a Reference keyed by book, content type and
            // content id.
            String noteBodyContent = noteBodyElement.html();

            Reference reference = new Reference();
            reference.setReferenceId(referenceId);
            reference.setContent(noteBodyContent);
            reference.setBookId(bookID);
            reference.setContentType(contentType);
            reference.setContentId(contentId);

            // Removing the element keeps note bodies out of the returned text; each reference is
            // persisted as soon as it is read.
            noteBodyElement.remove();
            ReferencesPersistor.persist(reference);
        }

        // Voice Elements
        Elements voiceElements = textWithHtmlTags.getElementsByAttributeValue("class", "voice");
        for (Element element : voiceElements) {
            Integer voiceId;
            String voiceContent;
            String id = element.attr("id");
            Log.d(REPLACE_TAGS_TAG, "element id: " + id);
            id = id.replaceAll("\\D+", "");
            if (id.isEmpty()) {
                id = "0";
            }
            voiceId = Integer.parseInt(id);
            voiceContent = element.html();

            // Give the voice note a tag name built from its id, content type and content id
            element.tagName("v" + voiceId + contentType.toLowerCase() + contentId);
            // For example, voice id 3, type "Chapter" and content 15 give the tag <v3chapter15>.
            // The class and id are dropped, while the inner text stays in the document, unlike the
            // removed note bodies.
            element.removeAttr("class");
            element.removeAttr("id");

            VoiceReference voice = new VoiceReference();
            voice.setReferenceId(voiceId);
            voice.setContent(voiceContent);
            voice.setBookId(bookID);
            // The stored content type is lowercased as in the tag name, unlike the note References
            // above, which keep the original case.
            voice.setContentType(contentType.toLowerCase());
            voice.setContentId(contentId);

            VoiceReferencesPersister.persist(voice);
        }

        // Real newline characters are stripped before the space trimming, so ">\n  text" becomes
        // ">  text" and then ">text". The trimming removes plain spaces only, not tabs.
        String content = textWithHtmlTags.html();
        // Remove all '\n'
        content = content.replaceAll("\\n", "");

        // remove spaces around tags
        content = content.replaceAll(">[ ]+", ">");
        content = content.replaceAll("[ ]+<", "<");

        // remove opening <p> tags and turn every </p> into a line break
        content = content.replaceAll("<p.*?>", "");
        // The <p.*?> pattern is non-greedy and stops at the first >, so it drops the whole opening
        // tag with its attributes. Each closing </p> becomes a <br/> wrapped in <size>.
        content = content.replaceAll("</p>", "<size><br/></size>");

        // normalize closing br tags
        content = content.replaceAll("</br.*?>", "<br/>");

        // remove escaped line breaks
        content = content.replace("\\n", "");
        // This call and the one before it use replace, not replaceAll, so they remove the
        // two-character sequences backslash-n and backslash-r left in the text, not real line
        // breaks.
        content = content.replace("\\r", "");


        // replace underline tags with spaces
        content = content.replace("<u>", " ").replace("</u>", " ");

        // fix special symbols and icons
        content = content.replace("\uf07c", "*");
        content = content.replace("\uf0ef", "*");
        content = content.replace("\uf097", "*");
        content = content.replace("\uf0b3", "*");

        // remove small tags
        content = content.replace("<small/>", "").replace("<small>", "").replace("</small>", "");

        // add spaces around spans
        content = content.replaceAll("</span>", " </span> ");
        // Spans are padded after the space trimming above, so the added spaces survive into the
        // result; e.g. "a<span>b</span>c" becomes "a <span>b </span> c".
        content = content.replace("<span", " <span");
        return content;
    }
}
