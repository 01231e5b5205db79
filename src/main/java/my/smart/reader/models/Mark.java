/*
 * Stores bookmarks, each a position in a book given by content type, content id and start offset,
 * through one ORMLite DAO that DatabaseHelper.init injects. The static helpers log database errors
 * and carry on, so the list queries hand back an empty list, never null. Only the ids, start
 * offset and creation date are columns, so the end offset lives only in memory.
 */
package my.smart.reader.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = Mark.TABLE_MARK)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Mark {
    public static final String TABLE_MARK = "Mark";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_CONTENT_ID = "contentId";
    public static final String COLUMN_START_OFFSET = "startOffset";
    public static final String COLUMN_CREATION_DATE = "creationDate";

    private static final String TAG = Mark.class.getSimpleName();
    /**
     * Null until DatabaseHelper.init calls setDao.
     */
    private static Dao<Mark, Integer> mDao;

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    /**
     * Saved in the table but left out of JSON.
     */
    @JsonIgnore(true)
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    @JsonProperty("contentId")
    private Integer contentId;


    @DatabaseField(columnName = COLUMN_START_OFFSET)
    private Integer startOffset;

    /**
     * Has no DatabaseField, so it is never stored and reads back as null from every query.
     */
    private Integer endOffset;

    /**
     * Stored as epoch milliseconds in the table. Unlike Highlight, it has no JSON format setting.
     */
    @DatabaseField(columnName = COLUMN_CREATION_DATE, dataType = DataType.DATE_LONG)
    private Date creationDate;

    /**
     * No-arg constructor that ORMLite and Jackson need to build instances.
     */
    public Mark() {
    }


    /**
     * Inserts a new row or updates the one with the same id. An insert fills in the generated id.
     */
    public static void persist(Mark mark) {
        try {
            getDao().createOrUpdate(mark);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * Returns all marks of all books in no requested order. The empty list created above survives
     * a failed query.
     */
    public static List<Mark> getAll() {
        List<Mark> marks = new LinkedList<>();
        try {
            marks = getDao().queryForAll();
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
        return marks;
    }

    /**
     * Returns one book's marks, newest first.
     */
    public static List<Mark> getAll(int bookId) {
        List<Mark> marks = new LinkedList<>();
        try {
            QueryBuilder<Mark, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq(Mark.COLUMN_BOOK_ID, bookId);
            queryBuilder.orderBy(Mark.COLUMN_CREATION_DATE, false);
            marks = queryBuilder.query();
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
        return marks;
    }

    /**
     * One DELETE removes every mark of the book.
     */
    public static void delete(int bookID) {
        try {
            DeleteBuilder<Mark, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(Mark.COLUMN_BOOK_ID, bookID);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Only the id is used, so the other fields need not match the stored row.
     */
    public static void delete(Mark mark) {
        try {
            getDao().deleteById(mark.getId());
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    public static Dao<Mark, Integer> getDao() {
        return mDao;
    }

    /**
     * Takes a raw Dao so DatabaseHelper can pass the result of getDao straight in.
     */
    public static void setDao(Dao dao) {
        mDao = dao;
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

    public Integer getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Integer startOffset) {
        this.startOffset = startOffset;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Locale.ENGLISH gives Latin digits whatever the device language. A null creationDate makes
     * the call throw.
     */
    public String getCreationDate(boolean withDateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(DatabaseHelper.DATE_FORMAT, Locale.ENGLISH);
        return sdf.format(getCreationDate());
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getContentId() {
        return contentId;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public Integer getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Integer endOffset) {
        this.endOffset = endOffset;
    }
}
