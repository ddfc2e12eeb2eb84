/*
 * Two callbacks: one without arguments for dismissal, and one that carries a message string.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface MessageListener {
    void onDismissed();
    void onMessage(String message);
}
