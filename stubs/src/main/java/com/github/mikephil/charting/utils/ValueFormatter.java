/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a plain
 * version written from the app's callers (CardStatGraph, CardStatGraphRenderer), called members only.
 */
package com.github.mikephil.charting.utils;

/** Turns a value into the text drawn for it. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
