package com.taltalia.eye.callback;

/**
 * Result of an asynchronous request. The forms below the main seven are optional: they do nothing
 * unless a callback overrides them.
 */
public interface ResultCallback {

    /**
     * onStart and onFinish carry no result; the five abstract forms below pass the request's
     * result object.
     */
    void onStart();

    void onFinish();

    void onComplete(Object result);

    void onSuccess(Object result);

    void onFailure(Object result);

    void onError(Object result);

    void onCancel(Object result);

    /**
     * Any of these defaults that a caller invokes on a callback that doesn't override it is
     * silently dropped.
     */
    default void onFailure() {
    }

    default void onError() {
    }

    default void onFailed() {
    }

    default void onFailed(Object result) {
    }

    default void onNoResult() {
    }

    default void onProgress(Object result) {
    }
}
