/*
 * Downloads the list of collections and turns each one into a "virtual" Book stored alongside the
 * real ones. The public getCollections posts projectKey and a scaled lastUpdatedDate. The private
 * overload sends that body through a Retrofit client that parses dates with GsonDateParser and
 * uses an OkHttp client with five-minute connect and read timeouts. For each collection the
 * callback looks up the matching store book through BooksPersistor and builds the virtual book
 * from collection fields plus a few copied store-book fields. When a store book exists, the
 * virtual book is linked to its category and person. Books, then categories, then persons are
 * persisted before the caller's CollectionsCallback receives the raw response list.
 */
package com.evvavik.alqalam.data.api.webServices.collections;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.GsonDateParser;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsPostModel;
import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategory;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategoryPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPersonPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CollectionsApi {
    /**
     * get all collections and appears in store if it exists
     *
     * @param context                 {@link Context}
     * @param projectKey              {@link String}
     * @param lastUpdatedDate         {@link Long}
     * @param collectionsApiCallback {@link CollectionsCallback}
     */
    public static void getCollections(final Context context, String projectKey, Long lastUpdatedDate,
                                      final CollectionsCallback collectionsApiCallback) {

        getCollections(context,
                new CollectionsPostModel(projectKey, lastUpdatedDate),
                new Callback<List<CollectionsResponse>>() {
                    @Override
                    public void onResponse(Call<List<CollectionsResponse>> call, Response<List<CollectionsResponse>> response) {
                        // A null body covers both empty replies and non-2xx responses, since
                        // Retrofit does not put error payloads in body(); both report a plain
                        // failure.
                        if (response.body() != null) {
                            List<Book> virtualBooks = new ArrayList<>();
                            List<BookCategory> bookCategories = new ArrayList<>();
                            List<BookPerson> bookPersons = new ArrayList<>();
                            for (CollectionsResponse collection : response.body()) {
                                // May be null when no stored book belongs to this collection;
                                // every later use of it below is guarded by a null check.
                                Book bookInStore = BooksPersistor.getBookFromCollection(collection.getId());

                                // create the virtual book by flatten the collection
                                Book virtualBook = new Book(collection.getId() + context.getResources().getInteger(R.integer.virtual_collection_id),
                                        collection.getName(), collection.isActive(),
                                        collection.getLanguageKey(), collection.getBrief(),
                                        bookInStore != null && bookInStore.isHasTextContent(),
                                        bookInStore == null ? null : bookInStore.getMainCategoryId(),
                                        true, 0,0,
                                        collection.getUpdatedDate(),
                                        bookInStore == null ? null : bookInStore.getUpdatedDate(),
                                        collection.getImageUrl(), "",
                                        false,
                                        false);

                                // The virtual id is the collection id plus the integer resource
                                // virtual_collection_id, so collection 7 gets id 7 plus that
                                // offset. The text-content flag, main category id and stored
                                // update date are copied from the store book when one exists, and
                                // fall back to false, null and null otherwise.
                                virtualBooks.add(virtualBook);

                                if (bookInStore != null) {
                                    // The single category and person returned for the store book
                                    // are copied onto the virtual book's id; getBookPerson is
                                    // queried twice, once for each field.
                                    bookCategories.add(new BookCategory(virtualBook.getId(), BookCategoryPersistor.getBookCategory(bookInStore.getId()).getCategoryId()));
                                    bookPersons.add(new BookPerson(
                                            virtualBook.getId(),
                                            BookPersonPersistor.getBookPerson(bookInStore.getId()).getPersonRuleId(),
                                            BookPersonPersistor.getBookPerson(bookInStore.getId()).getPersonId()));
                                }
                            }
                            // Persisting happens inside the Retrofit callback, which on Android
                            // runs on the main thread. Books are written first, then their
                            // category links, then their person links.
                            BooksPersistor.persist(virtualBooks);
                            BookCategoryPersistor.persist(bookCategories);
                            BookPersonPersistor.persist(bookPersons);

                            // The caller receives the server's collections, not the virtual books
                            // built from them.
                            collectionsApiCallback.onSuccess(response.body());
                        } else collectionsApiCallback.onFailure();
                    }

                    @Override
                    public void onFailure(Call<List<CollectionsResponse>> call, Throwable t) {
                        collectionsApiCallback.onFailure();
                    }
                });
    }

    /**
     * execute the request
     *
     * @param context                 {@link Context}
     * @param collectionsPostModel    {@link CollectionsPostModel}
     * @param collectionsResponseCall {@link Callback}
     */
    private static void getCollections(Context context, CollectionsPostModel collectionsPostModel,
                                       Callback<List<CollectionsResponse>> collectionsResponseCall) {
        // A new Retrofit instance and OkHttp client are built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create(GsonDateParser.getGsonInstance()))
                .client(getClient())
                .build();

        CollectionsCall collectionsCall = retrofit.create(CollectionsCall.class);
        collectionsCall.getCollections(collectionsPostModel).enqueue(collectionsResponseCall);

    }

    /**
     * create the custom {@link OkHttpClient} for {@link CollectionsCall}
     *
     * @return {@link OkHttpClient}
     */
    private static OkHttpClient getClient() {
        // Five minutes for both connect and read, well above OkHttp's ten-second defaults, which
        // the categories call keeps.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }
}
