/*
 * Public static front for H4Query, passing each call through unchanged. persist(List) drops the
 * batch's boolean result, so failures appear only in the log.
 */
package com.evvavik.alqalam.data.persistor.database.models.h4package;

import com.evvavik.alqalam.data.persistor.database.models.H4;

import java.util.List;

public class H4Persistor {

	public static void persist(List<H4> h4List) {
		H4Query.update(h4List);
	}

	public static void persist(H4 h4) {
		H4Query.update(h4);
	}

	public static H4 getH4(int h4Id) {
		return H4Query.getH4(h4Id);
	}

	public static List<H4> getH4sOfBook(Integer bookId) {
		return H4Query.getH4OfBook(bookId);
	}

	public static void delete(Integer bookId) {
		H4Query.delete(bookId);
	}

}
