package com.evvavik.alqalam.data.api.webServices.books;

import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;

import java.util.List;

/**
 * The outcome of a sync call: onSuccess with the records the server sent (already stored), or
 * onFailure when the call failed or the server answered with an error.
 */
public interface BooksCallback {

    void onSuccess(List<BookResponse> bookResponseList);

    void onFailure();
}
