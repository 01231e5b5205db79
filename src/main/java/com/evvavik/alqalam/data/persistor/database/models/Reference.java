package com.evvavik.alqalam.data.persistor.database.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.newline.robo.robospice.db.DataBaseHelper;

/**
 * A footnote body taken out of a book's text when it is downloaded: referenceId is the number in
 * the note's element id, contentType and contentId name the section (I/C/S/H4/H5 and its web id)
 * the note came from.
 */
@DatabaseTable(tableName = Reference.TABLE_REFERENCE)
public class Reference {
    public static final String TABLE_REFERENCE = "Reference";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_REFERENCE_ID = "referenceId";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_CONTENT_ID = "contentId";

    private static Dao<Reference, Integer> sDao;

    /**
     * Assigned by the database when the reference is created.
     */
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_REFERENCE_ID)
    private Integer referenceId;

    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;

    public Reference() {
    }

    /**
     * Created once under the class lock and then shared.
     */
    public static Dao<Reference, Integer> getDao() throws Exception {
        synchronized (Reference.class) {
            if (sDao == null) {
                sDao = DataBaseHelper.getDefaultInstance().getDao(Reference.class);
            }
            return sDao;
        }
    }

    public Integer getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(Integer referenceId) {
        this.referenceId = referenceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }
}
