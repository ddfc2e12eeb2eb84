/*
 * Holds process-wide settings in static fields behind one INSTANCE, so every reader sees the same
 * values. Nothing is persisted, so each process start goes back to the field initializers. There
 * is no synchronization, so a write on one thread has no ordering guarantee for readers on
 * another. animationsEnabled, epgEnabled, ratingVisible and searchAction have getters only, so
 * they keep their initial values for the life of the process.
 */
package com.zenvizo.xtreamproiptv.utils;

import org.jetbrains.annotations.NotNull;

public final class AppSettings {

    @NotNull
    public static final AppSettings INSTANCE = new AppSettings();
    @NotNull
    private static String searchAction = "action_search";
    /**
     * Default of 5. setMaxItems stores any int, including zero or negative values, without a range
     * check.
     */
    private static int maxItems = 5;
    @NotNull
    private static String searchQuery = "";
    /**
     * Booleans without an initializer start as false, so series, live and VOD are all disabled
     * until a setter turns them on.
     */
    private static boolean showHidden;
    /**
     * Has no setter, so it stays true; UploadWorker's choice of sync call depends on it.
     */
    private static boolean animationsEnabled = true;
    private static boolean seriesEnabled;
    private static boolean liveEnabled;
    private static boolean vodEnabled;
    private static boolean debugMode;
    private static boolean epgEnabled = true;
    private static boolean parentalLock;
    private static boolean ratingVisible = true;
    // Base URL of the licence / remote-config server (usersync). It points at this machine, where
    // nothing answers unless a stand-in is started; a refused request writes nothing.
    private static String licenceServerUrl = "http://127.0.0.1:8089/";


    @NotNull
    public String getSearchAction() {
        return searchAction;
    }

    @NotNull
    public String getSearchQuery() {
        return searchQuery;
    }

    @NotNull
    public String getLicenceServerUrl() {
        return licenceServerUrl;
    }

    /**
     * Stores the new URL without checking its format. Only reads of getLicenceServerUrl made after
     * this call see the change.
     */
    public void setLicenceServerUrl(@NotNull String value) {
        licenceServerUrl = value;
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public boolean isAnimationsEnabled() {
        return animationsEnabled;
    }

    public boolean isSeriesEnabled() {
        return seriesEnabled;
    }

    public boolean isLiveEnabled() {
        return liveEnabled;
    }

    public boolean isVodEnabled() {
        return vodEnabled;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEpgEnabled() {
        return epgEnabled;
    }

    public boolean isParentalLock() {
        return parentalLock;
    }

    public boolean isRatingVisible() {
        return ratingVisible;
    }

    public void setDebugMode(boolean value) {
        debugMode = value;
    }

    public void setSearchQuery(@NotNull String value) {
        searchQuery = value;
    }

    public void setShowHidden(boolean value) {
        showHidden = value;
    }

    public void setSeriesEnabled(boolean value) {
        seriesEnabled = value;
    }

    public void setLiveEnabled(boolean value) {
        liveEnabled = value;
    }

    public void setVodEnabled(boolean value) {
        vodEnabled = value;
    }

    public void setParentalLock(boolean value) {
        parentalLock = value;
    }

    public void setMaxItems(int value) {
        maxItems = value;
    }

    private AppSettings() {
    }
}
