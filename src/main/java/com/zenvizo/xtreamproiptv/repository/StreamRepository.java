package com.zenvizo.xtreamproiptv.repository;

import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * StreamRepository:
 *
 * This repository acts as a centralized access point for managing stream-related data,
 * including categories, stream lists, recent watches, parental control filtering,
 * and EPG (Electronic Program Guide) data.
 *
 * Responsibilities:
 *
 * - Fetching stream categories and items from local databases
 * - Loading recent watch items (e.g., movies, series)
 * - Supporting parental control logic via category-based filtering
 * - Managing EPG data: reset and save program listings
 */
public final class StreamRepository {
    /**
     * Each method reads straight from its data source and returns that source's result unchanged;
     * the ViewModels call them on a background coroutine.
     */
    @NotNull
    public final ArrayList<StreamDataModel> getStreams(@Nullable String categoryId, @NotNull String type, @Nullable String streamType) {
        return StreamDatabaseHelper.Companion.getInstance().getStreamsByPlaylistAsync(categoryId, type, streamType);
    }

    @NotNull
    public final ArrayList<CategoryModel> getCategories(@NotNull String type, @NotNull String from) {
        // Mask 4 leaves the third argument to its default value.
        return StreamDatabaseHelper.getCategoriesAsync$default(StreamDatabaseHelper.Companion.getInstance(), type, from, false, 4, null);
    }

    @NotNull
    public final ArrayList<CategoryModel> getParentalControlCategories(@NotNull String type, @Nullable String from, boolean isParentalControl) {
        return StreamDatabaseHelper.Companion.getInstance().queryCategories(type, from, isParentalControl);
    }

    @NotNull
    public final ArrayList<CategoryModel> getLockedCategories(@NotNull String categoryType, boolean isParentalControl) {
        // Categories for the parental-control path come from ParentalControlDb, not
        // StreamDatabaseHelper.
        return ParentalControlDb.Companion.getInstance().loadCategories(categoryType, isParentalControl);
    }

    @NotNull
    public final ArrayList<StreamDataModel> getRecentlyAdded(@NotNull String type) {
        // Selects by type only; no category argument is passed on.
        return StreamDatabaseHelper.Companion.getInstance().getStreamsByTypeAsync(type);
    }

    @NotNull
    public final ArrayList<StreamDataModel> getRecentWatchStreams(@NotNull String type) {
        // Reads recent watches for any type; getRecentWatchMovies and getRecentWatchSeries are fixed shortcuts whose
        // "movie" and "series" strings must match the type values the database stores.
        return RecentWatchDatabase.Companion.getInstance().loadRecentWatches(type);
    }

    @NotNull
    public final ArrayList<StreamDataModel> getRecentWatchMovies() {
        return RecentWatchDatabase.Companion.getInstance().loadRecentWatches("movie");
    }

    @NotNull
    public final ArrayList<StreamDataModel> getRecentWatchSeries() {
        return RecentWatchDatabase.Companion.getInstance().loadRecentWatches("series");
    }

    public final int getStreamCount(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        // categoryId may be null and is forwarded as is, together with type and streamType.
        return StreamDatabaseHelper.Companion.getInstance().countStreams(categoryId, type, streamType);
    }

    public final boolean hasStreams(@Nullable String categoryId, @NotNull String type, @NotNull String streamType) {
        return StreamDatabaseHelper.Companion.getInstance().hasStreamsAsync(categoryId, type, streamType);
    }

    /**
     * This function resets the EPG cache by clearing all EPG data from the local database.
     */
    public final void clearCache() {
        EpgDatabase.Companion.getOrCreateInstance().resetTable();
    }

    /**
     * This function saves a list of EPG programs to the local EPG database.
     */
    public final void saveEpgPrograms(@NotNull ArrayList<EpgProgram> items) {
        EpgDatabase.Companion.getOrCreateInstance().insertPrograms(items);
    }
}
