package com.evnonex.global.stickers.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the stickers server. BASE_URL is public static, so the app's start and the tests
 * can point it at another server; a changed BASE_URL gives a new client.
 */
public class ApiClient {

    public static String BASE_URL = "http://stickers.example/mobilestores/stickers/";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
