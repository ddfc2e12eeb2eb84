/*
 * A single callback that passes a new int index to the implementer.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface IndexListener {
    void onIndexChanged(int index);
}
