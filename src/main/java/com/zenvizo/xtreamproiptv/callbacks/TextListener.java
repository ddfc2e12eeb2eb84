/*
 * A single callback that delivers one string to the implementer.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface TextListener {
    void onTextReceived(String text);
}
