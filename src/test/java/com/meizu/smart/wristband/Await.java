/*
 * Drives the Robolectric main looper from test code so that asynchronous RxJava work posted to it
 * can finish. await subscribes, keeps every value, and raises a flag on completion or error. until
 * then steps the looper clock until that flag, or any other condition, holds.
 */
package com.meizu.smart.wristband;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import rx.Observable;

/** Runs the main looper (its clock moving on) until an Observable ends; gives its last value. */
public class Await {

    public static <T> T await(Observable<T> observable) {
        // Single-element arrays let the lambdas write results, which they cannot do by assigning
        // plain local variables.
        List<T> values = new ArrayList<>();
        Throwable[] error = new Throwable[1];
        boolean[] done = new boolean[1];
        observable.subscribe(values::add, e -> {
            error[0] = e;
            done[0] = true;
        }, () -> done[0] = true);
        until(() -> done[0]);
        if (error[0] != null) {
            // The error is wrapped as the cause of an AssertionError. CloudTest.failure reads the
            // cause's message from it.
            throw new AssertionError(error[0]);
        }
        // An Observable that completes without a value yields null, so callers that unbox the
        // result to int or boolean would throw a NullPointerException.
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** Runs the looper, 10 ms of its clock a step, until the condition holds (at most 60 s). */
    public static void until(java.util.function.BooleanSupplier condition) {
        // 6000 steps of 10 ms of looper time give the 60 s limit. The short real sleep gives other
        // threads time between steps.
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
