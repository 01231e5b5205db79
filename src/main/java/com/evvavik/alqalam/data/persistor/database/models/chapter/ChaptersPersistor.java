/*
 * Public static front for ChapterQuery, whose methods are protected; each call is forwarded
 * unchanged. persist(List) drops the boolean result, so batch failures show only in the log.
 */
package com.evvavik.alqalam.data.persistor.database.models.chapter;

import com.evvavik.alqalam.data.persistor.database.models.Chapter;

import java.util.List;

/**
 * Entry point for storing and reading chapters in the database.
 */
public class ChaptersPersistor {

	public static void persist(List<Chapter> chapterList) {
		ChapterQuery.update(chapterList);
	}

	public static void persist(Chapter chapter) {
		ChapterQuery.update(chapter);
	}

	public static Chapter getChapter(int chapterId) {
		return ChapterQuery.getChapter(chapterId);
	}

	public static List<Chapter> getChaptersOfBook(Integer bookId) {
		return ChapterQuery.getChaptersOfBook(bookId);
	}

	public static void delete(Integer bookId) {
		ChapterQuery.delete(bookId);
	}

}
