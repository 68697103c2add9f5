/*
 * Writes step records to Google Fit on an io thread. Each record becomes one step entry spanning
 * its start and end times, and a single Boolean reports whether all of them were written.
 */
package com.meizu.smart.wristband.models.googlefit;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.FitnessHistory;
import com.meizu.smart.wristband.models.database.entity.Sport;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Writes step records to the user's Google Fit history.
 */
public class Googlefit {

    /** True when every record was written. */
    public static Observable<Boolean> writeStep(Context context, GoogleApiClient client, List<Sport> sports) {
        // fromCallable does nothing until subscribed, and each new subscription writes the records
        // again.
        return Observable.fromCallable(() -> {
            boolean written = true;
            for (Sport sport : sports) {
                // &= keeps the loop going after a failed record, so every record is tried and the
                // result is false if any one failed; an empty list gives true.
                written &= FitnessHistory.insertSteps(client, sport.getStartTime().getTime(),
                        sport.getEndTime().getTime(), sport.getStepCount());
            }
            return written;
        }).subscribeOn(Schedulers.io());
    }
}
