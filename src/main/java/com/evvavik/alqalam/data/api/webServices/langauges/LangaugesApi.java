/*
 * Fetches the language list from the server and stores it before handing it to the caller. The
 * public getLangauges packs the project key and last-update time into a request body. The private
 * overload then sends it asynchronously through a Retrofit client built on the DOMAIN string
 * resource. On a response with a body, every returned row is turned into a language entity and
 * saved through language.update, and only then is the caller's onSuccess given the raw list. A
 * missing body or a transport error both end in onFailure, which gets no details.
 */
package com.evvavik.alqalam.data.api.webServices.langauges;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.GsonDateParser;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesPostModel;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LangaugesApi {

    public static void getLangauges(final Context context, String projectKey, Long lastUpdatedDate, final LangaugesCallback langaugesCallback) {
        getLangauges(context, new LangaugesPostModel(projectKey, lastUpdatedDate), new Callback<List<LangaugesResponse>>() {
            @Override
            public void onResponse(Call<List<LangaugesResponse>> call, Response<List<LangaugesResponse>> response) {
                // Retrofit leaves body() null when the server answers with an error status, so
                // that case is reported as a plain failure.
                if (response.body() != null) {
                    List<language> languages = new ArrayList<>();
                    // Each row is keyed by the server's id, so a partial (delta) answer updates
                    // only its own languages.
                    for (LangaugesResponse lang : response.body())
                        languages.add(new language(lang.getId(), lang.getName(), lang.getKey(), lang.getWritingDirection()));

                    // Saving comes before onSuccess, so a caller that reads the database from its
                    // callback sees the new rows.
                    language.update(context, languages);
                    langaugesCallback.onSuccess(response.body());
                } else
                    langaugesCallback.onFailure();
            }

            @Override
            public void onFailure(Call<List<LangaugesResponse>> call, Throwable t) {
                langaugesCallback.onFailure();
            }
        });
    }

    private static void getLangauges(Context context, LangaugesPostModel langaugesPostModel, Callback<List<LangaugesResponse>> callback) {
        // A fresh Retrofit instance and HTTP client are built for every call; the Gson instance
        // from GsonDateParser decides how date fields in the answer are parsed.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create(GsonDateParser.getGsonInstance()))
                .client(getClient())
                .build();
        LangaugesCall service = retrofit.create(LangaugesCall.class);
        Call<List<LangaugesResponse>> call = service.getLangauges(langaugesPostModel);
        // enqueue returns at once; the callback above runs later when the call finishes.
        call.enqueue(callback);
    }

    private static OkHttpClient getClient() {

        // Connect and read each wait up to five minutes, so a stalled server delays onFailure by
        // that long.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)

                .build();
    }

}
