/*
 * Builds a new Retrofit on every call. Every NetworkInterface path is resolved against BASE_URL,
 * which must end in "/" so that a relative path such as "settings.php" is appended to it.
 */
package com.king.playvipclub.network;

import android.content.Context;

import androidx.core.content.ContextCompat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the backend's API root. The page is named by each NetworkInterface call, so the
 * page given here only tells the reader which one the caller reaches. Callbacks run on the main
 * thread, as the screens' callbacks touch their views.
 */
public class APIClient {
    public static final String BASE_URL = "https://backend.example/api/";

    /**
     * context only supplies the main-thread executor.
     */
    public static Retrofit getClient(Context context, String page) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }
}
