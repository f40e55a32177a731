/*
 * Stand-in for Crashlytics crash reporting, which can't be had here. A plain kit that does
 * nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in: a kit that reports nothing.
 */
public class Crashlytics extends Kit {
}
