/*
 * Async result: onSuccess with the value, or onFailed with the exception.
 */
package com.ms.sdk.request.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(Exception e);
}
