/*
 * Fetches categories from the server with Retrofit and stores them locally before reporting back.
 * The public getCategories wraps its arguments in a CategoryPostModel and passes a callback to the
 * private overload. That overload builds a Retrofit client on the DOMAIN string resource and
 * enqueues the request asynchronously. When a body arrives, each response is flattened into a
 * Category row plus its language rows, both lists are persisted, and only then is the caller's
 * CategoriesCallback told of success. A missing body and a transport error both end in onFailure,
 * with no details passed on.
 */
package com.evvavik.alqalam.data.api.webServices.categories;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryPostModel;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.Category;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoriesApi {
    public static void getCategories(final Context context, String projectKey, Long lastUpdatedDate, int[] categoriesIds
            , final CategoriesCallback categoriesCallback) {

        getCategories(context,
                new CategoryPostModel(projectKey, lastUpdatedDate, categoriesIds),
                new Callback<List<CategoryResponse>>() {
                    @Override
                    public void onResponse(Call<List<CategoryResponse>> call, Response<List<CategoryResponse>> response) {
                        // Retrofit leaves body() null for non-2xx responses, so HTTP errors take
                        // the onFailure branch below just like an empty reply.
                        if (response.body() != null) {
                            List<CategoryResponse> categoryResponses = response.body();
                            List<CategoryLanguage> categoryLanguages = new ArrayList<>();
                            List<Category> categoryModels = new ArrayList<>();
                            Category categoryModel;
                            for (CategoryResponse categoryResponse : categoryResponses) {
                                categoryModel = new Category();
                                categoryModel.setId(categoryResponse.getCategoryId());
                                categoryModel.setParentId(categoryResponse.getParentId());
                                categoryModel.setLevel(categoryResponse.getLevel());
                                categoryModel.setPriority(categoryResponse.getPriority());
                                categoryModels.add(categoryModel);

                                // Languages from every category are gathered into one flat list so
                                // they can be persisted in a single call after the loop.
                                categoryLanguages.addAll(categoryResponse.getCategoryLanguages());
                            }
                            // Categories are written before their language rows, and the callback
                            // fires only after both writes, so listeners can read the stored data
                            // at once.
                            CategoriesPersistor.persist(categoryModels);
                            CategoriesLanguagePersistor.persist(categoryLanguages);
                            categoriesCallback.onSuccess(categoryResponses);
                        } else categoriesCallback.onFailure();
                    }

                    @Override
                    public void onFailure(Call<List<CategoryResponse>> call, Throwable t) {
                        categoriesCallback.onFailure();
                    }
                });
    }

    private static void getCategories(Context context, CategoryPostModel categoryPostModel, Callback<List<CategoryResponse>> callback) {
        // A new Retrofit instance is built for every request, with Gson's default configuration
        // and OkHttp's default timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        CategoryCall categoryCall = retrofit.create(CategoryCall.class);
        categoryCall.getCategories(categoryPostModel).enqueue(callback);
    }
}
