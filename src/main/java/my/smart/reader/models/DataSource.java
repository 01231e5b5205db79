package my.smart.reader.models;

import java.util.List;

/**
 * One item of a book's outline (index, chapter, subject, h4, h5) as the reader reads it: its HTML,
 * its title and its children in order.
 */
public interface DataSource {
    /**
     * The children in reading order; may be null when the item has none.
     */
    List<DataSource> getDataSourceChilds();

    Integer getDataSourceContentId();

    String getDataSourceTitle();

    String getDataSourceContent();

    /**
     * "I", "C", "S", "H4" or "H5".
     */
    String getDataSourceContentType();

    /**
     * 1 for the top level, one more for each level below.
     */
    int getDataSourceLevel();
}
