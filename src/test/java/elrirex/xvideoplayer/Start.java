/*
 * Drives the app the way a device would, from one test method that keeps its own back stack of
 * activity controllers. start() fills the media index, launches the launcher intent, and calls
 * follow() after setup and after each tap. follow() runs the main looper and copies the top
 * activity's starts and finishes onto the stack until a live activity is on top. show() then
 * prints that screen's visible texts through printTexts() and saves its picture. All three share
 * the stack, and every controller pushed onto it has already been set up.
 */
package elrirex.xvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import device.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app on Robolectric, its host, and does the device's part: indexes the videos of
 * -Dvideos=DIR, launches MainActivity as the launcher does, starts each activity that the current
 * one starts, performs the taps of -Dtaps (a view's id name, NAME:N for item N of a list, back for
 * the back key), and prints each screen's texts and writes its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w820dp-h480dp")
public class Start {
    /**
     * The emulated task, newest first: push adds the activity just started, and peek gives the one
     * that receives taps.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Counts the pictures written, so each file name takes the next number across the whole run:
     * screen-1-..., screen-2-...
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context device = RuntimeEnvironment.getApplication();
        // Without -Dvideos, the current working directory is the one indexed.
        MediaStoreProvider.scan(device.getContentResolver(), new File(System.getProperty("videos", ".")));
        // Gives the system screen brightness setting a value, 128 on its 0 to 255 scale, before
        // any activity starts.
        Settings.System.putInt(device.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The intent comes from the package's launcher entry, so the first activity gets the same
        // intent a home screen would send it.
        Intent main = device.getPackageManager().getLaunchIntentForPackage(device.getPackageName());
        stack.push(Robolectric.buildActivity(MainActivity.class, main).setup());
        follow();
        // An unset or empty -Dtaps splits into one empty string, which the check below skips. Taps
        // that come after the app has left the screen are skipped too.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty() || stack.isEmpty()) {
                continue;
            }
            Activity activity = stack.peek().get();
            System.out.println("-- tap " + tap);
            if (tap.equals("back")) {
                // Both halves of the key are sent because the framework starts tracking back on
                // key down and acts on it at key up.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                String[] parts = tap.split(":");
                // The part before any colon is looked up as an id resource name in the app's
                // package.
                View view = activity.findViewById(activity.getResources()
                        .getIdentifier(parts[0], "id", activity.getPackageName()));
                if (parts.length == 1) {
                    view.performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) view;
                    int item = Integer.parseInt(parts[1]);
                    // getChildAt counts only the rows on screen, hence the offset. For item 3 with
                    // row 1 at the top, child 2 is passed. A row off screen gives a null view,
                    // which performItemClick accepts, as the tests' own null views show.
                    list.performItemClick(list.getChildAt(item - list.getFirstVisiblePosition()), item,
                            list.getItemIdAtPosition(item));
                }
            }
            // A tap may start or finish activities, so the stack is brought up to date before the
            // next tap.
            follow();
        }
    }

    /** Runs the main looper, then starts what the top activity started and drops what finished. */
    private void follow() throws Exception {
        // Each pass handles one event of the top activity. The loop ends either by returning on a
        // settled screen or by emptying the stack.
        while (!stack.isEmpty()) {
            // Runs the messages due now, so that starts and finishes queued by setup or by the
            // last tap are visible below.
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek().get();
            // getNextStartedActivity removes the intent it returns, so each start is handled
            // exactly once.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                boolean clearTop = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                // With CLEAR_TOP and an instance of the target class already on the stack, each
                // controller above that instance is closed, then the instance itself. Example: the
                // player's back starts VideoActivity with CLEAR_TOP over [Videoview,
                // VideoActivity, MainActivity]. Both the player and the old list are closed, and a
                // new list is set up above the finished MainActivity.
                if (clearTop && stack.stream().anyMatch(c -> type.isInstance(c.get()))) {
                    while (!type.isInstance(stack.peek().get())) {
                        close(stack.pop());
                    }
                    close(stack.pop());
                } else if (!top.isFinishing()) {
                    stack.peek().pause().stop();
                }
                stack.push(Robolectric.buildActivity(type, next).setup());
            } else if (top.isFinishing()) {
                close(stack.pop());
                if (!stack.isEmpty()) {
                    // The activity that is now uncovered comes back to the front, as it would once
                    // the activity covering it finishes.
                    stack.peek().restart().resume();
                }
            } else {
                show(top);
                return;
            }
        }
        // Reached after every activity has finished, for example after back on the list, which
        // pops the list and then the finished MainActivity beneath it.
        System.out.println("== the app has left the screen");
    }

    private static void close(ActivityController<? extends Activity> controller) {
        // Skips controllers whose activity is already destroyed, so no activity is taken through
        // its end twice.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The picture takes the decor view's laid-out size, which is that of the configured
        // screen.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The name carries the running count and the activity's class name. target/ must already
        // exist, because FileOutputStream does not create directories.
        File file = new File("target/screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the result.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of the texts below it are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print in depth-first order of the view tree, and empty text views are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
