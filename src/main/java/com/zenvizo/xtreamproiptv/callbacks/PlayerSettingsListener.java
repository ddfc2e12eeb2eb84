package com.zenvizo.xtreamproiptv.callbacks;

public interface PlayerSettingsListener {
    void onSettingsChanged();
}
