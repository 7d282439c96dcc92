/*
 * Posts a reminder notification whenever the receiver gets a broadcast, ignoring the intent's
 * contents. The notification uses the app icon, the default notification sound, a vibration
 * pattern and a blinking light. Tapping it opens StartActivity through a task stack, so back
 * navigation follows the activity's declared parents. Because notify gets a fixed id, a later
 * broadcast replaces a notification still on screen rather than adding a second one.
 */
package wellanex.github.io.bittactoe.helpers.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v7.app.NotificationCompat;

import wellanex.github.io.bittactoe.R;
import wellanex.github.io.bittactoe.StartActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        // The builder returns itself from each setter, so the whole chain configures one
        // notification; auto-cancel removes it once the user taps it.
        NotificationCompat.Builder mBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("BitTacToe")
                        .setContentText("Hey! You can make more satoshi now.")
                        .setAutoCancel(true);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Android reads this as wait 200 ms, vibrate 500 ms, repeated three times, with no repeat
        // after the last pulse.
        long[] pattern = {200, 500, 200, 500, 200, 500};
        mBuilder.setVibrate(pattern);
        // Each light cycle is on for 2000 ms and then off for 500 ms.
        mBuilder.setLights(Color.GREEN, 2000, 500);
        Intent resultIntent = new Intent(context, StartActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(StartActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent for request code 0 and
        // replaces its extras with the new ones.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(23938189, mBuilder.build());
    }
}
