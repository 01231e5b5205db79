package com.evvavik.alqalam.data.api.webServices.persons;

import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;

import java.util.List;

/**
 * The outcome of a sync call: onSuccess with the records the server sent (already stored), or
 * onFailure when the call failed or the server answered with an error.
 */
public interface PersonsCallback {

    void onSuccess(List<PersonResponse> personResponseList);

    void onFailure();
}
