/*
 * Builds Retrofit instances for a given base URL. The URL's scheme picks the HTTP client: a URL
 * starting with "https" gets UnsafeOkHttpClient's client, and anything else gets a plain
 * OkHttpClient. Both clients use two-minute timeouts and the shared logging interceptor.
 * createApiService returns the ApiService proxy, and createRetrofit returns the Retrofit object
 * itself for callers that create other interfaces. Every call builds a fresh OkHttpClient and
 * Retrofit; nothing is cached.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RetrofitClient {
    @NotNull
    public static final RetrofitClient INSTANCE = new RetrofitClient();
    // Request URLs carry the account credentials, so nothing is logged
    @NotNull
    private static final HttpLoggingInterceptor loggingInterceptor =
        (new HttpLoggingInterceptor()).setLevel(HttpLoggingInterceptor.Level.NONE);

    private RetrofitClient() {
    }

    /**
     * Two-minute connect and read timeouts, the same values UnsafeOkHttpClient sets, so both
     * branches time out alike.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MINUTES;
        OkHttpClient client = builder.connectTimeout(2L, unit).readTimeout(2L, unit)
            .addInterceptor(loggingInterceptor).build();
        return client;
    }

    @Nullable
    public ApiService createApiService(@Nullable String url) {
        OkHttpClient okHttpClient;
        if (StringsKt.startsWith(url != null ? url : "", "https", false)) {
            okHttpClient = UnsafeOkHttpClient.createUnsafeClient();
        } else {
            okHttpClient = this.createHttpClient();
        }

        // Callbacks run on the main thread (Retrofit's Android default, stated for any JVM host):
        // the screens' callbacks touch views and LiveData.
        ApiService apiService = new Retrofit.Builder().baseUrl(url == null ? "" : url)
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .client(okHttpClient).addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiService.class);
        return apiService;
    }

    @NotNull
    public Retrofit createRetrofit(@Nullable String url) {
        OkHttpClient okHttpClient;
        if (StringsKt.startsWith(url != null ? url : "", "https", false)) {
            okHttpClient = UnsafeOkHttpClient.createUnsafeClient();
        } else {
            okHttpClient = this.createHttpClient();
        }

        // Same setup as createApiService, but without create(). The caller picks the interface,
        // and results still arrive on the main thread.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url == null ? "" : url)
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit;
    }

    /**
     * Exposed so UnsafeOkHttpClient can add the same interceptor and keep the same logging level.
     */
    @NotNull
    public HttpLoggingInterceptor getLoggingInterceptor() {
        return loggingInterceptor;
    }

}
