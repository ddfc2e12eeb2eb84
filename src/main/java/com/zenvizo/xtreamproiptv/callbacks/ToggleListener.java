/*
 * A single callback that carries the new on or off state as a boolean.
 */
package com.zenvizo.xtreamproiptv.callbacks;

public interface ToggleListener {
    void onToggle(boolean isOn);
}
