package com.artifex.mupdfdemo;

import android.content.Context;
import android.os.Handler;

import com.artifex.mupdfdemo.encoding.PersianCharactersTable;
import com.artifex.mupdfdemo.ligatures.DFALigatureTable;
import com.artifex.mupdfdemo.ligatures.LigatureIndexer;
import com.artifex.mupdfdemo.search.SearchDataHolder;
import com.artifex.mupdfdemo.search.SearchTaskResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds every occurrence of a query on every page of the book. go runs in the background and hands
 * the results, in page and text order, to onCompleteSearchFound on the UI thread, after storing
 * them in SearchDataHolder for the viewer.
 * <p>
 * The query is matched ignoring case; each letter as any of its variants and presentation forms
 * (PersianCharactersTable); each run of letters that a ligature stands for also as that ligature
 * (DFALigatureTable), if the book has it (LigatureIndexer); harakat and tatweel anywhere between
 * the letters of the text, and any white space for a space. The query's own harakat are dropped
 * and its presentation forms and ligatures read as their letters (NFKC).
 */
public abstract class SearchTask {

    private static final String SEPARATOR = PersianCharactersTable.IGNORABLE_CHARACTERS + "*";

    private final Handler mHandler;
    private final MuPDFCore mCore;
    /**
     * Only the latest search reports its results.
     */
    private final AtomicInteger mLatestSearch = new AtomicInteger();

    public SearchTask(Context context, MuPDFCore core) {
        mHandler = new Handler(context.getMainLooper());
        mCore = core;
    }

    protected abstract void onCompleteSearchFound(String searchQuery, List<SearchTaskResult> result);

