/*
 * Posts a reminder notification each time its broadcast arrives, rotating through a fixed set of
 * title and subtitle pairs. onReceive rebuilds two parallel lists and reads the next index from
 * the notification_count shared preference. It passes that pair to notification(), then stores the
 * following index, wrapping to zero after the last pair. notification() shows the pair in a custom
 * RemoteViews layout, and tapping it opens LaunchActivityNew1.
 */
package com.evnonex.newlaunchscreen.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.eraser.android.R;
import com.evnonex.newlaunchscreen.activity.LaunchActivityNew1;

import java.util.ArrayList;
import java.util.List;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    Context context;
    private Bitmap icon;
    private NotificationCompat.Builder notificationBuilder;
    public static final int NOTIFICATION_ID = 1;
    public NotificationManager manager;
    private String notificationText ;
    private String notificationTitle ;


    private int currentNotificationID = 0;

    private int combinedNotificationCounter;
    private NotificationManager notificationManager;


    /**
     * Parallel lists filled on each broadcast; entry i of one pairs with entry i of the other.
     */
    List<String> contentTitles;
    List<String> contentSubTitles;
    /**
     * Used as the notification id and incremented after each post; it starts at 0 for each new
     * receiver instance.
     */
    int notificationCount;

    public void notification(Context context, String title , String subTitle) {



        icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);


        // Prepare intent which is triggered if the
        // notification is selected
        Intent notificationIntent = new Intent(context, LaunchActivityNew1.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
        // replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        // Build notification
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                com.evnonex.bgeraser.R.layout._notification);
        remoteViews.setTextViewText(com.evnonex.bgeraser.R.id.textView2, title);
        remoteViews.setTextViewText(com.evnonex.bgeraser.R.id.textView3, subTitle);


        // setContent supplies the custom view that holds the title and subtitle; auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("Content Title")
                .setContentText("Content Text")
                .setContent(remoteViews)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(contentIntent);

        // To display notification
        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each post from the same instance gets a new id, so notifications stack rather than
        // replace one another.
        nManager.notify(notificationCount++,  noti.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // initialize contentTitles and contentSubTitles
            contentTitles = new ArrayList<>();
            contentSubTitles = new ArrayList<>();

            // The lists are rebuilt from scratch on each broadcast, so the stored index is the
            // only state carried between alarms.
            prepareContentTitles();
            prepareContentSubTitles();

            // get current notification count
            SharedPreferences mPrefs = context.getSharedPreferences("notification_count", Context.MODE_PRIVATE);
            // Index of the pair to show; it defaults to 0 when nothing has been stored yet.
            int id = mPrefs.getInt("notification_count", 0);

            // assign context to the class wide context
            this.context = context;

            // read the message number from the intent
            intent.getExtras().getInt("value1");

            // A stored index past the end of the list throws into the catch, and the index is not
            // advanced.
            notification(context , contentTitles.get(id) , contentSubTitles.get(id));

            //update count
            SharedPreferences.Editor editor;

            // Advance with wrap-around: with four pairs, a stored 3 shows the last pair and saves
            // 0, while a stored 1 saves 2.
            if(id == contentTitles.size()-1) {
                editor = mPrefs.edit();
                editor.putInt("notification_count", 0);
            }

            else {
                editor = mPrefs.edit();
                editor.putInt("notification_count", id + 1);
            }

            // commit writes synchronously, so the next alarm reads the advanced index.
            editor.commit();    // saves data

        } catch (Exception e) {
            // Any failure shows a toast instead of ending the receiver with an exception, and the
            // stored index stays unchanged.
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
        

    /**
     * Order must match prepareContentTitles, because both lists are read with the same index.
     */
    public void prepareContentSubTitles(){
        contentSubTitles.add("Get the best look..");
        contentSubTitles.add("Start applying..");
        contentSubTitles.add("Have a look..");
        contentSubTitles.add("Try now..");

    }

    public void prepareContentTitles(){
        contentTitles.add("Try new templates!");
        contentTitles.add("New stickers!");
        contentTitles.add("New templates!");
        contentTitles.add("Beautiful stickers!");
    }


}
