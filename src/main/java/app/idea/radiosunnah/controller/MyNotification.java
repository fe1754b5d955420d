/*
 * Shows an ongoing notification carrying the station name that reopens RDI2 when tapped.
 * createNotification must run first, because it sets the manager and builder that progressUpdate
 * and completed reuse. All three calls use one ID, so each call replaces or cancels that single
 * notification.
 */
package app.idea.radiosunnah.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import app.idea.radiosunnah.R;
import app.idea.radiosunnah.activity.RDI2;

public class MyNotification {

    private NotificationManager mNotificationManager;

    private NotificationCompat.Builder mNotification;

    private int NOTIFICATION_ID = 1;

    private Context mContext;

    private int icon = R.drawable.launcher_icon;

    private CharSequence tickerText = "Radio Sunnah";

    public MyNotification(Context context){
        this.mContext = context;
    }

    public void createNotification(String radioname){
        // Get a reference to the NotificationManager
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ongoing and not auto-cancelled, so neither a swipe nor a tap dismisses it; completed()
        // is what removes it.
        mNotification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(icon)
                .setContentTitle(tickerText)
                .setContentText(radioname)
                .setTicker(radioname)
                .setOngoing(true)
                .setAutoCancel(false);

        Intent notificationIntent = new Intent(mContext, RDI2.class);
        // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP reuses RDI2 if it is
        // already on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        mNotification.setContentIntent(mContentIntent);

        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(NOTIFICATION_ID, mNotification.build());
    }

    public void progressUpdate(Integer percentageComplete) {
        // Update progress
        CharSequence title = percentageComplete +"% complete";
        // With a maximum of 100, a value of 40 fills the bar to 40% and the text reads "40%
        // complete".
        mNotification.setContentText(title).setProgress(100, percentageComplete, false);
        mNotificationManager.notify(NOTIFICATION_ID,mNotification.build());
    }

    public void completed() {
        // Removes the progress bar and the notification
        mNotification.setContentText("Proses selesai").setProgress(0,0,false);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
