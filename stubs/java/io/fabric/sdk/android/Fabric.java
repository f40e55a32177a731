/*
 * Stand-in for the Fabric SDK, which can't be had here. A plain class that does nothing but keep
 * the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in: with() keeps the kits and starts nothing.
 */
public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Replaces the singleton on every call, unlike Fabric, which keeps the first and starts
        // its kits.
        singleton = new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
        return singleton;
    }
}
