package wellanex.github.io.bittactoe;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import webservice.GameWebService;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the web-service stand-in, points the app at it, launches
 * StartActivity and writes what its screen shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameWebService service = new GameWebService();
        // Port 0 lets the system choose the port, so the property must be set from the returned
        // root before the activity is built and reads it.
        String root = service.start(0);
        System.setProperty("webservice.root", root);
        System.out.println("Web service stand-in at " + root);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Fifty rounds of a 100 ms sleep and an idle give the requests about 5 seconds: the sleep
        // lets replies arrive, and idle runs the callbacks they post to the main looper. A reply
        // that comes later won't be in the picture.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }

        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        draw(activity.getWindow().getDecorView(), canvas, 480, 800);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is drawn. 0x99000000 is black at alpha 153 of 255
        // (about 60%) over the whole screen. The translate and clip then place the dialog's
        // 440x300 box at x 20 to 460 and y 250 to 550, centred across the 480 width.
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(0x99000000);
            canvas.translate(20, 250);
            View window = dialog.getWindow().getDecorView();
            canvas.clipRect(0, 0, 440, 300);
            draw(window, canvas, 440, 300);
        }
        File picture = new File("target/start-screen.png");
        // FileOutputStream throws if the target folder is missing. Try-with-resources closes the
        // stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen written to " + picture.getAbsolutePath());
        service.stop();
    }

    /**
     * Nothing attaches these views to a real window, so they must be measured and laid out by hand
     * before drawing, or they have zero size and draw nothing. Width is exact, while AT_MOST lets
     * shorter content keep its own height.
     */
    private static void draw(View view, Canvas canvas, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
