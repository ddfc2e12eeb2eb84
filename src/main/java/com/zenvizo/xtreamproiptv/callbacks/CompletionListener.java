/*
 * A one-method callback that carries no data; calling it is the whole signal.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface CompletionListener {
    void onComplete();
}
