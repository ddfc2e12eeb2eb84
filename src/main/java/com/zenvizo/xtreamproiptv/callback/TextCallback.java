/*
 * Receives one outcome from an operation: a result string on success or a message on error.
 */
package com.zenvizo.xtreamproiptv.callback;

public interface TextCallback {
    void onSuccess(String stats);

    void onError(String message);
}
