/*
 * Downloads person records for a project, optionally limited to given ids and to changes since a
 * time, and stores them in two tables. getPersons builds the request body and hands a callback to
 * the private overload. That overload creates a Retrofit client on the DOMAIN string resource with
 * plain Gson and enqueues the call. When a body arrives, each response yields one Person row from
 * its id and image URL, and its translation list is added to a shared list of PersonLanguage rows.
 * Both lists are saved before the caller's onSuccess gets the raw response. A null body or a
 * transport error ends in onFailure.
 */
package com.evvavik.alqalam.data.api.webServices.persons;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonPostModel;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;
import com.evvavik.alqalam.data.persistor.database.models.persons.Person;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonsPersistor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PersonsApi {

    public static void getPersons(final Context context, String projectKey, Long lastUpdatedDate, int[] personsIds, final PersonsCallback personsCallback) {
        getPersons(context, new PersonPostModel(projectKey, lastUpdatedDate, personsIds), new Callback<List<PersonResponse>>() {
            @Override
            public void onResponse(Call<List<PersonResponse>> call, Response<List<PersonResponse>> response) {
                // A null body is what Retrofit gives for an error status; that path saves nothing.
                if (response.body() != null) {
                    List<PersonResponse> responseList = response.body();
                    List<PersonLanguage> personLanguages = new ArrayList<>();
                    List<Person> persons = new ArrayList<>();
                    for (PersonResponse personResponse : responseList) {
                        persons.add(new Person(personResponse.getPersonId(), personResponse.getImgURL()));
                        // Translations from every person are gathered into one list so they are
                        // saved in a single persist call; a null translation list here would
                        // throw.
                        personLanguages.addAll(personResponse.getTranslations());
                    }
                    // Persons are saved before their language rows, and both are saved before
                    // onSuccess runs.
                    PersonsPersistor.persist(persons);
                    PersonLanguagePersistor.persist(personLanguages);
                    personsCallback.onSuccess(responseList);
                } else
                    personsCallback.onFailure();
            }

            @Override
            public void onFailure(Call<List<PersonResponse>> call, Throwable t) {
                personsCallback.onFailure();
            }
        });
    }

    private static void getPersons(Context context, PersonPostModel personPostModel, Callback<List<PersonResponse>> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClient())
                .build();
        PersonCall service = retrofit.create(PersonCall.class);
        Call<List<PersonResponse>> call = service.getPersons(personPostModel);
        call.enqueue(callback);
    }


    private static OkHttpClient getClient() {

        // Connect and read each wait up to five minutes before onFailure is reached.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)

                .build();
    }

}
