package com.tormedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.tormedex.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README): does the host's part (TestSupport.prepare), launches LogoActivity with the launcher intent,
 * a VIEW intent for -Dstart.uri=..., or the activity -Dstart.activity=<class> names, then follows each activity
 * the app starts, as Android would, printing each screen's name and visible texts and saving it as a PNG under
 * the build directory's screens/. Run only by the start command: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * The screens directory can be overridden with -Dstart.screens.
     */
    private final File dir = new File(System.getProperty("start.screens", "target/screens"));
    /**
     * Numbers the PNGs in order across all runs, for example 01-LogoActivity.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestSupport.prepare();
        String activity = System.getProperty("start.activity");
        String uri = System.getProperty("start.uri");
        Intent first;
        // -Dstart.activity takes precedence over -Dstart.uri.
        if (activity != null && !activity.isEmpty()) {
            first = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        } else if (uri != null && !uri.isEmpty()) {
            first = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The VIEW action and its data are kept, but the Intent goes to LogoActivity.
            first.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        } else {
            first = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            first.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
        }
        // The user starts the app twice: the first run (with the guide) and a second one, as from the launcher.
        for (int run = 1; run <= Integer.getInteger("start.runs", 2); run++) {
            System.out.println("==== run " + run + ": " + first);
            // A copy, so each run starts from the same Intent.
            follow(new Intent(first));
        }
    }

    private void follow(Intent intent) throws Exception {
        dir.mkdirs();
        long wait = Long.getLong("start.wait", 4000);
        java.util.List<Activity> opened = new java.util.ArrayList<>();
        ActivityController<? extends Activity> current = null;
        // At most 10 screens per run. The run ends when no activity is started within the wait.
        for (int step = 0; intent != null && step < 10; step++) {
            // The previous screen is paused and stopped before the next one is built, as when one
            // activity covers another. A finishing screen is left as it is.
            if (current != null && !current.get().isFinishing()) {
                current.pause().stop();
            }
            current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            opened.add(current.get());
            // Lets background work and delayed posts run before the screen is read.
            TestSupport.idle(wait);
            show(current.get());
            Intent[] next = new Intent[1];
            // The array carries the Intent out of the lambda. It stays null on timeout, which ends
            // the loop.
            TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted()) != null, wait);
            intent = next[0];
        }
        for (Activity activity : opened) {
            activity.finish(); // the user leaves the app before starting it again
        }
    }

    private void show(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   " + String.join(" | ", TestSupport.texts(activity)));
        save(activity.getWindow().getDecorView(), name);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing are printed and saved.
            if (dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                System.out.println("   dialog: " + String.join(" | ", TestSupport.texts(decor)));
                save(decor, name + "-dialog");
            }
        }
    }

    private void save(View view, String name) throws IOException {
        // A view that was never laid out has no size, and createBitmap rejects a width or height
        // of 0.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The two-digit prefix keeps name order equal to shot order up to 99 shots.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
