/*
 * Drives the app by hand from a console. The test method starts the ApiServer, points the app's
 * base URL at it and launches the launcher activity. It then loops: it prints the visible views of
 * every window, reads one command from standard input, acts on it and settles. The screens deque
 * mirrors the back stack, and each controller is paired with its request code in requests. open
 * pushes a screen, and settle pumps the main looper, pops finished screens while delivering their
 * results, and follows any newly started activity by calling open again. Views are looked up by id
 * name or by text: popup first, then dialog, then the screen.
 */
package ua.com.valvilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import stub.ApiServer;

/**
 * The start command: runs the app as its host does, under Robolectric with the API stand-in on this
 * machine, launches the manifest's launcher activity, shows the screen with its dialog and popup as
 * text and takes commands: show, tap TEXT|ID, long TEXT|ID, type ID TEXT, scroll ID, menu [TITLE], up,
 * drawer, back, open URL, shot FILE.png, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The back stack, with the top at the head. It is kept in step with requests, so every push
     * and pop touches both deques.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    // The request code each screen was started with (-1: no result asked for).
    private final Deque<Integer> requests = new ArrayDeque<>();
    /**
     * The toast count at the last report. When the count has grown, settle prints only the latest
     * toast and stores the new count.
     */
    private int toasts;
    // A screen that started another as it finished (e.g. a logout's fresh main screen) hands it on.
    private ShadowActivity.IntentForResult handedOn;

    /**
     * Runs this class through JUnitCore so it can be started as a plain program. It prints each
     * failure's trace and exits with 0 on success and 1 otherwise.
     */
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
        // Set before the launcher screen is opened. The server lives for the whole session and is
        // stopped only after the loop ends.
        System.setProperty("valvilix.api.url", server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ua.com.valvilix");
        // -1 marks a screen that asks for no result. The loop runs while any screen is left, so
        // finishing the last screen also ends the session.
        open(launcher, -1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!screens.isEmpty()) {
            show();
            System.out.print("> ");
            // End of input acts like quit, so a piped script of commands stops after its last
            // line.
            if ((line = in.readLine()) == null || line.trim().equals("quit")) {
                break;
            }
            // At most three parts: the command, its first argument and the untouched remainder.
            // For example, "type note hello world" gives words[2] = "hello world".
            String[] words = line.trim().split(" ", 3);
            String rest = line.trim().substring(words[0].length()).trim();
            Activity top = screens.peek().get();
            // drawer always targets the view with id drawer_layout, and type uses only its first
            // argument as the key. Every other command uses the whole rest, so "tap Sign in" looks
            // for "Sign in".
            String key = words[0].equals("drawer") ? "drawer_layout" : words[0].equals("type") ? rest.split(" ")[0] : rest;
            // An empty key leaves view null. That is fine for show, back, up and a bare menu,
            // which need no target.
            View view = key.isEmpty() ? null : find(key);
            // The first visible Toolbar in the screen's own window, found depth-first. Dialog and
            // popup windows are not searched for it.
            Toolbar bar = (Toolbar) find(top.getWindow().getDecorView(), v -> v instanceof Toolbar);
            // Commands that need a target view or the toolbar stop here with a message. They skip
            // settle and go straight back to the prompt.
            if (view == null && List.of("tap", "long", "type", "scroll", "drawer").contains(words[0])
                    || bar == null && List.of("menu", "up").contains(words[0])) {
                System.out.println("no such view");
                continue;
            }
            switch (words[0]) {
                case "tap":
                case "long":
                    press(view, words[0].equals("long"));
                    break;
                case "type":
                    ((EditText) view).setText(words.length > 2 ? words[2] : "");
                    break;
                case "scroll":
                    // Scrolls the list or page that holds the view, as a finger does: a list to its last
                    // row, so that the next page loads, a page by one screen.
                    Rect shown = new Rect();
                    // Walks up from the view to the first ancestor that can still scroll down and
                    // is visible. If there is none, nothing moves.
                    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                        if (v.canScrollVertically(1) && v.getGlobalVisibleRect(shown)) {
                            if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(shown.height());
                            else v.scrollBy(0, v instanceof RecyclerView ? 1 << 20 : shown.height());
                            break;
                        }
                    }
                    break;
                case "menu":
                    Menu menu = bar.getMenu();
                    MenuItem picked = null;
                    // Hidden items are skipped both when listing and when matching. Titles match
                    // ignoring case, and if two match, the last one wins.
                    for (int i = 0; i < menu.size(); i++) {
                        if (!menu.getItem(i).isVisible()) {
                            continue;
                        } else if (rest.isEmpty()) {
                            System.out.println("  " + menu.getItem(i).getTitle());
                        } else if (rest.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                            picked = menu.getItem(i);
                        }
                    }
                    // With a title that matches no visible item, only a message is printed.
                    if (picked != null) {
                        menu.performIdentifierAction(picked.getItemId(), 0);
                    } else if (!rest.isEmpty()) {
                        System.out.println("no such item");
                    }
                    break;
                case "up":
                    // The navigation button is the toolbar's button that shows the navigation icon.
                    View navigation = find(bar, v -> v instanceof ImageButton && bar.getNavigationIcon() != null
                            && ((ImageButton) v).getDrawable() == bar.getNavigationIcon());
                    if (navigation != null) {
                        navigation.performClick();
                    }
                    break;
                case "drawer":
                    ((DrawerLayout) view).openDrawer(GravityCompat.START, false);
                    break;
                case "back":
                    // Back goes to the uppermost target first: a focusable popup, then the showing
                    // dialog, then the activity. A popup that is not focusable does not take the
                    // back press.
                    if (popup() != null && popup().isFocusable()) {
                        popup().dismiss();
                    } else if (dialog() != null) {
                        dialog().onBackPressed();
                    } else {
                        top.onBackPressed();
                    }
                    break;
                case "open":
                    // A browsable VIEW intent, as a tapped link sends. open either runs the
                    // matching app screen or prints that the intent leaves the app.
                    open(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE), -1);
                    break;
                case "shot":
                    View root = top.getWindow().getDecorView();
                    // words[1] is the file name, so a name containing a space is cut at that
                    // space.
                    try (FileOutputStream out = new FileOutputStream(words[1])) {
                        frame(root).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                case "show":
                    break;
                default:
                    // Unknown commands print the usage, and settle still runs after them.
                    System.out.println("commands: show, tap TEXT|ID, long TEXT|ID, type ID TEXT, scroll ID, menu [TITLE], up,"
                            + " drawer, back, open URL, shot FILE.png, quit");
            }
            // Every command, including show, is followed by settle. This takes in answers,
            // finished screens and started screens before the next print.
            settle();
        }
        server.stop();
    }

    /**
     * Resolves the intent against the manifest, falling back to its explicit component. Only
     * classes under the app's package are built; anything else is printed as leaving the app. The
     * covered screen is paused and stopped before the new one is set up. The closing settle may
     * open further screens in turn.
     */
    private void open(Intent intent, int request) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).stream().findFirst().orElse(null);
        String name = info != null ? info.activityInfo.name
                : intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        if (!name.startsWith("ua.com.valvilix.")) {
            // A chooser is printed as the intent it wraps, for example a SEND with its text extra.
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            System.out.println("started outside the app: " + shown.getAction() + (shown.getData() == null ? "" : " " + shown.getData())
                    + (shown.getExtras() == null ? "" : " " + shown.getExtras()));
            return;
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            // Stopped here so that settle's restart finds the screen in the stopped state when it
            // comes back to the top.
            screens.peek().pause().stop();
        }
        // Robolectric's setup runs create, start, post-create, resume and visible, so the new
        // screen takes commands at once.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        requests.push(request);
        settle();
    }

    /**
     * Lets the answers arrive while frames are drawn, prints a toast, then follows a started screen or
     * drops a finished one, handing its result to the screen below.
     */
    private void settle() throws Exception {
        // At most 25 rounds, each with 40 ms of looper time and 40 ms of wall time, about one
        // second in all. This lets answers from other threads land. The loop ends early only when
        // no screen is left.
        for (int i = 0; i < 25 && !screens.isEmpty(); i++) {
            // Advances the main looper's clock and runs the tasks that fall due, including
            // callbacks the network threads posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            for (View window : windows()) {
                // Only windows that are waiting to be redrawn are drawn, so running animations and
                // smooth scrolls step forward.
                if (window.isDirty()) {
                    frame(window);
                }
            }
            Thread.sleep(40);
            // Pops every finished screen in turn, so a chain of screens finishing together unwinds
            // within one round.
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                // Fully torn down. The shadow is kept to read the result and any start made while
                // finishing.
                ShadowActivity done = shadowOf(screens.pop().pause().stop().destroy().get());
                int request = requests.pop();
                // Keeps only the first start from a finishing screen, and only while nothing is
                // already handed on; otherwise it would be lost with the popped screen.
                if (handedOn == null) handedOn = done.getNextStartedActivityForResult();
                if (!screens.isEmpty()) {
                    // The uncovered screen is restarted. It gets onActivityResult only if it asked
                    // with a non-negative code, and then it resumes, in the usual lifecycle order.
                    screens.peek().restart();
                    if (request >= 0) {
                        shadowOf(screens.peek().get()).callOnActivityResult(request, done.getResultCode(), done.getResultIntent());
                    }
                    screens.peek().resume();
                }
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A start from the current top wins over one handed on from a finished screen. handedOn is
        // cleared either way, so it is opened only once.
        ShadowActivity.IntentForResult next = screens.isEmpty() ? null
                : shadowOf(screens.peek().get()).getNextStartedActivityForResult();
        if (next == null) next = handedOn;
        handedOn = null;
        if (next != null) {
            // Recursive: open calls settle again, which follows any start the new screen makes.
            open(next.intent, next.requestCode);
        }
    }

    /** Draws a frame of the window, as a device does: scrolls and slides move on. */
    private static Bitmap frame(View root) {
        // Zero sizes are raised to 1 because createBitmap rejects a zero width or height, which an
        // unlaid-out window has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Dialog dialog() {
        // Of all dialogs shown so far, the last one still showing, taken as the uppermost.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b).orElse(null);
    }

    private static PopupWindow popup() {
        // Only the most recent popup is considered. An older popup still showing beneath it is not
        // seen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The windows that show, the upper first: the popup, the dialog, the screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (popup() != null) {
            windows.add(popup().getContentView().getRootView());
        }
        if (dialog() != null) {
            windows.add(dialog().getWindow().getDecorView());
        }
        // Expects a screen on the stack; every caller runs only while screens is non-empty.
        windows.add(screens.peek().get().getWindow().getDecorView());
        return windows;
    }

    /** The view with that id or text in the upper window that has one. */
    private View find(String key) {
        for (View window : windows()) {
            // A view matches by its id's entry name exactly, or, for text views, by its text
            // ignoring case. Within a window the first match in depth-first order wins, so a
            // parent is checked before its children.
            View found = find(window, v -> key.equals(idName(v)) || v instanceof TextView
                    && key.equalsIgnoreCase(((TextView) v).getText().toString()));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Predicate<View> wanted) {
        // A hidden or off-screen view prunes its whole subtree, so nothing invisible is matched or
        // pressed.
        if (!onScreen(view)) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the view or the nearest that takes the press: a clickable view or a row of a list. */
    private static void press(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // An EditText counts as taking a short press even when it is not marked clickable. A
            // long press needs a long-clickable view.
            if (longPress ? v.isLongClickable() : v.isClickable() || v instanceof EditText) {
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            } else if (!longPress && v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when no view from the target up to the root takes the press.
        System.out.println("nothing takes it");
    }

    private void show() {
        Activity top = screens.peek().get();
        // A header line with the activity's simple class name and title. The screen's views
        // follow, then those of any dialog and popup, each indented by depth.
        System.out.println("== " + top.getClass().getSimpleName() + " " + (top.getTitle() == null ? "" : top.getTitle()));
        print(top.getWindow().getDecorView(), 0);
        if (dialog() != null) {
            System.out.println("== dialog");
            print(dialog().getWindow().getDecorView(), 0);
        }
        if (popup() != null) {
            System.out.println("== popup");
            print(popup().getContentView().getRootView(), 0);
        }
    }

    private static boolean onScreen(View view) {
        // isShown needs the view and every ancestor visible. The rect check also drops views laid
        // out outside the window.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void print(View view, int depth) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        // A line is printed only for text, or for a clickable view with an id, so bare containers
        // add no lines. Their children are still walked at one more level of indent.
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
            // An id with no resource entry, such as a generated one, makes the lookup throw. Such
            // a view is treated as having no id.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
