/*
 * Fetches book metadata from the server and stores it in the local database. The public getBooks
 * wraps the project key and last-update date in a BookPostModel and hands it to the private
 * getBooks, which builds a Retrofit client and enqueues the call. The response callback turns each
 * BookResponse into a Book plus category and person links, writes them through the persistors and
 * posts refresh events on the EventBus. Every path, success or failure, posts StopRefresh and
 * clears UpdateBooksHelper.isUpdateInProgress before calling the BooksCallback.
 */
package com.evvavik.alqalam.data.api.webServices.books;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.business.app.Events;
import com.evvavik.alqalam.business.app.UpdateBooksHelper;
import com.evvavik.alqalam.data.api.GsonDateParser;
import com.evvavik.alqalam.data.api.webServices.books.model.BookPostModel;
import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;
import com.evvavik.alqalam.data.persistor.database.models.book.Book;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategory;
import com.evvavik.alqalam.data.persistor.database.models.book.BookCategoryPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPerson;
import com.evvavik.alqalam.data.persistor.database.models.book.BookPersonPersistor;
import com.evvavik.alqalam.data.persistor.database.models.book.BooksPersistor;
import com.evvavik.alqalam.data.persistor.database.models.index.IndexPersistor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BooksApi {

    public static void getBooks(final Context context, String projectKey, Long lastUpdatedDate, final BooksCallback booksCallback) {

            BookPostModel postModelBooks = new BookPostModel(projectKey, lastUpdatedDate);
            BooksApi.getBooks(context, postModelBooks, new Callback<List<BookResponse>>() {
                @Override
                public void onResponse(Call<List<BookResponse>> call, Response<List<BookResponse>> response) {
                    // Retrofit gives a null body for non-2xx responses too, so those take the
                    // failure branch below.
                    if (response.body() != null) {
                        List<BookCategory> categories = new ArrayList<>();
                        List<BookPerson> persons = new ArrayList<>();
                        List<Book> booksFromAPI = new ArrayList<>();
                        for (BookResponse book : response.body()) {
                            // Null collection and related ids become 0, and null dates become the
                            // epoch, Date(0). The downloaded and favorite flags are read from the
                            // stored row, so a refresh keeps that local state instead of resetting
                            // it.
                            Book bookToPersist = new Book(book.getId(), book.getName(), book.isActive(),
                                    book.getLanguageKey(), book.getBrief(), book.isHasTextContent(),
                                    0, false,
                                    book.getParentCollectionBookId() == null ? 0 : book.getParentCollectionBookId(),
                                    book.getOriginalRelatedBookId() == null ? 0 : book.getOriginalRelatedBookId(),
                                    book.getUpdatedDate() == null ? new Date(0) : book.getUpdatedDate(),
                                    book.getContentUpdatedDate() == null ? new Date(0) : book.getContentUpdatedDate(),
                                    book.getImageUrl(), book.getPdfUrl(), BooksPersistor.isDownloaded(book.getId()), BooksPersistor.isFavorite(book.getId()));

                            // A stored book that the server now marks inactive has its index
                            // entries removed. The book itself is still added below and persisted
                            // with isActive false.
                            if (BooksPersistor.idExists(bookToPersist.getId()) && !bookToPersist.isActive()) {
                                IndexPersistor.delete(bookToPersist.getId());
                            }
                            booksFromAPI.add(bookToPersist);
                            // A book inside a collection also links its collection to the book's
                            // first category and first person. The collection is keyed by its
                            // parent id plus the virtual_collection_id resource; for example,
                            // parent 12 with a resource value of 1000 gives 1012.
                            if (bookToPersist.getParentCollectionBookId() != 0) {
                                categories.add(
                                        new BookCategory(bookToPersist.getParentCollectionBookId() +
                                                (context.getResources().getInteger(R.integer.virtual_collection_id)),
                                                book.getCategories().get(0).getCategoryId()));

                                persons.add(
                                        new BookPerson((bookToPersist.getParentCollectionBookId() +
                                                (context.getResources().getInteger(R.integer.virtual_collection_id))), book.getPersons().get(0).getPersonRuleId(),
                                                book.getPersons().get(0).getPersonId()));
                            }
                            categories.addAll(book.getCategories());
                            persons.addAll(book.getPersons());
                        }

                        // Receives the new books before the persist calls below write them.
                        UpdateBooksHelper.updateContentBooks(booksFromAPI);
                        BooksPersistor.persist(booksFromAPI);
                        BookCategoryPersistor.persist(categories);
                        BookPersonPersistor.persist(persons);
                        // Posted only after all three persist calls return, so listeners that
                        // reload from the database run after the writes.
                        EventBus.getDefault().post(new Events.UpdateBookFromDatabase());
                        EventBus.getDefault().post(new Events.StopRefresh());
                        UpdateBooksHelper.isUpdateInProgress = false;
                        booksCallback.onSuccess(response.body());

                    } else {
                        EventBus.getDefault().post(new Events.StopRefresh());
                        UpdateBooksHelper.isUpdateInProgress = false;
                        EventBus.getDefault().post(new Events.StopRefresh());
                        UpdateBooksHelper.isUpdateInProgress = false;
                        booksCallback.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<List<BookResponse>> call, Throwable t) {
                    // Network errors and response parsing failures end here, with the same cleanup
                    // as a null body.
                    EventBus.getDefault().post(new Events.StopRefresh());
                    UpdateBooksHelper.isUpdateInProgress = false;
                    EventBus.getDefault().post(new Events.StopRefresh());
                    UpdateBooksHelper.isUpdateInProgress = false;
                    booksCallback.onFailure();
                }
            });
    }

    private static void getBooks(Context context, BookPostModel postModelBooks, Callback<List<BookResponse>> callback) {

        // A new Retrofit instance and OkHttp client are built on every call. The base URL comes
        // from the DOMAIN string resource, and dates are parsed with the Gson instance from
        // GsonDateParser.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create(GsonDateParser.getGsonInstance()))
                .client(getClient())
                .build();

        BookCall bookCall = retrofit.create(BookCall.class);
        Call<List<BookResponse>> bookResponseCall = bookCall.getBooks(postModelBooks);
        // enqueue runs the request on OkHttp's worker threads and, on Android, delivers the
        // callback on the main thread, which is where the persist calls above run.
        bookResponseCall.enqueue(callback);

    }

    /**
     * Connect and read timeouts are five minutes each, so a stalled request only reaches onFailure
     * after that long.
     */
    private static OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }
}
