package ua.com.valvilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import stub.ApiServer;

/**
 * The start command: runs the app as its host does, under Robolectric with the API stand-in on this
 * machine, launches the manifest's launcher activity, shows the screen as text and takes commands:
 * show, tap TEXT|ID, type ID TEXT, drawer, back, shot FILE.png, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public static void main(String[] args) {
        // Robolectric stands in for the device: Retrofit then answers on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start();
        System.setProperty("valvilix.api.url", server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ua.com.valvilix");
        open(launcher);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!screens.isEmpty()) {
            show();
            System.out.print("> ");
            if ((line = in.readLine()) == null || line.trim().equals("quit")) {
                break;
            }
            String[] words = line.trim().split(" ", 3);
            Activity top = screens.peek().get();
            switch (words[0]) {
                case "tap":
                    View view = find(top.getWindow().getDecorView(), line.trim().substring(4));
                    if (view == null) {
                        System.out.println("no such view");
                    } else {
                        view.performClick();
                    }
                    break;
                case "type":
                    ((EditText) find(top.getWindow().getDecorView(), words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "drawer":
                    ((DrawerLayout) find(top.getWindow().getDecorView(), "drawer_layout")).openDrawer(GravityCompat.START, false);
                    break;
                case "back":
                    top.onBackPressed();
                    break;
                case "shot":
                    View root = top.getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(words[1])) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                case "show":
                    break;
                default:
                    System.out.println("commands: show, tap TEXT|ID, type ID TEXT, drawer, back, shot FILE.png, quit");
            }
            settle();
        }
        server.stop();
    }

    private void open(Intent intent) throws Exception {
        ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).stream().findFirst().orElse(null);
        String name = info != null ? info.activityInfo.name : intent.getComponent().getClassName();
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    /** Lets the answers arrive, then follows a started screen or drops a finished one. */
    private void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(40);
        }
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
            }
        }
        Intent next = screens.isEmpty() ? null : shadowOf(screens.peek().get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals("ua.com.valvilix")) {
            open(next);
        } else if (next != null) {
            System.out.println("started outside the app: " + next);
        }
    }

    private static View find(View view, String key) {
        if (!onScreen(view)) {
            return null;
        }
        if (key.equals(idName(view)) || view instanceof TextView
                && key.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return clickable(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v instanceof EditText) {
                return v;
            }
        }
        return view;
    }

    private void show() {
        Activity top = screens.peek().get();
        System.out.println("== " + top.getClass().getSimpleName() + " " + (top.getTitle() == null ? "" : top.getTitle()));
        print(top.getWindow().getDecorView(), 0);
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void print(View view, int depth) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        if (!text.isEmpty() || (id != null && view.isClickable())) {
            System.out.println("  ".repeat(depth) + (id == null ? "" : "#" + id + " ") + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
