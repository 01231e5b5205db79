package com.artifex.mupdfdemo;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The text of every page of the open book, read once from MuPDFCore by init (the "indexing" that
 * SearchActivity waits for). A page's text is its lines joined by '\n', each line its words joined
 * by ' ', and every character keeps the word box it came from.
 */
public class PDFTextHolder {

    private static volatile PDFTextHolder textHolder;

    private PageText[] pages;

    /**
     * Reads every page of core, unless the holder already has this book: the same page count and
     * the same first page. Slow, so it runs off the UI thread.
     */
    public static void init(MuPDFCore core) {
        int pageCount = core.countPages();
        PageText firstPage = pageCount > 0 ? new PageText(core.textLines(0)) : null;

        if (textHolder == null || !textHolder.isSameBook(pageCount, firstPage)) {
            textHolder = new PDFTextHolder(core, pageCount, firstPage);
        }
    }

    /**
     * Returns null until init has been called, or after revoke.
     */
    public static PDFTextHolder instance() {
        return textHolder;
    }

    /**
     * Drops the text of the book being closed.
     */
    public static void revoke() {
        textHolder = null;
    }

    private PDFTextHolder(MuPDFCore core, int pageCount, PageText firstPage) {
        pages = new PageText[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pages[i] = i == 0 ? firstPage : new PageText(core.textLines(i));
        }
    }

    private boolean isSameBook(int pageCount, PageText firstPage) {
        return pages.length == pageCount && (pageCount == 0 || pages[0].text.equals(firstPage.text));
    }

    public int getPageCount() {
        return pages.length;
    }

    /**
     * pageNumber is 0-based.
     */
    public PageText getPage(int pageNumber) {
        return pages[pageNumber];
    }

    /**
     * For each text, the 0-based pages whose text contains it. Synchronous: every callback has run
     * when it returns, one onSingleSearchCompleted per text (an empty list when no page has it).
     */
    public void findContainedPages(List<String> texts, OnSearchPagesProcessing onSearchPagesProcessing) {
        onSearchPagesProcessing.onPreSearch();

        HashMap<String, ArrayList<Integer>> textsPages = new HashMap<>();
        for (String text : texts) {
            ArrayList<Integer> pageNumbers = new ArrayList<>();
            for (int i = 0; i < pages.length; i++) {
                if (pages[i].text.contains(text)) {
                    pageNumbers.add(i);
                }
            }

            textsPages.put(text, pageNumbers);
            onSearchPagesProcessing.onSingleSearchCompleted(text, pageNumbers);
        }

        onSearchPagesProcessing.onSearchCompleted(textsPages);
    }

    public interface OnSearchPagesProcessing {
        void onPreSearch();

        void onSingleSearchCompleted(String ligatureTextValue, ArrayList<Integer> pageNumbers);

        void onSearchCompleted(HashMap<String, ArrayList<Integer>> ligaturesPages);
    }

    /**
     * One page's text with, per word, where it starts in the text, its box and its line.
     */
    public static class PageText {
        public final String text;

        private MuPDFCore.TextWord[] words;
        private int[] wordStarts;
        private int[] wordLines;
        private int[] lineStarts;
        private int[] lineEnds;

        PageText(MuPDFCore.TextWord[][] lines) {
            StringBuilder builder = new StringBuilder();
            List<MuPDFCore.TextWord> wordList = new ArrayList<>();
            List<Integer> starts = new ArrayList<>();
            List<Integer> wordLineList = new ArrayList<>();
            lineStarts = new int[lines.length];
            lineEnds = new int[lines.length];

            for (int line = 0; line < lines.length; line++) {
                if (line > 0) {
                    builder.append('\n');
                }
                lineStarts[line] = builder.length();

                for (int i = 0; i < lines[line].length; i++) {
                    if (i > 0) {
                        builder.append(' ');
                    }
                    wordList.add(lines[line][i]);
                    starts.add(builder.length());
                    wordLineList.add(line);
                    builder.append(lines[line][i].w);
                }
                lineEnds[line] = builder.length();
            }

            text = builder.toString();
            words = wordList.toArray(new MuPDFCore.TextWord[0]);
            wordStarts = new int[words.length];
            wordLines = new int[words.length];
            for (int i = 0; i < words.length; i++) {
                wordStarts[i] = starts.get(i);
                wordLines[i] = wordLineList.get(i);
            }
        }

        /**
         * The whole lines that hold text[start, end), joined by spaces.
         */
        public String getWrappingText(int start, int end) {
            int firstLine = lineOf(start);
            int lastLine = lineOf(Math.max(start, end - 1));
            return text.substring(lineStarts[firstLine], lineEnds[lastLine]).replace('\n', ' ');
        }

        /**
         * The boxes of text[start, end) in page coordinates, one per line: the matched part of
         * each word, measured by its share of the word's characters (from the right in a
         * right-to-left word), joined with the other words of that line.
         */
        public RectF[] getBoxes(int start, int end) {
            List<RectF> boxes = new ArrayList<>();
            RectF lineBox = null;
            int boxLine = -1;

            for (int i = Math.max(0, wordAt(start)); i < words.length && wordStarts[i] < end; i++) {
                int length = words[i].w.length();
                int from = Math.max(start, wordStarts[i]) - wordStarts[i];
                int to = Math.min(end, wordStarts[i] + length) - wordStarts[i];
                if (to <= from) {
                    continue;
                }

                RectF box = getPartBox(words[i], from, to, length);
                if (lineBox != null && wordLines[i] == boxLine) {
                    lineBox.union(box);
                } else {
                    lineBox = box;
                    boxLine = wordLines[i];
                    boxes.add(lineBox);
                }
            }

            return boxes.toArray(new RectF[0]);
        }

        private static RectF getPartBox(MuPDFCore.TextWord word, int from, int to, int length) {
            float width = word.right - word.left;
            float fromX = width * from / length;
            float toX = width * to / length;

            if (isRightToLeft(word.w)) {
                return new RectF(word.right - toX, word.top, word.right - fromX, word.bottom);
            }
            return new RectF(word.left + fromX, word.top, word.left + toX, word.bottom);
        }

        /**
         * By the first character with a strong direction.
         */
        private static boolean isRightToLeft(String word) {
            for (int i = 0; i < word.length(); i++) {
                byte direction = Character.getDirectionality(word.charAt(i));
                if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                    return false;
                }
                if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The index of the last word starting at or before offset, -1 when none does.
         */
        private int wordAt(int offset) {
            int index = Arrays.binarySearch(wordStarts, offset);
            return index >= 0 ? index : -index - 2;
        }

        private int lineOf(int offset) {
            int index = Arrays.binarySearch(lineStarts, offset);
            return Math.max(0, index >= 0 ? index : -index - 2);
        }
    }
}
