/*
 * Retrofit calls made against ApiClient's base URL: one fetches the master list, the other fetches
 * a single category's file with cat_id placed in its name.
 */
package com.evnonex.global.stickers.api;

import com.evnonex.global.stickers.model.MasterJson;
import com.evnonex.global.stickers.model.StickerMain;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {

    @GET("master.json")
    Call<MasterJson> getMasterJson();

    @GET("category_{cat_id}.json")
    Call<StickerMain> getStickerMain(@Path("cat_id") int catId);
}
