/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: a kit that Fabric.with
 * starts.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {

    /** Called once by Fabric.with. */
    protected abstract void onStart();
}
