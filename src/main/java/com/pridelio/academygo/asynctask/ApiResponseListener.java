/*
 * Callbacks that background API tasks use to report a result or an error as an untyped object.
 */
package com.pridelio.academygo.asynctask;

public interface ApiResponseListener {
    void onSuccess(Object data);

    void onError(Object data);
}
