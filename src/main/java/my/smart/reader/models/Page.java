/*
 * Caches a book's pagination: each row holds one page's text, its content item, offsets and page
 * number, for one orientation, font name and font size. Pages are saved one at a time or as a
 * batch of upserts. getAll hands back a stored layout only if it has no row with page number -1;
 * if it finds such rows, it deletes them and returns null instead. The DAO is private and set
 * through the package-private setDao, which DatabaseHelper.init calls.
 */
package my.smart.reader.models;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serializable so pages can be passed as Java-serialized objects. The static DAO is not part of
 * that state.
 */
@DatabaseTable(tableName = Page.TABLE_PAGE)
public class Page implements Serializable {

    public static final String TABLE_PAGE = "Page";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_BOOK_ID = "bookId";
    private static final String COLUMN_PAGE_NUMBER = "pageNumber";
    private static final String COLUMN_CONTENT_TEXT = "contentText";
    private static final String COLUMN_CONTENT_TYPE = "contentType";
    private static final String COLUMN_CONTENT_ID = "contentId";
    private static final String COLUMN_START_OFFSET = "startOffset";
    private static final String COLUMN_END_OFFSET = "endOffset";
    private static final String COLUMN_IS_PORTRAIT = "isPortrait";
    private static final String COLUMN_FONT_SIZE = "fontSize";
    private static final String COLUMN_FONT_NAME = "fontName";

    private static final String TAG = Page.class.getSimpleName();
    private static Dao<Page, Integer> mDao;

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_BOOK_ID)
    private Integer bookId;

    @DatabaseField(columnName = COLUMN_CONTENT_TEXT)
    private String contentText;

    /**
     * A value of -1 marks an unfinished page, and getAll treats any such row as a sign that the
     * layout is incomplete.
     */
    @DatabaseField(columnName = COLUMN_PAGE_NUMBER)
    private Integer pageNumber;

    @DatabaseField(columnName = COLUMN_CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = COLUMN_CONTENT_ID)
    private Integer contentId;

    @DatabaseField(columnName = COLUMN_IS_PORTRAIT, defaultValue = "true")
    private boolean isPortrait;

    @DatabaseField(columnName = COLUMN_START_OFFSET)
    private Integer startOffset;

    @DatabaseField(columnName = COLUMN_END_OFFSET)
    private Integer endOffset;

    @DatabaseField(columnName = COLUMN_FONT_NAME)
    private String fontName;

    @DatabaseField(columnName = COLUMN_FONT_SIZE)
    private Integer fontSize;

    public Page() {
    }

    /**
     * Always a plain insert, unlike the batch overloads, which update a row whose id already
     * exists.
     */
    public static void persist(Page page) {
        try {
            getDao().create(page);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
        }
    }

    /**
     * All upserts go through one callBatchTasks call. Returns true only when the call finishes,
     * and false after logging any failure.
     */
    public static boolean persist(final List<Page> pageList) {
        try {

            final Dao dao = getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    // Each page is upserted by id, so pages read from getAll can be saved back
                    // without duplicating rows.
                    for (Page page : pageList) {
                        dao.createOrUpdate(page);
                    }

                    return true;
                }
            });
            return true;
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
            return false;
        }
    }


    /**
     * Works like the list overload: only the map values are saved, and the keys play no part.
     */
    public static boolean persist(final ConcurrentHashMap<Integer, Page> pageMap) {
        try {

            final Dao dao = getDao();
            dao.callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    for (Map.Entry<Integer, Page> entry : pageMap.entrySet()) {
                        dao.createOrUpdate(entry.getValue());
                    }

                    return true;
                }
            });

            return true;

        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
            return false;
        }
    }


    /**
     * Returns the layout for this book and display setting ordered by page number, or null when
     * unfinished rows existed. Example: 120 finished pages plus one -1 row gives null and deletes
     * that row. The next call finds no -1 row and returns the 120 pages in ascending order.
     */
    public static List<Page> getAll(Integer bookId, boolean isPortrait, String fontName, Integer fontSize) {

        QueryBuilder<Page, Integer> queryBuilder = getDao().queryBuilder();
        try {

//            Count uncompleted pages...
            Where<Page, Integer> whereCountUncompleted = queryBuilder.where();
            // The count must come before the delete below, which uses the same filters and would
            // leave nothing to count.
            int uncompletedCount = whereCountUncompleted
                    .eq(COLUMN_BOOK_ID, bookId)
                    .and()
                    .eq(COLUMN_IS_PORTRAIT, isPortrait)
                    .and()
                    .eq(COLUMN_FONT_NAME, fontName)
                    .and()
                    .eq(COLUMN_FONT_SIZE, fontSize)
                    .and()
                    .eq(COLUMN_PAGE_NUMBER, -1).query().size();

            Log.d("TAG", "::-> uncompleted pages: " + uncompletedCount);


            DeleteBuilder<Page, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where()
                    .eq(COLUMN_BOOK_ID, bookId)
                    .and()
                    .eq(COLUMN_IS_PORTRAIT, isPortrait)
                    .and()
                    .eq(COLUMN_FONT_NAME, fontName)
                    .and()
                    .eq(COLUMN_FONT_SIZE, fontSize)
                    .and()
                    .eq(COLUMN_PAGE_NUMBER, -1);

            deleteBuilder.delete();

            // Null tells the caller that the stored layout was unfinished. By this point the -1
            // rows are already gone.
            if (uncompletedCount > 0) return null;

            // A second where() builds a fresh clause on the same builder, so the -1 condition from
            // the count no longer applies.
            Where<Page, Integer> where = queryBuilder.where();
            where
                    .eq(COLUMN_BOOK_ID, bookId)
                    .and()
                    .eq(COLUMN_IS_PORTRAIT, isPortrait)
                    .and()
                    .eq(COLUMN_FONT_NAME, fontName)
                    .and()
                    .eq(COLUMN_FONT_SIZE, fontSize);

            // Ascending, so the list runs from the first page to the last.
            queryBuilder.orderBy(COLUMN_PAGE_NUMBER, true);

            List<Page> pageList = queryBuilder.query();

            // Logs the id of the first page, or -1 when the list is empty.
            Log.d("TAG", "::-> >><< pages: " + pageList.size() + ", fontName:" + fontName  + ", fontSize: " + fontSize + ", firstPageId: " + (pageList.isEmpty() ? -1 : pageList.get(0).id));

            return pageList;

        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
            // Unlike the other helpers here, a failure is rethrown unchecked rather than only
            // logged.
            throw new RuntimeException(exception.getMessage());
        }
    }


    /**
     * Removes the book's pages for every orientation and font.
     */
    public static void delete(int bookID) {
        try {
            DeleteBuilder<Page, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(Page.COLUMN_BOOK_ID, bookID);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Private, so only this class queries the table directly.
     */
    private static Dao<Page, Integer> getDao() {
        return mDao;
    }

    /**
     * Package-private, so only classes in this package, such as DatabaseHelper, can set it.
     */
    static void setDao(Dao dao) {
        mDao = dao;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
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

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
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

    public boolean isPortrait() {
        return isPortrait;
    }

    public void setPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }
}
