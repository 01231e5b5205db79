/*
 * Lists the child categories of parentId in the current language, optionally keeping only names
 * that match a regex built from bySearch. Categories with no books are always removed, whether or
 * not a search is active. afterView hands the list to a ReadyListView, using a single placeholder
 * entry with id -1 when nothing is left, and flags each entry as a leaf when it has no children.
 * On resume it reports its level and title to the host ICallBack, which is how CategoryActivity
 * keeps track of the level on screen.
 */
package com.evvavik.alqalam.ui.modules.activities.categories;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.business.utils.Utils;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;
import com.evvavik.alqalam.ui.modules.activities.ICallBack;
import com.newline.recycleview.ReadyListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryFragment extends Fragment {

    /**
     * A parentId of 0 or less counts as the root when the title is chosen.
     */
    protected int parentId;

    protected String bySearch;

    ReadyListView mList;

    private List<CategoryLanguage> categoryLanguageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the filtered branch is wrapped in try; an exception is printed and may leave the
        // list only partly filtered, or null.
        if (!TextUtils.isEmpty(bySearch))
            try {
                categoryLanguageList = CategoriesLanguagePersistor.getChildrenOfCategory(parentId, Locale.getCurrentSelectedLanguage());
                if (categoryLanguageList != null) {
                    Iterator<CategoryLanguage> categoryLanguages = categoryLanguageList.iterator();
                    Pattern p = Pattern.compile(Utils.getRegexForWord(bySearch));
                    while (categoryLanguages.hasNext()) {
                        CategoryLanguage next = categoryLanguages.next();
                        // find() keeps an entry when the pattern matches anywhere in its name.
                        Matcher matcherTitle = p.matcher(next.getName());
                        if (!matcherTitle.find()) {
                            // Entries are removed through the iterator, which avoids a
                            // ConcurrentModificationException during the loop.
                            categoryLanguages.remove();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        else categoryLanguageList = CategoriesLanguagePersistor.getChildrenOfCategory(parentId, Locale.getCurrentSelectedLanguage());
        /*hide categories that have no books*/
        removeCategoriesWithOutBook(categoryLanguageList);
    }

    /**
     * A null list is skipped; otherwise each entry costs one book-count query, and entries
     * counting 0 are removed.
     */
    private void removeCategoriesWithOutBook(List<CategoryLanguage> tempCategoryLanguageList) {
        if (tempCategoryLanguageList != null) {
            Iterator<CategoryLanguage> categoryLanguageIterator = tempCategoryLanguageList.iterator();
            while (categoryLanguageIterator.hasNext()) {
                if (CategoriesLanguagePersistor.getBooksNumber(
                        categoryLanguageIterator.next().getCategoryId(),
                        Locale.getCurrentSelectedLanguage()) == 0) {
                    categoryLanguageIterator.remove();
                }
            }
        }
    }

    protected void afterView() {
        // A null or empty list shows a toast and is replaced by one placeholder with id -1, so the
        // list shows a single row instead of nothing.
        if (categoryLanguageList == null || categoryLanguageList.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.empty_msg), Toast.LENGTH_LONG).show();
            categoryLanguageList = emptyCategories();
        }

        // Each entry, including the placeholder, costs one children query to set its leaf flag.
        for (CategoryLanguage category : categoryLanguageList)
            category.setLeaf(isCategoryLeaf(category.getCategoryId()));


        // The row layout and data are set before create() builds the list.
        mList.setRowItemResId(R.layout.view_category_row);
        mList.setData(categoryLanguageList);
        mList.create();
    }

    public static List<CategoryLanguage> emptyCategories() {
        List<CategoryLanguage> tmp = new ArrayList<>();
        tmp.add(new CategoryLanguage(-1));
        return tmp;
    }

    ICallBack mActivityCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ICallBack, otherwise this cast throws
        // ClassCastException.
        mActivityCallBack = (ICallBack) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onResume skips the callback when no host is attached.
        mActivityCallBack = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivityCallBack != null) {
            // The root shows the generic categories string; any other level shows that category's
            // name in the current language.
            String title = (parentId <= 0) ? getString(R.string.categories) :
                    CategoriesLanguagePersistor.getCategory(parentId, Locale.getCurrentSelectedLanguage()).getName();
            mActivityCallBack.updateData(parentId,title);
        }
    }

    private boolean isCategoryLeaf(int categoryId) {
        List<CategoryLanguage> children = CategoriesLanguagePersistor.getChildrenOfCategory(categoryId, Locale.getCurrentSelectedLanguage());
        // A category with a null or empty child list is a leaf.
        return children == null || children.isEmpty();
    }
}
