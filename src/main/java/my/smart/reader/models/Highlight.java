/*
 * Stores a reader's highlights, each a character range inside one content item of a book, with an
 * optional note and color, and maps them to JSON through Jackson. All static helpers use one DAO
 * that DatabaseHelper.init injects. Saves and deletes log database errors and carry on. The
 * queries log them and return null instead of a list. The two overlap queries differ in their
 * bounds: strict for explicit offsets, inclusive for a Page's range.
 */
package my.smart.reader.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonFormat;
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
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = Highlight.TABLE_HIGHLIGHT)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Highlight {
    public static final String TABLE_HIGHLIGHT = "Highlight";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_CONTENT_TYPE = "contentType";
    public static final String COLUMN_CONTENT_ID = "contentId";
    public static final String COLUMN_START_OFFSET = "startOffset";
    public static final String COLUMN_END_OFFSET = "endOffset";
    public static final String COLUMN_CREATION_DATE = "creationDate";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_HIGHLIGHTED_CONTENT = "highlightedContent";

    private static final String TAG = Highlight.class.getSimpleName();
    /**
     * Null until DatabaseHelper.init calls setDao.
     */
    private static Dao<Highlight, Integer> mDao;

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    /**
     * Saved in the table but left out of JSON output and input.
     */
    @JsonIgnore(true)
    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;

    @DatabaseField(columnName = COLUMN_START_OFFSET)
    private Integer startOffset;

    @DatabaseField(columnName = COLUMN_END_OFFSET)
    private Integer endOffset;

    /**
     * Stored as epoch milliseconds. In JSON it is written as text in DatabaseHelper's date pattern
     * and locale.
     */
    @DatabaseField(columnName = COLUMN_CREATION_DATE, dataType = DataType.DATE_LONG)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = DatabaseHelper.DATE_FORMAT, locale = DatabaseHelper.DATE_LOCALE)
    private Date creationDate;

    @JsonProperty("note")
    @DatabaseField(columnName = COLUMN_NOTE)
    private String note;

    @JsonProperty("highlightedContent")
    @DatabaseField(columnName = COLUMN_HIGHLIGHTED_CONTENT)
    private String highlightedContent;

    /**
     * Primitive, so an unset color is saved as 0.
     */
    @DatabaseField(columnName = COLUMN_COLOR)
    private int color;

    /**
     * Inserts when the id is null or not in the table, and otherwise updates that row. An insert
     * fills in the generated id.
     */
    public static void persist(Highlight highlight) {
        try {
            getDao().createOrUpdate(highlight);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * Returns an empty list when the book has no highlights, and null only on failure.
     */
    public static List<Highlight> getAll(int bookId) {
        List<Highlight> highlights = null;
        try {
            QueryBuilder<Highlight, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder.where().eq(Highlight.COLUMN_BOOK_ID, bookId);
            // False means descending, so the latest creation date comes first.
            queryBuilder.orderBy(Highlight.COLUMN_CREATION_DATE, false);
            highlights = queryBuilder.query();
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
        return highlights;
    }

    /**
     * Ranges are treated as half-open: a stored highlight s..e matches when s < endOffset and e >
     * startOffset. For a query of 10..20, a highlight at 5..10 only touches the start and is left
     * out, while 5..11 is returned. The book, content type and content id must match exactly.
     */
    public static List<Highlight> getAll(int bookId, String contentType, int contentId, int startOffset, int endOffset) {
        List<Highlight> highlights = null;
        try {
            QueryBuilder<Highlight, Integer> queryBuilder = getDao().queryBuilder();

            queryBuilder
                    .where()
                    .eq(Highlight.COLUMN_BOOK_ID, bookId)
                    .and()
                    .eq(Highlight.COLUMN_CONTENT_TYPE, contentType)
                    .and()
                    .eq(Highlight.COLUMN_CONTENT_ID, contentId)
                    .and()
                    .lt(Highlight.COLUMN_START_OFFSET, endOffset)
                    .and()
                    .gt(Highlight.COLUMN_END_OFFSET, startOffset);
            queryBuilder.prepareStatementString();
            highlights = queryBuilder.query();
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
        return highlights;
    }

    /**
     * Uses the same filter as the offset overload but with inclusive bounds. For a page spanning
     * 10..20, highlights at 5..10 and 20..25 both match, so a highlight that merely touches a page
     * edge is included.
     */
    public static List<Highlight> getAll(Page page) {
        List<Highlight> highlights = null;
        try {
            QueryBuilder<Highlight, Integer> queryBuilder = getDao().queryBuilder();

            queryBuilder
                    .where()
                    .eq(Highlight.COLUMN_BOOK_ID, page.getBookId())
                    .and()
                    .eq(Highlight.COLUMN_CONTENT_TYPE, page.getContentType())
                    .and()
                    .eq(Highlight.COLUMN_CONTENT_ID, page.getContentId())
                    .and()
                    .le(Highlight.COLUMN_START_OFFSET, page.getEndOffset())
                    .and()
                    .ge(Highlight.COLUMN_END_OFFSET, page.getStartOffset());
            queryBuilder.prepareStatementString();
            highlights = queryBuilder.query();
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
        return highlights;
    }

    /**
     * One DELETE removes every highlight of the book.
     */
    public static void delete(int bookID) {
        try {
            DeleteBuilder<Highlight, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(Highlight.COLUMN_BOOK_ID, bookID);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Rows are matched by the ids of the given objects, so each object must carry the id it was
     * saved with.
     */
    public static void delete(List<Highlight> highlightList) {
        try {
            getDao().delete(highlightList);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * Public, so other code can run its own queries on the table; returns null before init.
     */
    public static Dao<Highlight, Integer> getDao() {
        return mDao;
    }

    /**
     * Takes a raw Dao so DatabaseHelper can pass the result of getDao straight in. The element
     * type is not checked here.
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

    public Integer getContentId() {
        return contentId;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public Integer getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(Integer startOffset) {
        this.startOffset = startOffset;
    }

    public Integer getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(Integer endOffset) {
        this.endOffset = endOffset;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Locale.ENGLISH keeps Latin digits in the text even when the device language is Persian or
     * Arabic. A null creationDate makes the call throw.
     */
    public String getCreationDate(boolean withDateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(DatabaseHelper.DATE_FORMAT, Locale.ENGLISH);
        return sdf.format(getCreationDate());
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHighlightedContent() {
        return highlightedContent;
    }

    public void setHighlightedContent(String highlightedContent) {
        this.highlightedContent = highlightedContent;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
