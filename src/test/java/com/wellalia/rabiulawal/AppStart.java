/*
 * Follows the app's own chain of screens from SplashActivity, building each started intent as the
 * next activity, then reports and draws the screen that is current once starts stop. start() runs
 * the loop, prints the title and texts, and writes the image. collect() walks the final view tree,
 * plus the latest dialog if it is still showing. The qualifiers fix the screen at 360x640 dp at
 * xhdpi (720x1280 px). NATIVE graphics mode makes the Canvas draw real pixels.
 */
package com.wellalia.rabiulawal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the host's part only. AppTest starts the stand-in server; Robolectric creates
 * MyApplication and SplashActivity; each activity the app starts is created in turn until no new one
 * comes for 3 s; then the screen's title and shown texts are printed and it is saved to target/start.png.
 * Not a *Test class, so only `mvn -q test -Dtest=AppStart` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two clocks: end caps the whole loop at 60 s, and quietSince resets on each new screen,
        // so the loop ends after 3 s of wall time with no new start.
        long end = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000 && System.currentTimeMillis() < end) {
            // Each pass advances the looper clock 100 ms and also sleeps 50 ms of real time, so
            // work on other threads gets wall time too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Takes at most one intent per pass, so queued starts are followed one pass at a time.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("[start] " + screen.getClass().getSimpleName() + " -> " + type.getSimpleName());
                // The previous screen is not finished; the newly built one becomes the one
                // reported.
                screen = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
        }

        // The support action bar's title is used when there is one, and the window title
        // otherwise.
        CharSequence title = screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("  -- dialog --\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("[start] screen: " + screen.getClass().getSimpleName() + "\n[start] title: " + title + "\n[start] texts:\n" + texts);

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the qualifiers above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] saved target/start.png");
    }

    /** The texts of the shown text views (an empty field gives its hint in brackets), in tree order. */
    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped along with its whole subtree; only the view's own
        // visibility is checked.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text views with empty text print nothing, except an EditText with a hint, which
            // prints the hint in brackets.
            if (text.getText().length() > 0) texts.append("  ").append(text.getText()).append('\n');
            else if (view instanceof EditText && text.getHint() != null) texts.append("  [").append(text.getHint()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
