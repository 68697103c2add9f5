/*
 * Terminal subscriber for chains that do their work in doOnNext and doOnError. An error stops
 * here, logged, instead of raising OnErrorNotImplementedException as a subscribe without an error
 * handler would.
 */
package com.meizu.smart.wristband.constant;

import dolphin.tools.util.LogUtil;

import rx.Subscriber;

/**
 * Subscribes to a chain whose results are handled inside it; an error is logged and goes no
 * further.
 */
public class SubscriberErrorCatch<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.i("SubscriberErrorCatch: " + e);
    }

    @Override
    public void onNext(T t) {
    }
}
