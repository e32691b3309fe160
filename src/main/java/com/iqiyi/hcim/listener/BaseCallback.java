package com.iqiyi.hcim.listener;

/**
 * Result of an SDK call run in the background: onNext with the result or onError, then onComplete.
 */
public interface BaseCallback<T> {

    void onNext(T result);

    void onError(Throwable throwable);

    void onComplete();
}
