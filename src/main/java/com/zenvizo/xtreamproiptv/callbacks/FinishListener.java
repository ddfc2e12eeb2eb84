/*
 * A single callback without arguments that implementers act on once it is called.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface FinishListener {
    void onFinished();
}
