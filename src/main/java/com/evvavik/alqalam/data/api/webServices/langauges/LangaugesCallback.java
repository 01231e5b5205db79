package com.evvavik.alqalam.data.api.webServices.langauges;

import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;

import java.util.List;

/**
 * The outcome of a sync call: onSuccess with the records the server sent (already stored), or
 * onFailure when the call failed or the server answered with an error.
 */
public interface LangaugesCallback {

    void onSuccess(List<LangaugesResponse> langaugesResponseList);

    void onFailure();
}
