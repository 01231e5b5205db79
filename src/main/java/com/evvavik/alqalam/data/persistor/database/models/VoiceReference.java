/*
 * Maps a VoiceReference row that links audio timing to a span of book content. The row holds book,
 * content type and id, content text, a reference id, start and end times, and start and end
 * positions. The id is generated by the database on insert, and only the id carries a JSON
 * mapping. Times are stored as given but returned multiplied by 1000, so reads and writes use
 * different scales. getDao lazily creates one shared DAO.
 */
package com.evvavik.alqalam.data.persistor.database.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

@DatabaseTable(tableName = VoiceReference.TABLE_REFERENCE)
public class VoiceReference {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_CONTENT_ID = "contentId";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_REFERENCE_ID = "referenceId";
    /**
     * Unlike the other column names, these two are private, so outside code cannot build queries
     * on the time columns through these constants.
     */
    private static final String COLUMN_START_TIME = "startTime";
    private static final String COLUMN_END_TIME = "endTime";
    public static final String COLUMN_POSITION_START = "start";
    public static final String COLUMN_POSITION_END = "end";

    public static final String TABLE_REFERENCE = "VoiceReference";

    private static Dao<VoiceReference, Integer> sDao;

    /**
     * generatedId = true leaves the id unset before creation; ORMLite assigns it from the database
     * when the row is inserted.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    @JsonProperty("id")
    private Integer id;

    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;

    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    @DatabaseField(columnName = COLUMN_REFERENCE_ID)
    private Integer referenceId;

    /**
     * Boxed Double so an absent time stays null in the column; the getter turns null into 0.
     */
    @DatabaseField(columnName = COLUMN_START_TIME)
    private Double startTime;

    @DatabaseField(columnName = COLUMN_END_TIME)
    private Double endTime;

    /**
     * Positions are returned exactly as stored, with no scaling and no null default.
     */
    @DatabaseField(columnName = COLUMN_POSITION_START)
    private Integer start;

    @DatabaseField(columnName = COLUMN_POSITION_END)
    private Integer end;

    public static Dao<VoiceReference, Integer> getDao() throws Exception {
        synchronized (VoiceReference.class) {
            if (sDao == null) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(VoiceReference.class);
            }
            return sDao;
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBookId() {
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getContentId() {
        return contentId;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Integer referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Returns the stored start time multiplied by 1000, or 0 when it is not set.
     */
    public double getStartTime() {
        return startTime == null ? 0 : startTime * 1000;
    }

    /**
     * Stores the value without scaling, so passing a getter result back in scales it twice: 1.5
     * reads as 1500.0, and setting that value makes the next read 1500000.0.
     */
    public void setStartTime(Double time) {
        this.startTime = time;
    }

    /**
     * Returns the stored end time multiplied by 1000, or 0 when it is not set.
     */
    public double getEndTime() {
        return endTime == null ? 0 : endTime * 1000;
    }

    /**
     * Like setStartTime, this takes the unscaled value that getEndTime later multiplies by 1000.
     */
    public void setEndTime(Double time) {
        this.endTime = time;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }
}
