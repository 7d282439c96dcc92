/*
 * Tests the rewarded video screen with the MobileAds values set in AppTest. A finished video pays,
 * stores the next due time and schedules an alarm for AlarmReceiver, and that receiver's broadcast
 * posts a notification leading to the start screen. Other tests cover a reward under 100, the
 * failed-load count that unlocks a banner reward, and the start screen's refusal until the due
 * time.
 */
package wellanex.github.io.bittactoe;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import wellanex.github.io.bittactoe.helpers.alarm.AlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RewardVideoActivityTest extends AppTest {

    private RewardVideoActivity watch() {
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void aWatchedVideoPaysAndSetsTheReminder() throws Exception {
        join();
        RewardVideoActivity activity = watch();
        assertEquals("Congratulations! You have received 250 satoshi.", snackbarText(activity));
        idleFor(4);

        assertEquals(250, balance());
        long due = Long.parseLong(read("last_ad_watched"));
        // The stored due time must be about 300000 ms (five minutes) ahead, within 10 seconds, and
        // the alarm must fire at exactly that time.
        assertTrue(Math.abs(due - System.currentTimeMillis() - 300000) < 10000);
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // By the time the screen has been finishing for over a minute, its snackbar view is gone.
        idleFor(61);
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void aRewardUnder100PaysNothing() throws Exception {
        join();
        // A reward of 99 credits nothing. last_ad_watched keeps the text "null", so the start
        // screen still allows a video.
        MobileAds.rewardAmount = 99;
        RewardVideoActivity activity = watch();

        assertEquals("There was some error while collecting reward for you! Please try again later.", snackbarText(activity));
        idleFor(4);
        assertEquals(0, balance());
        assertEquals("null", read("last_ad_watched"));
    }

    @Test
    public void failedLoadsCountUpAndAtSixABannerTapPays() throws Exception {
        join();
        // With load error 3, each opening adds 2 to error_count: 2 after one opening and 6 after
        // three. No dialog shows at 4. At 6 the error dialog appears, the banner tap pays 250 and
        // resets the count to "0", and a later native ad tap adds nothing.
        MobileAds.fullScreenLoadError = 3;
        watch();
        assertEquals("2", read("error_count"));
        watch();
        assertNull(dialog());
        RewardVideoActivity activity = watch();
        assertEquals("6", read("error_count"));
        assertTrue(message().startsWith("There was an error while loading reward for you."));

        activity.findViewById(R.id.banner_ad_view_rv).performClick();
        idle();
        assertEquals("Congratulations! You have received 250 satoshi.", snackbarText(activity));
        assertEquals(250, balance());
        assertEquals("0", read("error_count"));
        activity.findViewById(R.id.native_ad_view_rv).performClick();
        idle();
        assertEquals(250, balance());
    }

    @Test
    public void theReminderOpensTheStartScreen() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        idle();

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(23938189);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can hold a stack of intents; the last one must target StartActivity.
        assertEquals(StartActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void theStartScreenRefusesAVideoUntilItIsDue() throws Exception {
        join();
        ContentValues contentValues = new ContentValues();
        // A due time 150000 ms ahead shows a wait of 2:30 minus the time the test takes and starts
        // nothing. Resetting the due time to now lets the same button open the video screen.
        contentValues.put("last_ad_watched", String.valueOf(System.currentTimeMillis() + 150000));
        write(contentValues);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        start.findViewById(R.id.make_satoshi_btn).performClick();
        idle();

        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(snackbarText(start).matches("You can make more satoshi in 2:[0-3]\\d\\."));
        contentValues.put("last_ad_watched", String.valueOf(System.currentTimeMillis()));
        write(contentValues);
        start.findViewById(R.id.make_satoshi_btn).performClick();
        assertEquals(RewardVideoActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
