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
    public final ArrayList<StreamDataModel> getStreams(@Nullable String streamId, @NotNull String type, @Nullable String categoryId) {
        return StreamDatabaseHelper.Companion.getInstance().getStreamsByPlaylistAsync(streamId, type, categoryId);
    }

    @NotNull
    public final ArrayList<CategoryModel> getCategories(@NotNull String playlistId, @NotNull String type) {
        // Mask 4 leaves the third argument to its default value.
        return StreamDatabaseHelper.getCategoriesAsync$default(StreamDatabaseHelper.Companion.getInstance(), playlistId, type, false, 4, null);
    }

    @NotNull
    public final ArrayList<CategoryModel> getParentalControlCategories(@NotNull String playlistId, @Nullable String streamId, boolean isParentalControl) {
        return StreamDatabaseHelper.Companion.getInstance().queryCategories(playlistId, streamId, isParentalControl);
    }

    @NotNull
    public final ArrayList<CategoryModel> getLockedCategories(@NotNull String playlistId, boolean isParentalControl) {
        // Categories for the parental-control path come from ParentalControlDb, not
        // StreamDatabaseHelper.
        return ParentalControlDb.Companion.getInstance().loadCategories(playlistId, isParentalControl);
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

    public final int getStreamCount(@Nullable String streamId, @NotNull String type, @NotNull String playlistId) {
        // streamId may be null and is forwarded as is, together with type and playlistId.
        return StreamDatabaseHelper.Companion.getInstance().countStreams(streamId, type, playlistId);
    }

    public final boolean hasStreams(@Nullable String streamId, @NotNull String type, @NotNull String playlistId) {
        return StreamDatabaseHelper.Companion.getInstance().hasStreamsAsync(streamId, type, playlistId);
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
