package com.evnonex.bgeraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evnonex.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start (not part of the test suite; README: "Start the app"). Starts every MAIN/LAUNCHER
 * activity of the manifest as the launcher does, with the local stand-in server running and the
 * app's URLs pointed at it, lets it settle and writes a PNG of the screen (1080x1920) to
 * target/screens/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        pointAtLocalServer();
        File out = new File("target/screens");
        out.mkdirs();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (entries.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        for (ResolveInfo entry : entries) {
            Intent intent = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            settle();
            File png = new File(out, activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("AppStart: " + entry.activityInfo.name + " -> " + png.getAbsolutePath());
        }
    }

    /**
     * The app's public URL fields, pointed at the local server. The first screen's cross-promotion
     * feed has a fixed https address: https requests go through a proxy at the local server, which
     * refuses them, so the feed is unreachable and nothing leaves the machine.
     */
    public static void pointAtLocalServer() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(LocalServer.PORT));
        com.evnonex.global.stickers.api.ApiClient.BASE_URL = LocalServer.url("stickers/");
        com.alnoza.templates.Utils_Classes.AppUtils.MASTER_JSON_URL = LocalServer.url("templates/master.json");
    }

    /** Lets timers, ad answers and background tasks run: 5 s of the app's time. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static void save(View decor, File png) throws Exception {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
