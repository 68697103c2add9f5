package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Fit history service (its client library is not served by any registry
 * here, and the service is a remote account service): it keeps the step segments written to it,
 * in memory, for the running app.
 */
public class FitnessHistory {

    /** A span of time and the steps taken in it. */
    public static class StepSegment {
        public final long start;
        public final long end;
        public final int steps;

        StepSegment(long start, long end, int steps) {
            this.start = start;
            this.end = end;
            this.steps = steps;
        }
    }

    private static final List<StepSegment> segments = new ArrayList<>();

    /** Writes the steps taken from start to end (ms); false when the span is empty. */
    public static synchronized boolean insertSteps(GoogleApiClient client, long start, long end, int steps) {
        if (end <= start) {
            return false;
        }
        segments.add(new StepSegment(start, end, steps));
        return true;
    }

    /** The segments written so far. */
    public static synchronized List<StepSegment> getSegments() {
        return new ArrayList<>(segments);
    }
}
