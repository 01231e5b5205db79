/*
 * Public static entry points for index rows. Each method forwards its arguments unchanged to
 * IndexQuery, so callers get its typeId filter, its logged and swallowed errors, and null from
 * failed reads.
 */
package com.evvavik.alqalam.data.persistor.database.models.index;

import com.evvavik.alqalam.data.persistor.database.models.Index;

import java.util.List;

public class IndexPersistor {
    public static void persist(List<Index> indexList) {
        IndexQuery.update(indexList);
    }

    public static void persist(Index index) {
        IndexQuery.update(index);
    }

    public static Index getIndex(int webId) {
        return IndexQuery.getIndex(webId);
    }

    public static List<Index> getIndexesOfBook(Integer bookId) {
        return IndexQuery.getIndexesOfBook(bookId);
    }

    public static void delete(Integer bookId) {
        IndexQuery.delete(bookId);
    }
}
