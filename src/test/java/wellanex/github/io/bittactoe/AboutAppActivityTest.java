package wellanex.github.io.bittactoe;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class AboutAppActivityTest extends AppTest {

    @Test
    public void showsVersionYearAndContactLink() {
        AboutAppActivity activity = Robolectric.buildActivity(AboutAppActivity.class).setup().get();

        assertEquals("1.1.0", ((TextView) activity.findViewById(R.id.versionCodeTV)).getText().toString());
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.copyright)).getText().toString());
        // The cast fails unless the view's text holds spans, and index 0 throws if no URL span
        // exists.
        Spanned contact = (Spanned) ((TextView) activity.findViewById(R.id.contact_link_tv)).getText();
        assertEquals(root + "/contact?app=btt", contact.getSpans(0, contact.length(), URLSpan.class)[0].getURL());
    }
}
