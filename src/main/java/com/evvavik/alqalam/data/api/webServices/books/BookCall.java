package com.evvavik.alqalam.data.api.webServices.books;

import com.evvavik.alqalam.data.api.webServices.books.model.BookResponse;
import com.evvavik.alqalam.data.api.webServices.books.model.BookPostModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * POST api/books with the post model as JSON body; the answer is a JSON array of the records changed
 * after its lastUpdatedDate.
 */
public interface BookCall {

    @POST("api/books")
    Call<List<BookResponse>> getBooks(@Body BookPostModel postModel);
}
