/*
 * Robolectric tests of the launch hub screen, which setUp builds fresh for each test after
 * pointing the app at the stub server and granting storage and camera permissions. tap() and
 * touch() send real MotionEvents, so RecyclerView and ViewPager handle them as a finger would.
 * next() polls, advancing the looper, for whatever activity the hub starts. The tests cover the
 * app and advertise tiles, the page carousel with its dots and scaling, the native ad slot, the
 * daily reminder alarm with its rotating notifications, the timed promotion loop on the third
 * advertise tile, and a carousel page whose category the server does not list.
 */
package com.evnonex.newlaunchscreen.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoza.templates.Activities.TemplateMainActivity;
import com.evnonex.bgeraser.AppStart;
import com.evnonex.bgeraser.CutAndCropActivity;
import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.newlaunchscreen.adapter.CustomAdapter;
import com.evnonex.newlaunchscreen.notification.NotificationAlarmReceiver;
import com.evnonex.newlaunchscreen.utils.AdvertiseUtils;
import com.evnonex.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

/**
 * A fixed 360 by 640 dp, xxhdpi screen gives the lists and the pager real sizes, which the touch
 * coordinates below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchActivityNew1Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in the last test to a hub built against a different server.
     */
    private LaunchActivityNew1 hub;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        AppStart.pointAtLocalServer();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        hub = Robolectric.buildActivity(LaunchActivityNew1.class).setup().get();
        // Lets the first posted layout and loading work run before any test touches views.
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // Every event of one gesture carries the same down time, which is how DOWN, MOVE and UP
        // are tied together. The event is recycled after dispatch because obtain() takes it from a
        // pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int recyclerId, int position) {
        RecyclerView list = hub.findViewById(recyclerId);
        // findViewByPosition returns null for an item that is not laid out, so only visible
        // positions can be tapped.
        View item = list.getLayoutManager().findViewByPosition(position);
        // the middle of the part on screen
        float x = (Math.max(item.getLeft(), 0) + Math.min(item.getRight(), list.getWidth())) / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // DOWN and UP at the same point with no movement are read by the list as a click.
        touch(list, MotionEvent.ACTION_UP, x, y, down);
    }

    private Intent next() {
        // Up to 800 rounds of 10 ms looper time and 25 ms sleep. The first started intent is
        // consumed and returned; if none appears, the test fails.
        for (int i = 0; i < 800; i++) {
            Intent intent = shadowOf(hub).getNextStartedActivity();
            if (intent != null) return intent;
            idle(10);
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void firstAppTilePicksAPhotoAndOpensCutAndCrop() throws Exception {
        tap(R.id.recycler_view_apps, 0);
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Clearing the started list makes next() return the CutAndCrop launch rather than the
        // picker.
        shadowOf(hub).clearNextStartedActivities();

        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cut = next();
        assertEquals(CutAndCropActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(photo.getPath(), cut.getStringExtra("image"));
    }

    @Test
    public void secondAppTileOpensTemplatesAndAdvertiseTilesOpenTheStore() {
        tap(R.id.recycler_view_apps, 1);
        ShadowActivity.IntentForResult templates = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(TemplateMainActivity.class.getName(), templates.intent.getComponent().getClassName());
        // The templates screen is started for a result with request code 187.
        assertEquals(187, templates.requestCode);
        shadowOf(hub).clearNextStartedActivities();

        tap(R.id.recycler_view_stickers, 0);
        // The first two advertise tiles open publisher searches, and the third opens a single
        // app's page.
        assertEquals("market://search?q=pub:Example Studio", next().getDataString());
        tap(R.id.recycler_view_stickers, 1);
        assertEquals("market://search?q=pub:Sample+Developer", next().getDataString());
        tap(R.id.recycler_view_stickers, 2); // the promotion shows Cooking Fest first
        assertEquals("market://details?id=com.evnonex.cookinggame", next().getDataString());
        idle(6000); // then PicStun
        tap(R.id.recycler_view_stickers, 2);
        assertEquals("market://details?id=com.evnonex.videoonphoto", next().getDataString());
    }

    private boolean selected(ImageView dot) {
        // Drawables loaded from the same resource share a ConstantState, so this tells whether the
        // dot currently shows the selected image without comparing pixels.
        return dot.getDrawable().getConstantState() == hub.getResources().getDrawable(R.drawable.selecteditem_dot).getConstantState();
    }

    @Test
    public void carouselDotsFollowTheDraggedPageWhichScales() {
        ViewPager pager = hub.findViewById(R.id.viewpager);
        LinearLayout dots = hub.findViewById(R.id.viewPagerCountDots);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        // The carousel opens on page 2, the middle of its six pages.
        assertTrue(selected((ImageView) dots.getChildAt(2)));

        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, 800, y, down);
        // Moves from x 800 to 500 in 20 px steps within one gesture, dragging partway towards page
        // 3.
        for (int x = 780; x >= 500; x -= 20) touch(pager, MotionEvent.ACTION_MOVE, x, y, down);
        View current = pageRoot(pager, 2), following = pageRoot(pager, 3);
        // Mid-drag both the current and the following page sit between 0.7 and 1 in scale, so
        // neither is at rest size.
        assertTrue(current.getScaleX() < 1f && current.getScaleX() > 0.7f);
        assertTrue(following.getScaleX() > 0.7f && following.getScaleX() < 1f);
        touch(pager, MotionEvent.ACTION_UP, 500, y, down);
        // Releasing and idling 1 s lets the pager settle on page 3 and the dots follow.
        idle(1000);

        assertEquals(3, pager.getCurrentItem());
        assertTrue(selected((ImageView) dots.getChildAt(3)));
        assertTrue(!selected((ImageView) dots.getChildAt(2)));
    }

    private View pageRoot(ViewPager pager, int page) {
        // Pager fragments are found by the tag the support FragmentPagerAdapter gives them, so the
        // page's fragment must already exist.
        return hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page)
                .getView().findViewById(R.id.root_container);
    }

    @Test
    public void carouselPageOpensItsStickerCategory() {
        ViewPager pager = hub.findViewById(R.id.viewpager);
        View image = hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2")
                .getView().findViewById(R.id.pagerImg);
        Intent detail = null;
        // Up to 200 taps, each followed by 1 s of looper time and a 50 ms sleep; the first tap
        // that starts an activity ends the loop.
        for (int i = 0; i < 200 && detail == null; i++) { // taps before the master JSON has come only toast
            image.performClick();
            detail = shadowOf(hub).getNextStartedActivity();
            idle(1000);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNotNull(detail);
        assertEquals(DetailedStickerAdsActivity.class.getName(), detail.getComponent().getClassName());
        // Page 2 carries category 30 with lock type 2, four stickers and that category's banner on
        // the stub server.
        assertEquals(30, detail.getIntExtra(AdvertiseUtils.KEY_STICKER_CAT_ID, 0));
        assertEquals(2, detail.getIntExtra(AdvertiseUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, 0));
        assertEquals(4, detail.getIntExtra(AdvertiseUtils.KEY_STICKER_COUNT, 0));
        assertEquals(LocalServer.url("stickers/images/banner_30.png"), detail.getStringExtra(AdvertiseUtils.KEY_STICKER_BANNER_URI));
    }

    @Test
    public void nativeAdSlotStaysEmptyWhenNeitherNetworkFills() {
        idle(1000);
        LinearLayout slot = hub.findViewById(R.id.nativeAdContainer);
        // After 1 s the container is visible but has no children, so no ad view was added to it.
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void dailyReminderPostsTheNextOfFourNotificationsThatOpenTheHub() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // setUp scheduled a repeating wake-up alarm with a daily interval. Its first trigger, read
        // in the default time zone, is at 09:00.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // Five rounds against four distinct messages: the fifth repeats the first.
        String[] titles = {"Try new templates!", "New stickers!", "New templates!", "Beautiful stickers!", "Try new templates!"};
        String[] subtitles = {"Get the best look..", "Start applying..", "Have a look..", "Try now..", "Get the best look.."};
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < titles.length; i++) {
            // as the alarm fires: the scheduled broadcast, with the alarm count AlarmManager adds
            Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent()).putExtra(Intent.EXTRA_ALARM_COUNT, 1);
            assertEquals(NotificationAlarmReceiver.class.getName(), fired.getComponent().getClassName());
            // Calling onReceive on a new receiver runs it synchronously, without the broadcast
            // queue.
            new NotificationAlarmReceiver().onReceive(app, fired);
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            // The custom RemoteViews layout is inflated so its two text views can be read.
            View content = posted.contentView.apply(app, new FrameLayout(app));
            assertEquals(titles[i], ((TextView) content.findViewById(R.id.textView2)).getText().toString());
            assertEquals(subtitles[i], ((TextView) content.findViewById(R.id.textView3)).getText().toString());
            assertEquals(LaunchActivityNew1.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // After five posts the stored count is 1, which shows the counter wraps after four.
        assertEquals(1, app.getSharedPreferences("notification_count", 0).getInt("notification_count", -1));
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void promotionLoopRunsOnceLeavesAReusedRowAndEndsWithTheHub() {
        RecyclerView list = hub.findViewById(R.id.recycler_view_stickers);
        CustomAdapter ads = (CustomAdapter) list.getAdapter();
        CustomAdapter.MyViewHolder row = (CustomAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(2);
        idle(3000);
        // Rebinding position 2 after 3 s restarts the loop. 4 s later, 7 s have passed since the
        // first bind, past the 6 s switch seen in the store test, yet the tile still shows the
        // first app. So only the restarted loop is running.
        ads.onBindViewHolder(row, 2); // bound again: the loop starts over, not a second one
        idle(4000);
        assertEquals("Cooking Fest", text(row, R.id.advertise_textView));
        // Rebinding the same holder to position 0 must stop the loop: 6 s later it still shows the
        // first tile's texts.
        ads.onBindViewHolder(row, 0); // the holder reused for the first tile
        idle(6000);
        assertEquals("", text(row, R.id.ad_textView));
        assertEquals("More Apps", text(row, R.id.advertise_textView));
        ads.onBindViewHolder(row, 2);
        idle(10);
        hub.finish();
        // The hub is finished shortly after a rebind to position 2, and 12 s later the tile still
        // shows the first app, so finishing stops the loop.
        idle(12000);
        assertEquals("Cooking Fest", text(row, R.id.advertise_textView));
    }

    @Test
    public void carouselPageWhoseCategoryIsNotServedOpensNothing() throws Exception {
        byte[] master = "{\"categories\":[{\"cat_id\":1},{\"cat_id\":2},{\"cat_id\":3},{\"cat_id\":4},{\"cat_id\":25}]}".getBytes();
        // Port 0 lets the system pick a free port, which is read back for the base URL. Every path
        // gets the same master list, which lacks category 30.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, master.length);
            exchange.getResponseBody().write(master);
            exchange.close();
        });
        server.start();
        ApiClient.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A new hub is built so it loads the master list from this server instead of the stub.
        hub = Robolectric.buildActivity(LaunchActivityNew1.class).setup().get();
        ViewPager pager = hub.findViewById(R.id.viewpager);
        View image = hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2")
                .getView().findViewById(R.id.pagerImg); // category 30, not in the list
        // The first tap always runs. Later taps repeat only while the previous one toasted, so the
        // loop ends at the first tap made after the list arrived.
        for (int i = 0; i < 200 && (i == 0 || ShadowToast.shownToastCount() > 0); i++) { // toasts until the list has come
            ShadowToast.reset();
            image.performClick();
            idle(1000);
            Thread.sleep(50);
        }
        server.stop(0);
        // The last tap produced no toast and started nothing, because category 30 is not in the
        // list.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
