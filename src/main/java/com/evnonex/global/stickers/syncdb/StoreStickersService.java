package com.evnonex.global.stickers.syncdb;

import android.app.IntentService;
import android.content.Intent;

import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stores the StickerMain of the "sticker_main" extra in DbDataSource: the category's lock type,
 * its banner and sticker images, its stickers and its promoted apps, so a later visit shows them
 * offline. The stickers are stored after their images.
 */
public class StoreStickersService extends IntentService {

    public StoreStickersService() {
        super("StoreStickersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        StickerMain stickerMain = (StickerMain) intent.getSerializableExtra("sticker_main");
        if (stickerMain == null) {
            return;
        }
        DbDataSource dataSource = new DbDataSource(this);
        dataSource.openDatabase();
        try {
            dataSource.insertCategory(stickerMain.getCat_Id(), stickerMain.getLock());
            storeImage(dataSource, stickerMain.getBanner_Image());
            for (StickerItem item : stickerMain.getItems()) {
                storeImage(dataSource, item.getImage_url());
            }
            dataSource.insertStickers(stickerMain.getCat_Id(), stickerMain.getItems(), DbDataSource.STICKER_IMAGE_TYPE);
            if (stickerMain.getAds() != null) {
                dataSource.insertAds(stickerMain.getAds());
            }
        } finally {
            dataSource.closeDatabase();
        }
    }

    /** Downloads the image unless it is stored already; a failed download stores nothing. */
    private void storeImage(DbDataSource dataSource, String url) {
        if (url == null || dataSource.getImageByUrl(url) != null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                dataSource.insertImage(url, out.toByteArray());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
