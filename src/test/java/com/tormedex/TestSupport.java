package com.tormedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.net.ServerUrls;
import com.tormedex.server.BookServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the host gives the app before it runs (the server stand-in at 127.0.0.1 and the app's server setting
 * pointed at it, mounted storage, one made-up signing certificate that matches none of the app's hashes), and
 * the steps Android takes between screens: idling the main looper and starting the activity an Intent names.
 */
public final class TestSupport {
    /**
     * One server for the whole JVM, shared by every test.
     */
    private static BookServer server;

    private TestSupport() {
    }

    /**
     * synchronized, so concurrent first calls start only one server. Port 0 lets the system pick a
     * free port.
     */
    public static synchronized BookServer server() {
        try {
            if (server == null) {
                server = BookServer.start(0);
            }
        } catch (java.io.IOException e) {
            // The IOException is wrapped so callers need not declare it.
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Call first in each test (in @Before): the host's part, before any activity starts. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: no shelf of an earlier test is left for its late shelf sync to refresh.
        HomeShelfFragment.mInstance = null;
        // Points the app at the local server on every call, which also undoes an address a test
        // changed.
        ServerUrls.setServerIp(app, "127.0.0.1:" + server().port());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces the package's signatures before any activity reads them.
        info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
        return app;
    }

    /** Runs the main looper, with its delayed tasks, for about ms while background work goes on. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass runs the looper tasks due within 50 ms of looper time, then sleeps so
            // other threads can progress. At least one pass runs, even for 0 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked first, so one that already holds returns true without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        return true;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the caller's loop still goes on.
            Thread.currentThread().interrupt();
        }
    }

    /** Creates, starts and resumes the activity the Intent names, as Android does on startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // An unchecked cast. If the named class is not a T, the caller gets a
            // ClassCastException.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next Intent any activity or service started for an activity, or null. */
    public static Intent nextStarted() {
        // Each started Intent is taken from the queue, so it is returned only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity and launches it, as Android would. */
    public static <T extends Activity> T follow(long timeoutMs) {
        Intent[] next = new Intent[1];
        // The array lets the lambda hand out the Intent it found.
        if (!waitUntil(() -> (next[0] = nextStarted()) != null, timeoutMs)) {
            throw new AssertionError("no activity was started");
        }
        return launch(next[0]);
    }

    /** The texts of the shown TextViews (buttons included) below the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips hidden subtrees, both INVISIBLE and GONE.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels count. Empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static boolean shows(Activity activity, String text) {
        // A substring match. The newline join keeps a match from spanning two views unless one of
        // the texts itself holds a newline.
        return String.join("\n", texts(activity)).contains(text);
    }
}
