package com.zenvizo.xtreamproiptv.repository;

import com.zenvizo.xtreamproiptv.database.EpgDatabase;
import com.zenvizo.xtreamproiptv.database.ParentalControlDb;
import com.zenvizo.xtreamproiptv.database.RecentWatchDatabase;
import com.zenvizo.xtreamproiptv.database.StreamDatabaseHelper;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.EpgProgram;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import j.Unit;
import j.v.Continuation;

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
     * Each method passes its Continuation straight to the data source and returns that source's
     * result unchanged; only clearCache and saveItems reshape the result.
     */
    @Nullable
    public final Object loadStreams(@Nullable String streamId, @NotNull String type, @Nullable String categoryId, @NotNull Continuation<? super ArrayList<StreamDataModel>> $completion) {
        return StreamDatabaseHelper.Companion.getInstance().getStreamsByPlaylistAsync(streamId, type, categoryId, $completion);
    }

    @Nullable
    public final Object loadCategories(@NotNull String playlistId, @NotNull String type, @NotNull Continuation<? super ArrayList<CategoryModel>> $completion) {
        // Mask 4 leaves the third argument to its default value.
        return StreamDatabaseHelper.getCategoriesWithDefaults(StreamDatabaseHelper.Companion.getInstance(), playlistId, type, false, $completion, 4, null);
    }

    @Nullable
    public final Object loadFilteredCategories(@NotNull String playlistId, @Nullable String streamId, boolean isParentalControl, @NotNull Continuation<? super ArrayList<CategoryModel>> $completion) {
        return StreamDatabaseHelper.Companion.getInstance().queryCategories(playlistId, playlistId, isParentalControl, $completion);
    }

    @Nullable
    public final Object loadCategoryList(@NotNull String playlistId, boolean isParentalControl, @NotNull Continuation<? super ArrayList<CategoryModel>> $completion) {
        // Categories for the parental-control path come from ParentalControlDb, not
        // StreamDatabaseHelper.
        return ParentalControlDb.Companion.getInstance().loadCategories(playlistId, isParentalControl, $completion);
    }

    @Nullable
    public final Object loadStreamsByCategory(@NotNull String type, @NotNull Continuation<? super ArrayList<StreamDataModel>> $completion) {
        // Selects by type only; no category argument is passed on.
        return StreamDatabaseHelper.Companion.getInstance().getStreamsByTypeAsync(type, $completion);
    }

    @Nullable
    public final Object loadVodStreams(@NotNull String type, @NotNull Continuation<? super ArrayList<StreamDataModel>> $completion) {
        // Reads recent watches for any type; loadMovies and loadSeries are fixed shortcuts whose
        // "movie" and "series" strings must match the type values the database stores.
        return RecentWatchDatabase.Companion.getInstance().loadRecentWatches(type, $completion);
    }

    @Nullable
    public final Object loadMovies(@NotNull Continuation<? super ArrayList<StreamDataModel>> $completion) {
        return RecentWatchDatabase.Companion.getInstance().loadRecentWatches("movie", $completion);
    }

    @Nullable
    public final Object loadSeries(@NotNull Continuation<? super ArrayList<StreamDataModel>> $completion) {
        return RecentWatchDatabase.Companion.getInstance().loadRecentWatches("series", $completion);
    }

    @Nullable
    public final Object countStreams(@Nullable String streamId, @NotNull String type, @NotNull String playlistId, @NotNull Continuation<? super Integer> $completion) {
        // streamId may be null and is forwarded as is, together with type and playlistId.
        return StreamDatabaseHelper.Companion.getInstance().countStreams(streamId, type, playlistId, $completion);
    }

    @Nullable
    public final Object hasStream(@Nullable String streamId, @NotNull String type, @NotNull String playlistId, @NotNull Continuation<? super Boolean> $completion) {
        return StreamDatabaseHelper.Companion.getInstance().hasStreamsAsync(streamId, type, playlistId, $completion);
    }

    /**
     * This function resets the EPG cache by clearing all EPG data from the local database.
     */
    @Nullable
    public final Object clearCache(@NotNull Continuation<? super Unit> $completion) {
        Object result = EpgDatabase.Companion.getInstance().resetTable($completion);
        // When the result equals the value from c(), it is passed back untouched; any other result
        // becomes Unit.INSTANCE, so whatever resetTable returns is never exposed to callers.
        return result == j.v.i.b_2.c() ? result : Unit.INSTANCE;
    }

    /**
     * This function saves a list of EPG programs to the local EPG database.
     */
    @Nullable
    public final Object saveItems(@NotNull ArrayList<EpgProgram> items, @NotNull Continuation<? super Unit> $completion) {
        Object result = EpgDatabase.Companion.getInstance().insertPrograms(items, $completion);
        // Same handling as clearCache: anything other than the value from c() is replaced by
        // Unit.INSTANCE, hiding what insertPrograms returns.
        return result == j.v.i.b_2.c() ? result : Unit.INSTANCE;
    }
}
