package com.github.mikephil.charting.components;

/**
 * Part of the replacement for the MPAndroidChart library (2.2 forms; not served by any registry here), written from its callers: the chart's legend (it shows nothing here).
 */
public class Legend extends ComponentBase {
}
