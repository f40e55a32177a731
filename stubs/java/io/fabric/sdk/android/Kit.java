/*
 * Stand-in for the Fabric SDK, which can't be had here. A plain class: a kit is only something
 * Fabric.with keeps.
 */
package io.fabric.sdk.android;

/**
 * Stand-in: base of the kits handed to Fabric.with.
 */
public abstract class Kit {
}
