/*
 * A single Handler carries a self-reposting tick: advertise clears whatever that handler has
 * pending, records the target ImageView and queues the first tick. stop removes the pending ticks
 * only when given that same view. The sticker key constants hold the same values as those in
 * MainAppUtils.
 */
package com.evnonex.newlaunchscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.bgeraser.R;

/**
 * Cross-fades the banner drawables into an ImageView in a loop and updates a caption. One loop
 * runs at a time; it ends when the screen closes or stop is called for its ImageView.
 */
public class AdvertiseUtils {

    private Context context;
    private Animation animation;
    public static double BANNER_ASPECT_RATIO = 0.488;

    public static String KEY_STICKER_CAT_ID = "cat_id_sticker";
    public static String KEY_STICKER_BANNER_URI = "sticker_banner_uri";
    public static String KEY_STICKER_COUNT = "sticker_count";
    public static String KEY_STICKER_CATEGORY_LOCK_TYPE = "cat_lock_type";

    Activity activity;
    /**
     * Built without a Looper argument, so it posts to the thread that constructs this object;
     * every loop shares it, which lets advertise and stop cancel them.
     */
    private final Handler handler = new Handler();
    private ImageView animated;


    public AdvertiseUtils(Context context,Activity activity){
        this.context = context;
        this.activity= activity;
    }

    /**
     * Frames of the fade cycle; the counters below step through it and wrap at its length.
     */
    int bannerImages[] =
            {
                    R.drawable.picstun1,
                    R.drawable.cookingfest1
            };

    public String advertise(ImageView imageView, TextView textView){
        // Drops any loop left running by an earlier call before the new one starts.
        handler.removeCallbacksAndMessages(null);
        animated = imageView;
        animation = AnimationUtils.loadAnimation(context,R.anim.scale);
        animation.setRepeatCount(Animation.INFINITE);

        // One-element arrays so the anonymous runnable can change them; count is the outgoing
        // frame and count2 the incoming one, one step ahead.
        final int count[] = {0};
        final int count2[] = {1};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Run on the UI thread because it replaces the view's background and the caption.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returning without reposting ends the loop once the activity is closing
                        // or being recreated.
                        if (activity.isFinishing() || activity.isChangingConfigurations())
                            return;
                        TransitionDrawable transitionDrawable =  new TransitionDrawable(
                                new Drawable[]{
                                        context.getResources().getDrawable(bannerImages[count[0]]),
                                        context.getResources().getDrawable(bannerImages[count2[0]])});
                        transitionDrawable.setCrossFadeEnabled(true);
                        imageView.setBackgroundDrawable(transitionDrawable);
                        // The 2000 ms fade sits inside the 6000 ms gap between ticks, so each
                        // frame then holds still for the rest of the gap.
                        transitionDrawable.startTransition(2000);

                        count[0]++;
                        count2[0]++;
                        // Wrap both counters and caption the frame just shown: with two images,
                        // the first tick fades picstun1 into cookingfest1, count2 reaches 2 and
                        // the caption becomes Cooking Fest; the next tick fades back, count
                        // reaches 2 and it becomes PicStun.
                        if(count2[0] == bannerImages.length) {
                            textView.setText("Cooking Fest");
                            count2[0] = 0;
                        }
                        if(count[0] == bannerImages.length) {
                            textView.setText("PicStun");
                            count[0] = 0;
                        }

                        // Reposts itself every 6000 ms until the screen closes.
                        handler.postDelayed(this, 6000);
                    }
                });
            }
        },0);
        // The first tick is queued through the handler, so a call made on that handler's thread
        // returns the caption from before any tick changes it.
        return (String)textView.getText();
    }

    /** Ends the loop if it runs in imageView, so that view is left to show another row. */
    public void stop(ImageView imageView) {
        // Identity check: only the view last passed to advertise stops the loop.
        if (imageView == animated)
            handler.removeCallbacksAndMessages(null);
    }
}
