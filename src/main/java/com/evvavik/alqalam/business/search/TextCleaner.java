package com.evvavik.alqalam.business.search;

/**
 * Cleans a search query typed by the user before it is searched for. The query is used both in a
 * SQL LIKE pattern (SearchQuery) and in regular expressions built letter by letter
 * (Utils.getRegexForWord, ContentView, TextReformat), so characters that mean something there are
 * dropped; the tatweel (a stretching stroke, not a letter) is dropped too, and runs of white space
 * become one space.
 */
public class TextCleaner {

    /**
     * Regular-expression metacharacters and the LIKE wildcards % and _.
     */
    private static final String SPECIAL_CHARACTERS = "[\\\\^$.|?*+()\\[\\]{}%_]";
    private static final String TATWEEL = "\u0640";

    /**
     * Never null: a null query gives "".
     */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll(SPECIAL_CHARACTERS, " ")
                .replace(TATWEEL, "")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
