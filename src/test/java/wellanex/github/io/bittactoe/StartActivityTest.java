package wellanex.github.io.bittactoe;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTest {

    @Test
    public void checksTheServiceOnStart() throws Exception {
        // With the service up, launch leaves no dialog; once service.stop() runs, a second launch
        // can't reach it and must show the connection message.
        join();
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        assertNull(dialog());

        service.stop();
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        assertEquals("We are facing some issue to connect with our service. Please try again.", message());
    }

    @Test
    public void joinsByEmailAndShowsTheMenu() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_menu).getVisibility());
        answer(EMAIL, DialogInterface.BUTTON_POSITIVE);

        assertEquals(EMAIL, read("user_name"));
        assertEquals("YES", read("user_created"));
        assertEquals("1", read("uaid"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_menu).getVisibility());
        // getNextStartedActivity takes the intent off Robolectric's queue, so each assert sees
        // only the activity started by the click just before it.
        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.account_btn).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.about_btn).performClick();
        assertEquals(AboutAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyEmailGetsTheServiceAnswer() {
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        answer("", DialogInterface.BUTTON_POSITIVE);

        assertEquals("We did not receive your email. Please try again!", message());
        assertEquals("null", read("user_name"));
    }
}
