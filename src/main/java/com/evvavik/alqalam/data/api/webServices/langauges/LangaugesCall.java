package com.evvavik.alqalam.data.api.webServices.langauges;

import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesPostModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * POST api/languages with the post model as JSON body; the answer is a JSON array of the records changed
 * after its lastUpdatedDate.
 */
public interface LangaugesCall {

    @POST("api/languages")
    Call<List<LangaugesResponse>> getLangauges(@Body LangaugesPostModel postModel);
}
