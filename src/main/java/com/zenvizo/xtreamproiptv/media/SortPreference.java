package com.zenvizo.xtreamproiptv.media;

import org.jetbrains.annotations.NotNull;

/** Holds the currently selected sort order of the media lists. */
public final class SortPreference {

    @NotNull
    public static final SortPreference instance = new SortPreference();

    private SortPreference() {
    }

    /**
     * Static, so every reference to the class shares one value; it starts at 0, the default order,
     * and is not persisted.
     */
    private static int sortOrder = 0;

    public final int getSortOrder() {
        return sortOrder;
    }

    /**
     * Accepts any int; showSortDialog treats any value other than 1 or 2 as the default order.
     */
    public final void setSortOrder(int sortOrder) {
        SortPreference.sortOrder = sortOrder;
    }

}
