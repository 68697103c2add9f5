package com.cantrowitz.rxbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * Replacement for the RxBroadcast library (not served by any registry here), written from its
 * callers: the broadcasts that match a filter, as an Observable.
 */
public class RxBroadcast {

    /** Registers a receiver on subscribe and unregisters it on unsubscribe. */
    public static Observable<Intent> fromBroadcast(final Context context, final IntentFilter filter) {
        return Observable.create(subscriber -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    subscriber.onNext(intent);
                }
            };
            context.registerReceiver(receiver, filter);
            subscriber.add(Subscriptions.create(() -> context.unregisterReceiver(receiver)));
        });
    }
}
