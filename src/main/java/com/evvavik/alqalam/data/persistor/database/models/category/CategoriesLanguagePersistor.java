/*
 * Static facade over CategoryLanguage for localized category names: it saves name rows, fetches
 * one name by category and language, lists children, counts books, searches and joins a book's
 * category names into one string. Each method hands straight to CategoryLanguage, which catches
 * and logs database errors, so failures reach callers as null results or a zero count rather than
 * as exceptions.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import android.text.TextUtils;

import com.evvavik.alqalam.business.Locale;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;

import java.util.List;

public class CategoriesLanguagePersistor {

    public static void persist(List<CategoryLanguage> categoryList) {
        CategoryLanguage.update(categoryList);
    }

    public static CategoryLanguage getCategory(int categoryId, String selectedLanguage) {
        return CategoryLanguage.getCategory(categoryId, selectedLanguage);
    }

    /**
     * @param book Book which return associated categories
     * @return String (e.g. category1, category2, category3, ....)
     */
    public static String getCategoriesAsString(Book book, String selectedLanguage) {
        // Stays null when the query fails or the book has no categories in this language, so
        // callers get null rather than an empty string.
        String categoriesCommaSeparated = null;

        List<CategoryLanguage> categoryList = CategoryLanguage.getCategories(book, selectedLanguage);
        if (categoryList != null && !categoryList.isEmpty()) {

            // Both joiners are two characters long (a Latin or Arabic comma followed by a space),
            // which the fixed trim below depends on.
            String namesJoiner = Locale.isLTR() ? ", " : "\u060c ";

            categoriesCommaSeparated = "";
            for (CategoryLanguage category : categoryList) {
                categoriesCommaSeparated += (category.getName() + namesJoiner);
            }
            // Drops the trailing joiner: names "A" and "B" build "A, B, ", and cutting 2
            // characters leaves "A, B".
            if (!TextUtils.isEmpty(categoriesCommaSeparated)) {
                //remove the last comma from string
                categoriesCommaSeparated = categoriesCommaSeparated.substring(0, categoriesCommaSeparated.length() - 2);
            }
        }
        return categoriesCommaSeparated;
    }

    public static List<CategoryLanguage> search(String keyword) {
        return CategoryLanguage.search(keyword);
    }

    /**
     * @return List of child categories of the parameter category
     */
    public static List<CategoryLanguage> getChildrenOfCategory(int parentCategoryId, String selectedLanguage) {
        return CategoryLanguage.getChildrenOfCategory(parentCategoryId, selectedLanguage);
    }

    /**
     * Returns 0 when the count query throws, since CategoryLanguage.getBookNumbers catches the
     * exception and logs it.
     */
    public static int getBooksNumber(int categoryId,String selectedLanguage){
        return CategoryLanguage.getBookNumbers(categoryId, selectedLanguage);
    }
}
