package com.evvavik.alqalam.data.api.webServices.persons;

import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonPostModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * POST api/persons with the post model as JSON body; the answer is a JSON array of the records changed
 * after its lastUpdatedDate.
 */
public interface PersonCall {

    @POST("api/persons")
    Call<List<PersonResponse>> getPersons(@Body PersonPostModel postModel);
}
