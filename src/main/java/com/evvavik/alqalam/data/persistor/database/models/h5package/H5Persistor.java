/*
 * Public static front for H5Query, forwarding each call unchanged. persist(List) ignores the
 * returned boolean, so batch failures are visible only in the log.
 */
package com.evvavik.alqalam.data.persistor.database.models.h5package;

import com.evvavik.alqalam.data.persistor.database.models.H5;

import java.util.List;

public class H5Persistor {

	public static void persist(List<H5> h5List) {
		H5Query.update(h5List);
	}

	public static void persist(H5 h5) {
		H5Query.update(h5);
	}

	public static H5 getH5(int h5Id) {
		return H5Query.getH5(h5Id);
	}

	public static List<H5> getH5sOfBook(Integer bookId) {
		return H5Query.getH5OfBook(bookId);
	}

	public static void delete(Integer bookId) {
		H5Query.delete(bookId);
	}

}
