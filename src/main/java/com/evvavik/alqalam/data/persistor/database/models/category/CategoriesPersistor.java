/*
 * Static facade over CategoryQuery for the category tree rows: it saves one category or a batch,
 * reads a category by id, lists all categories and lists the children that have a name in a
 * language. Read errors are logged in CategoryQuery and come back here as null.
 */
package com.evvavik.alqalam.data.persistor.database.models.category;

import java.util.List;

public class CategoriesPersistor {

    public static void persist(List<Category> categoryList) {
        CategoryQuery.update(categoryList);
    }

    public static void persist(Category category) {
        CategoryQuery.update(category);
    }

    public static Category getCategory(int id) {
        return CategoryQuery.getCategory(id);
    }

    /**
     * Returns 0 both when no row has this id and when the lookup fails, so a 0 cannot be told
     * apart from a stored parent id of 0.
     */
    public static int getCategoryParentId(int id) {
        Category category = getCategory(id);
        return category == null ? 0 : category.getParentId();
    }

    public static List<Category> getAllCategories() {
        return CategoryQuery.getAllCategories();
    }

    /**
     * @return List of child categories of the parameter category
     */
    public static List<Category> getChildrenOfCategory(int parentCategoryId, String selectedLanguage) {

        return CategoryQuery.getChildrenOfCategory(parentCategoryId, selectedLanguage);
    }

}
