package wellanex.github.io.bittactoe;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.util.Calendar;

import wellanex.github.io.bittactoe.helpers.webservices.WebServicesChecker;

public class AboutAppActivity extends BaseActivityClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        TextView versionCodeTV = (TextView)findViewById(R.id.versionCodeTV);
        versionCodeTV.setText("1.1.0");

        TextView copyright=(TextView)findViewById(R.id.copyright);
        copyright.setText(String.format(getString(R.string.copyright),String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        WebServicesChecker checker = new WebServicesChecker();
        // The contact path and app query are appended to the website name, and the result fills
        // the HTML contact_text template.
        String link = String.format(getString(R.string.contact_text),checker.getWEBSITE_NAME()+ "/contact?app=btt");
        TextView contact_link_tv = (TextView)findViewById(R.id.contact_link_tv);
        // The flag-taking fromHtml overload exists only from API 24 (N), so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            contact_link_tv.setText(Html.fromHtml(link,Html.FROM_HTML_MODE_LEGACY));
        else
            contact_link_tv.setText(Html.fromHtml(link));
        // Without LinkMovementMethod the anchor is drawn as a link but does not respond to taps.
        contact_link_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
