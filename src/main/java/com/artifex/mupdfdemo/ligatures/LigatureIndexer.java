/*
 * Keeps, for each ligature code from DFALigatureTable, the list of PDF pages where its text
 * occurs, stored through BookDatabaseManager. Construction copies the table's ligature list and
 * calls indexLigatures, which loads stored rows and narrows the list to unindexed ligatures when
 * the counts differ. It then asks PDFTextHolder to search for the remaining ligatures, saves each
 * result and reloads the map when the search completes. DFALigatureTable.init must run before init
 * here, and revoke drops the instance so the next init rebuilds it.
 */
package com.artifex.mupdfdemo.ligatures;

import com.artifex.mupdfdemo.PDFTextHolder;
import com.artifex.mupdfdemo.database.BaseModel;
import com.artifex.mupdfdemo.database.BookDatabaseManager;
import com.artifex.mupdfdemo.database.LigatureIndexModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LigatureIndexer {

    private static LigatureIndexer ligatureIndexer;

    /**
     * Starts as a copy of the table's list, so removals here leave DFALigatureTable's list
     * unchanged.
     */
    private ArrayList<DFALigatureTable.InputValue> ligaturesValues;
    /**
     * Keys are built from stored text with InputValue.fromText; the map stays null until the
     * database returns a non-null result.
     */
    private HashMap<DFALigatureTable.InputValue, ArrayList<Integer>> ligatureOccurrencePages;

    public static void init() throws Exception {
        if (ligatureIndexer == null) {
            ligatureIndexer = new LigatureIndexer();
        }
    }

    public static void revoke(){
        ligatureIndexer = null;
    }

    public static LigatureIndexer instance() {
        return ligatureIndexer;
    }

    private LigatureIndexer() throws Exception {
        ligaturesValues = new ArrayList<>(DFALigatureTable.instance().getLigaturesValues());
        indexLigatures();
    }

    public void indexLigatures() throws Exception {
        loadLigaturesFromDatabase();

        // When the stored count differs from the ligature count, indexed ligatures leave the
        // search list. If some remain, the map is cleared: needsIndexing then holds, so only the
        // missing ones are searched.
        if (isIncompleteIndexing()) {
            removeIndexedLigatures();
        }

        if (needsIndexing()) {
            // Each ligature's pages are saved as soon as they are reported; the map is refreshed
            // only once the whole search completes.
            PDFTextHolder.instance().findContainedPages(textLigatures(), new PDFTextHolder.OnSearchPagesProcessing() {
                @Override
                public void onPreSearch() {

                }

                @Override
                public void onSingleSearchCompleted(String ligatureTextValue, ArrayList<Integer> pageNumbers) {
                    BookDatabaseManager.instance().saveLigature(ligatureTextValue, pageNumbers);
                }

                @Override
                public void onSearchCompleted(HashMap<String, ArrayList<Integer>> ligaturesPages) {
                    loadLigaturesFromDatabase();
                }
            });
        }
    }

    /**
     * False while the map is unloaded, for ligatures without a stored row, and for rows with no
     * pages.
     */
    public boolean isExistLigatureInPdfFile(DFALigatureTable.InputValue inputValue) {
        return ligatureOccurrencePages != null && ligatureOccurrencePages.containsKey(inputValue) && ligatureOccurrencePages.get(inputValue).size() > 0;
    }

    /**
     * Returns null when the ligature has no stored row.
     */
    public ArrayList<Integer> getLigaturePages(DFALigatureTable.InputValue inputValue) {
        return ligatureOccurrencePages.get(inputValue);
    }

    private List<String> textLigatures() {
        List<String> texts = new ArrayList<>();
        for (DFALigatureTable.InputValue value : ligaturesValues) {
            texts.add(value.text);
        }
        return texts;
    }

    /**
     * If every listed ligature already has a row, the map is kept, so its pages stay available and
     * needsIndexing returns false.
     */
    private void removeIndexedLigatures() {
        for (DFALigatureTable.InputValue value : ligatureOccurrencePages.keySet()) {
            ligaturesValues.remove(value);
        }

        if (!ligaturesValues.isEmpty()) {
            ligatureOccurrencePages.clear();
        }
    }

    /**
     * A null result leaves any previous map in place; otherwise the map is rebuilt from scratch.
     */
    private void loadLigaturesFromDatabase() {
        List<BaseModel> results = BookDatabaseManager.instance().loadAllLigatures();

        if (results != null) {
            ligatureOccurrencePages = new HashMap<>();

            for (BaseModel baseModel : results) {
                LigatureIndexModel ligatureIndexModel = (LigatureIndexModel) baseModel;
                ligatureOccurrencePages.put(DFALigatureTable.InputValue.fromText(
                        ligatureIndexModel.getLigatureText()), ligatureIndexModel.getPagesIndices());
            }

        }
    }

    private boolean isIncompleteIndexing() {
        return ligatureOccurrencePages != null && ligatureOccurrencePages.size() != ligaturesValues.size();
    }

    /**
     * True on first load with no stored data, or after removeIndexedLigatures cleared the map
     * because unindexed ligatures remain.
     */
    private boolean needsIndexing() {
        return ligatureOccurrencePages == null || (ligatureOccurrencePages.size() == 0 && ligaturesValues.size() > 0);
    }


}
