/*
 * Declares the Retrofit endpoints the app calls. RetrofitClient.createApiService turns this
 * interface into a working implementation bound to a base URL. Most methods hit the same
 * player_api.php path and differ only in the action value and an optional id or limit, with
 * username and password sent as query parameters on every call. Each method returns an unexecuted
 * Call, so the caller decides between execute and enqueue. Gson converts the body into the
 * declared type, which is a model class or a raw JsonArray or JsonObject where no model is mapped.
 */
package com.zenvizo.xtreamproiptv.utils;

import com.zenvizo.xtreamproiptv.firebase.models.User;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;
import com.zenvizo.xtreamproiptv.models.EpgResponse;
import com.zenvizo.xtreamproiptv.models.UserAuthModelClass;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("player_api.php")
    @Nullable
    Call<UserAuthModelClass> login(@Query("username") @Nullable String username, @Query("password") @Nullable String password);

    @GET("player_api.php")
    @Nullable
    Call<ArrayList<CategoryModel>> getCategories(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action);

    @GET("player_api.php")
    @Nullable
    Call<ArrayList<StreamDataModel>> getStreams(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action);

    @GET("player_api.php")
    @Nullable
    Call<com.google.gson.JsonArray> getDetails(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action);

    @GET("player_api.php")
    @Nullable
    Call<EpgResponse> getStreamInfo(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action, @Query("stream_id") @Nullable String streamId);

    @GET("player_api.php")
    @Nullable
    Call<EpgResponse> getStreamInfoWithLimit(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action, @Query("stream_id") @Nullable String streamId, @Query("limit") @Nullable Integer limit);

    /**
     * Uses a fixed path other than player_api.php, resolved against whatever base URL the service
     * was built with.
     */
    @GET("xtreamplayer/YOUR_USER_PATH_KEY")
    @Nullable
    Call<User> getUser(@Query("key") @Nullable String key);

    @GET("player_api.php")
    @Nullable
    Call<com.google.gson.JsonObject> getSeriesDetails(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action, @Query("series_id") @NotNull String seriesId);

    @GET("player_api.php")
    @Nullable
    Call<com.google.gson.JsonObject> getVodInfo(@Query("username") @Nullable String username, @Query("password") @Nullable String password, @Query("action") @Nullable String action, @Query("vod_id") @Nullable String vodId);

    @GET("clients/YOUR_CLIENT_PATH_KEY")
    @Nullable
    Call<User> getClient(@Query("key") @Nullable String key);

    /**
     * Carries the same four values as getStreamInfo, but as a form-encoded POST body instead of
     * URL query parameters.
     */
    @POST("player_api.php")
    @FormUrlEncoded
    @Nullable
    Call<EpgResponse> postStreamInfo(@Field("username") @Nullable String username, @Field("password") @Nullable String password, @Field("action") @Nullable String action, @Field("stream_id") @Nullable String streamId);
}