    /**
     * A null or blank query finds nothing.
     */
    public void go(final String query) {
        final int search = mLatestSearch.incrementAndGet();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SearchTaskResult> results = search(query);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (search == mLatestSearch.get()) {
                            publish(query, results);
                            onCompleteSearchFound(query, results);
                        }
                    }
                });
            }
        }).start();
    }

    private List<SearchTaskResult> search(String query) {
        List<SearchTaskResult> results = new ArrayList<>();
        String letters = normalizeQuery(query);
        if (letters.isEmpty()) {
            return results;
        }

        if (PDFTextHolder.instance() == null) {
            PDFTextHolder.init(mCore);
        }
        PDFTextHolder textHolder = PDFTextHolder.instance();
        Pattern pattern = Pattern.compile(buildPattern(letters), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

        for (int page = 0; page < textHolder.getPageCount(); page++) {
            PDFTextHolder.PageText pageText = textHolder.getPage(page);
            Matcher matcher = pattern.matcher(pageText.text);

            while (matcher.find()) {
                results.add(new SearchTaskResult(
                        matcher.group().replace('\n', ' '),
                        pageText.getWrappingText(matcher.start(), matcher.end()),
                        page,
                        pageText.getBoxes(matcher.start(), matcher.end())));
            }
        }

        return results;
    }

    /**
     * "  مُحَمَّد  ﷺ " gives "محمد صلى الله عليه وسلم".
     */
    private static String normalizeQuery(String query) {
        if (query == null) {
            return "";
        }

        String normalized = Normalizer.normalize(query, Normalizer.Form.NFKC);
        StringBuilder letters = new StringBuilder();
        for (char ch : normalized.toCharArray()) {
            if (!PersianCharactersTable.instance().isIgnorable(ch)) {
                letters.append(ch);
            }
        }

        return letters.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * One piece per query character, joined by SEPARATOR. Where a ligature may stand for the
     * characters start..end-1, the piece at start is "(?:LIGATURES(?<lK>)|letter)", and each later
     * piece of that run matches nothing when group lK took part (the ligature was taken) and its
     * letter otherwise. This gives every mix of ligatures and letters with one piece per
     * character, overlapping ligatures included.
     */
    private static String buildPattern(String letters) {
        List<LigatureSpan> spans = findLigatureSpans(letters);
        StringBuilder pattern = new StringBuilder();

        for (int i = 0; i < letters.length(); i++) {
            StringBuilder piece = new StringBuilder();
            if (i > 0) {
                piece.append(SEPARATOR);
            }

            List<String> starting = new ArrayList<>();
            for (int k = 0; k < spans.size(); k++) {
                if (spans.get(k).start == i) {
                    starting.add(spans.get(k).ligatures + "(?<l" + k + ">)");
                }
            }
            String letter = getCharacterPattern(letters.charAt(i));
            if (starting.isEmpty()) {
                piece.append(letter);
            } else {
                piece.append("(?:").append(join(starting)).append("|").append(letter).append(")");
            }

            List<String> taken = new ArrayList<>();
            StringBuilder notTaken = new StringBuilder();
            for (int k = 0; k < spans.size(); k++) {
                if (spans.get(k).start < i && i < spans.get(k).end) {
                    taken.add("\\k<l" + k + ">");
                    notTaken.append("(?!\\k<l").append(k).append(">)");
                }
            }
            if (taken.isEmpty()) {
                pattern.append(piece);
            } else {
                pattern.append("(?:").append(join(taken)).append("|").append(notTaken).append(piece).append(")");
            }
        }

        return pattern.toString();
    }

    private static String getCharacterPattern(char ch) {
        return ch == ' ' ? "\\s+" : PersianCharactersTable.instance().getCharacterPattern(ch);
    }

    /**
     * Runs the query through the ligature DFA, following every variant of each letter at once.
     * Each final state reached after character i is a ligature of the last ligature.length
     * characters; it is kept with those of its forms that the book has.
     */
    private static List<LigatureSpan> findLigatureSpans(String letters) {
        List<LigatureSpan> spans = new ArrayList<>();
        DFALigatureTable dfa = DFALigatureTable.instance();
        LigatureIndexer indexer = LigatureIndexer.instance();

        Set<Integer> states = new HashSet<>();
        states.add(dfa.START_STATE);
        for (int i = 0; i < letters.length(); i++) {
            Set<Integer> nextStates = new HashSet<>();
            for (char variant : PersianCharactersTable.instance().getLetterVariants(Character.toLowerCase(letters.charAt(i))).toCharArray()) {
                DFALigatureTable.InputValue input = DFALigatureTable.InputValue.fromChar(variant);
                for (Integer state : states) {
                    nextStates.add(dfa.getNextAppropriateState(state, input));
                }
            }
            states = nextStates;

            HashMap<Integer, StringBuilder> ligaturesByStart = new HashMap<>();
            for (Integer state : states) {
                if (dfa.isFinalState(state)) {
                    DFALigatureTable.Ligature ligature = dfa.getFinalInput(state);
                    int start = i + 1 - ligature.length;
                    for (DFALigatureTable.InputValue value : ligature.values()) {
                        if (indexer == null || indexer.isExistLigatureInPdfFile(value)) {
                            if (!ligaturesByStart.containsKey(start)) {
                                ligaturesByStart.put(start, new StringBuilder());
                            }
                            ligaturesByStart.get(start).append(String.format("\\x{%s}", value.hex));
                        }
                    }
                }
            }
            for (Integer start : ligaturesByStart.keySet()) {
                spans.add(new LigatureSpan(start, i + 1, "[" + ligaturesByStart.get(start) + "]"));
            }
        }

        return spans;
    }

    /**
     * query, results, the results by page, and the boxes of the first result.
     */
    private static void publish(String query, List<SearchTaskResult> results) {
        HashMap<Integer, List<SearchTaskResult>> pageResults = new HashMap<>();
        for (SearchTaskResult result : results) {
            if (!pageResults.containsKey(result.pageNumber)) {
                pageResults.put(result.pageNumber, new ArrayList<SearchTaskResult>());
            }
            pageResults.get(result.pageNumber).add(result);
        }

        SearchDataHolder holder = SearchDataHolder.get();
        holder.query = query;
        holder.results = results;
        holder.searchResultBoxes = pageResults;
        holder.minimumBoxesResult = results.isEmpty() ? null : results.get(0).searchBoxes;
    }

    private static String join(List<String> parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (joined.length() > 0) {
                joined.append("|");
            }
            joined.append(part);
        }
        return joined.toString();
    }

    /**
     * Query characters start..end-1 may be written as one of ligatures (a regex class).
     */
    private static class LigatureSpan {
        final int start;
        final int end;
        final String ligatures;

        LigatureSpan(int start, int end, String ligatures) {
            this.start = start;
            this.end = end;
            this.ligatures = ligatures;
        }
    }
}
