/*
 * Runs the app inside Robolectric and replays text steps taken from the program arguments (click,
 * item, type, pick, menu, back, home, wait). After each step it prints a text dump of the front
 * screen and saves a PNG of it. main passes the arguments to the JUnit run through a system
 * property, because JUnitCore creates the test instance itself. The host keeps its own stack of
 * activity controllers: open pushes a screen, follow turns the intents the app started into new
 * screens and pops finished ones while delivering their results, and settle advances the main
 * looper until nothing is left to do. show, walk and png render whichever screen is on top.
 */
package com.talbeto.bfffriendshiptest.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The host behind ./start (not a test: Surefire's name patterns skip it); what it does: README "How it starts". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    public static void main(String[] args) {
        // Steps are joined with newlines and split again in run, so a single step must not contain
        // a newline.
        System.setProperty("start.steps", String.join("\n", args));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // start.done is set only after JUnit returns, so this line prints only when the app
            // code called System.exit during the run.
            if (System.getProperty("start.done") == null) System.out.println("\n== the app ended the process (System.exit) ==");
        }));
        org.junit.runner.Result r = new JUnitCore().run(AppHost.class);
        System.setProperty("start.done", "1");
        for (Failure f : r.getFailures())
            System.err.println(f.getMessage() != null && f.getMessage().startsWith("step failed") ? f.getMessage() : f.getTrace());
        // Exit code 0 when the run passed, 1 otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** One activity the host runs, with the intent and request code it was started with. */
    static class Screen {
        /**
         * Controller used to drive this activity through its lifecycle; a() returns the activity
         * it holds.
         */
        ActivityController<? extends Activity> c;
        Intent intent;
        /**
         * Request code from startActivityForResult, or -1 when the screen was not started for a
         * result; follow passes the result to the screen below only when it is 0 or more.
         */
        int request;
        /**
         * Set once the screen has been printed; open and follow print a never-printed screen
         * before leaving it, so screens that pass quickly still show up.
         */
        boolean shown;

        Activity a() { return c.get(); }
    }

    /**
     * Screens in start order; the last element is the front screen.
     */
    private final List<Screen> stack = new ArrayList<>();
    private Application app;
    /**
     * The most recently opened activity; its shadow is asked for the for-result record of each
     * intent that follow takes.
     */
    private Activity any;
    private File out;
    /**
     * PNG counter, which gives files the numbers 01, 02 and so on.
     */
    private int shots;
    /**
     * Toast count already printed, so show reports only a toast that is new.
     */
    private int toasts;
    /**
     * Index into Robolectric's list of every dialog shown; closed() reports only entries past it.
     */
    private int dialogsSeen;
    /**
     * The step being performed, used in screen headings and in failure messages.
     */
    private String step = "start";
    /**
     * How long, in looper time, each step may advance the clock to run delayed tasks; defaults to
     * 10000 ms and can be set with start.settle.
     */
    private final long settleMs = Long.getLong("start.settle", 10000);

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());  // the device's clock shows today
        out = new File(System.getProperty("start.out", "start-out"));
        out.mkdirs();
        // Old PNGs are removed so that the numbered files all come from this run.
        for (File f : out.listFiles()) if (f.getName().endsWith(".png")) f.delete();
        // Sets up the lifecycle initializer provider, as the platform would at process start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Registers an activity outside the app that accepts mailto ACTION_SENDTO intents, so the
        // app finds a mail handler; follow prints such intents instead of opening them.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");  // the device's e-mail app
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, sendTo);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher activity the package manager reports for this package and opens
        // it as the root screen, not for a result.
        android.content.pm.ActivityInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        open(launch.setClassName(app.getPackageName(), launcher.name), -1);
        // Lets the launcher's delayed work run, following any screens it starts, before the first
        // dump.
        settle(settleMs, false);
        show(top());
        for (String s : System.getProperty("start.steps", "").split("\n")) {
            if (s.trim().isEmpty()) continue;
            System.out.println("\n>> " + (step = s.trim()));
            try {
                // Only IllegalArgumentException (NumberFormatException included) and
                // IndexOutOfBoundsException count as failed steps: they print the screen, then
                // stop the run with a short message. Any other exception ends the run with its
                // trace.
                perform(step);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("!! step failed: " + e.getMessage());
                show(top());
                throw new AssertionError("step failed: " + step + ": " + e.getMessage());
            }
            show(top());
        }
    }

    // ---------------------------------------------------------------- steps

    private void perform(String s) throws Exception {
        // Splits at the first ':' and then the first '=': "type:txtNome=Ann" gives verb "type",
        // name "txtNome" and value "Ann", and "pick:time=14:30" keeps "14:30" as the value.
        if (top() == null) throw new IllegalArgumentException("the app has no screen left");
        String verb = s.contains(":") ? s.substring(0, s.indexOf(':')) : s;
        String arg = s.contains(":") ? s.substring(s.indexOf(':') + 1) : "";
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : null;
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        switch (verb) {
            case "click": {
                // "#n" picks the n-th shown match, counting from 0, so "click:bttnOk#1" clicks the
                // second one.
                int n = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 0;
                click(find(name.contains("#") ? name.substring(0, name.indexOf('#')) : name, n));
                break;
            }
            case "item": {
                // "item:list:3" clicks row 3; "item:list:3:name" clicks the view with that name
                // inside the row.
                String[] p = arg.split(":");
                View list = find(p[0], 0);
                int pos = Integer.parseInt(p[1]);
                View row = item(list, pos);
                View target = p.length > 2 ? findIn(row, p[2], new int[]{0}) : row;
                if (target == null) throw new IllegalArgumentException("no '" + p[2] + "' in item " + pos);
                // A whole row with no click listener of its own goes through performItemClick, so
                // that the list's item-click listener fires.
                if (target == row && list instanceof AdapterView && !row.hasOnClickListeners())
                    ((AdapterView<?>) list).performItemClick(row, pos, ((AdapterView<?>) list).getItemIdAtPosition(pos));
                else click(target);
                break;
            }
            case "type": {
                View v = find(name, 0);
                if (!(v instanceof EditText)) throw new IllegalArgumentException(name + " is not a text field");
                // Focus comes first, as on a device, so focus-change listeners run before the text
                // changes.
                v.requestFocus();
                ((EditText) v).setText(value == null ? "" : value);
                break;
            }
            case "pick": {
                View v = find(name, 0);
                // Pager pages change without smooth scrolling. Dates are written with months from
                // 1, so "2024-03-05" becomes updateDate(2024, 2, 5).
                if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(Integer.parseInt(value), false);
                else if (v instanceof AdapterView) ((AdapterView<?>) v).setSelection(Integer.parseInt(value));
                else if (v instanceof DatePicker) {
                    String[] d = value.split("-");
                    ((DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                } else if (v instanceof TimePicker) {
                    String[] t = value.split(":");
                    ((TimePicker) v).setHour(Integer.parseInt(t[0]));
                    ((TimePicker) v).setMinute(Integer.parseInt(t[1]));
                } else throw new IllegalArgumentException(name + " is neither a spinner, a list, a pager nor a date or time picker");
                break;
            }
            case "menu":
                // "menu:home" clicks the Up item; if the app neither finished the screen nor
                // started anything, up() performs the platform's part of Up.
                shadowOf(top().a()).clickMenuItem("home".equals(name) ? android.R.id.home : id(name));
                if ("home".equals(name) && !top().a().isFinishing() && shadowOf(app).peekNextStartedActivity() == null) up();
                break;
            case "back": {
                // Back goes to the topmost open dialog of the front screen when there is one,
                // otherwise to the activity.
                List<Dialog> ds = dialogs();
                if (!ds.isEmpty()) ds.get(ds.size() - 1).onBackPressed();
                else top().a().onBackPressed();
                break;
            }
            case "home":                     // the process leaves the foreground and comes back
                // Stops the screen, lets 1000 ms of looper time pass (running what falls due),
                // then restarts and resumes it.
                top().c.pause().stop();
                settle(1000, true);
                top().c.restart().resume();
                break;
            case "wait":
                // Returns early, so the step's own duration replaces the usual settle.
                settle(Long.parseLong(arg), true);
                return;
            default:
                throw new IllegalArgumentException("unknown step '" + s + "' (click, item, type, pick, menu, back, home, wait)");
        }
        settle(settleMs, false);
    }

    private int id(String name) {
        // getIdentifier returns 0 when the package has no id of that name.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id named " + name);
        return id;
    }

    private void click(View v) {
        // Hidden or disabled views count as a failed step. performClick returns false when no
        // listener exists; a CompoundButton still toggles in that case, so no note is printed for
        // it.
        if (!v.isShown() || !v.isEnabled()) throw new IllegalArgumentException(name(v) + " is hidden or disabled");
        if (!v.performClick() && !(v instanceof CompoundButton)) System.out.println("   (nothing handles a click on " + name(v) + ")");
    }

    /** The n-th shown view with this id name: open dialogs first (topmost first), then the screen. */
    private View find(String name, int n) {
        // One shared counter across the dialogs and the screen, so "#n" counts matches across all
        // of them.
        int[] left = {n};
        List<Dialog> ds = dialogs();
        for (int k = ds.size() - 1; k >= 0; k--) {
            View v = findIn(ds.get(k).getWindow().getDecorView(), name, left);
            if (v != null) return v;
        }
        Screen s = top();
        View v = s == null ? null : findIn(s.a().getWindow().getDecorView(), name, left);
        if (v == null) throw new IllegalArgumentException("no shown view '" + name + "'" + (n > 0 ? " #" + n : "") + " on this screen");
        return v;
    }

    private View findIn(View v, String name, int[] left) {
        // Depth-first search; a view that is not VISIBLE is skipped together with its whole
        // subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // The post-decrement compares before counting down, so left 0 returns the first match and
        // left 1 skips one. "tab" matches any view whose class name ends with TabView.
        if ((name.equals(name(v)) || name.equals("tab") && v.getClass().getName().endsWith("TabView")) && left[0]-- == 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hiddenPage(g, g.getChildAt(i))) continue;
                View f = findIn(g.getChildAt(i), name, left);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The row at this adapter position of a RecyclerView or list (scrolled into view first). */
    private View item(View list, int pos) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            // Scrolling and then settling lets the RecyclerView lay out the holder for pos;
            // without a holder the position is reported as missing.
            rv.scrollToPosition(pos);
            settle(0, false);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
            if (h == null) throw new IllegalArgumentException(name(list) + " has no item " + pos);
            return h.itemView;
        }
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            av.setSelection(pos);
            settle(0, false);
            // ListView children cover only the visible rows, so the child index is the position
            // minus the first visible position.
            View row = av.getChildAt(pos - av.getFirstVisiblePosition());
            if (row == null) throw new IllegalArgumentException(name(list) + " has no item " + pos);
            return row;
        }
        throw new IllegalArgumentException(name(list) + " is not a list");
    }

    // ---------------------------------------------------------------- the host's part

    /** Runs the main looper through every task due within ms, following started activities. */
    private void settle(long ms, boolean advanceAll) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is on the looper's uptime clock, which only moves when the looper is idled.
        long end = SystemClock.uptimeMillis() + ms;
        for (int quiet = 0; quiet < 3; ) {
            looper.idle();
            // A change to the screen stack or a pager that still moves resets the quiet count,
            // because either may post more work.
            if (follow() || top() != null && endScroll(top().a().getWindow().getDecorView())) { quiet = 0; continue; }
            long next = looper.getNextScheduledTaskTime().toMillis();
            // A duration of 0 means nothing is scheduled; a task due before the deadline is
            // reached by advancing the clock exactly to it.
            if (next > 0 && next <= end) {
                looper.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
                quiet = 0;
                continue;
            }
            // Waits 30 ms of real time before counting a quiet pass, so tasks posted from other
            // threads can arrive; the loop ends after three quiet passes in a row.
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
            if (looper.isIdle()) quiet++;
        }
        // For wait and home, the clock is moved to the deadline even when no task is due then.
        if (advanceAll && SystemClock.uptimeMillis() < end) {
            looper.idleFor(end - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
            follow();
        }
    }

    /** A device's frames carry a pager's smooth scroll (600 ms at most) to its end; Robolectric draws none. */
    private boolean endScroll(View v) {
        if (v instanceof ViewPager) {
            ViewPager p = (ViewPager) v;
            // The resting offset is the current item times the page width plus the margin: a 720
            // px wide pager with no padding or margin rests at 1440 on item 2.
            int x = v.getScrollX(), page = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() + p.getPageMargin();
            if (x == p.getCurrentItem() * page) return false;
            // Advances 600 ms and computes the scroll twice. It returns true only if the offset
            // moved, which makes settle loop again.
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
            v.computeScroll();
            v.computeScroll();
            return v.getScrollX() != x;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (endScroll(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /**
     * Android's part of Up (Activity.navigateUpTo, which Robolectric leaves undone): closes the screens above the
     * manifest parent and starts the parent anew in its place (standard launch mode); when the parent isn't open,
     * closes the screens down to the task's root.
     */
    private void up() {
        Intent up = top().a().getParentActivityIntent();
        if (up == null) return;
        // Searches the screens below the top for the parent's class, nearest first.
        int k = stack.size() - 2;
        while (k >= 0 && !up.getComponent().getClassName().equals(stack.get(k).a().getClass().getName())) k--;
        if (k >= 0) top().a().startActivity(up);
        // When the parent is found, its old instance at k is finished too and replaced by the new
        // start; otherwise every screen except the root at index 0 is finished.
        for (int j = stack.size() - 1; j >= (k >= 0 ? k : 1); j--) stack.get(j).a().finish();
    }

    /**
     * The front screen, or null when the stack is empty.
     */
    private Screen top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

    /** Starts the activities the app asked for and closes the ones it finished. */
    private boolean follow() {
        boolean changed = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            // Each started intent is paired with the next for-result record. Its request code, or
            // -1 when there is none, tells follow whether to deliver a result later.
            ShadowActivity.IntentForResult r = any == null ? null : shadowOf(any).getNextStartedActivityForResult();
            // Implicit intents are resolved through the package manager, which is how the
            // registered mail handler is found.
            ComponentName cn = i.getComponent() != null ? i.getComponent() : i.resolveActivity(app.getPackageManager());
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                System.out.println("   opens outside the app: " + describe(i));
                continue;
            }
            open(new Intent(i).setComponent(cn), r == null ? -1 : r.requestCode);
            changed = true;
        }
        // Goes from the top down, so removing an entry leaves the lower indices unchanged.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen s = stack.get(k);
            if (!s.a().isFinishing()) continue;
            changed = true;
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            // A finished screen that is not in front is destroyed without touching the others.
            if (!wasTop) { s.c.destroy(); continue; }
            if (!s.shown) show(s);
            else System.out.print(closed());
            // The finished screen pauses before the one below restarts, gets its result and
            // resumes; the finished screen is stopped and destroyed last.
            s.c.pause();
            Screen below = top();
            if (below != null) {
                below.c.restart();
                if (s.request >= 0) shadowOf(below.a()).receiveResult(s.intent, shadowOf(s.a()).getResultCode(), shadowOf(s.a()).getResultIntent());
                below.c.resume();
            }
            s.c.stop().destroy();
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent i, int request) {
        Screen below = top();
        if (below != null) {
            // A screen that starts another at once is printed before it is left, so it still
            // appears in the output.
            if (!below.shown) show(below);
            else System.out.print(closed());
            below.c.pause();
        }
        Screen s = new Screen();
        s.intent = i;
        s.request = request;
        try {
            // A class name that does not load becomes an IllegalStateException, which ends the run
            // with a trace instead of failing the step.
            s.c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(s);
        any = s.c.get();
        // setup takes the new screen through create, start and resume before the screen below is
        // stopped.
        s.c.setup();
        if (below != null) below.c.stop();
    }

    private static String describe(Intent i) {
        // Prints the action, then the data, then one extra per line. android.intent.extra.
        // prefixes are dropped, string arrays are joined, and newlines appear as \n.
        StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) b.append(' ').append(i.getData());
        Bundle x = i.getExtras();
        if (x != null) for (String k : x.keySet()) {
            Object v = x.get(k);
            b.append("\n      ").append(k.replace("android.intent.extra.", "")).append(": ")
                    .append(v instanceof String[] ? String.join(", ", (String[]) v) : String.valueOf(v).replace("\n", "\\n"));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- the screen

    private List<Dialog> dialogs() {
        List<Dialog> ds = new ArrayList<>();
        Activity a = top() == null ? null : top().a();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == a)) ds.add(d);
        return ds;
    }

    private void show(Screen s) {
        if (s == null) { System.out.println("\n=== (no activity left) ==="); return; }
        s.shown = true;
        Activity a = s.a();
        StringBuilder b = new StringBuilder("\n=== " + a.getClass().getSimpleName() + "   (after " + step + ")\n");
        // The support action bar's title is preferred when there is one; otherwise the window
        // title is used.
        ActionBar bar = a instanceof AppCompatActivity ? ((AppCompatActivity) a).getSupportActionBar() : null;
        b.append("title: ").append(bar != null ? bar.getTitle() : a.getTitle()).append('\n');
        walk(a.getWindow().getDecorView(), b, "  ");
        RoboMenu m = new RoboMenu(a);
        // The options menu is rebuilt on a fresh RoboMenu through the activity's own create and
        // prepare callbacks; only visible items are listed.
        if (a.onCreateOptionsMenu(m) && a.onPrepareOptionsMenu(m)) {
            for (int k = 0; k < m.size(); k++) {
                MenuItem it = m.getItem(k);
                if (it.isVisible()) b.append("  menu ").append(name(it.getItemId())).append(" \"").append(it.getTitle()).append("\"\n");
            }
        }
        // An Up arrow is listed as "menu home", the name the menu step accepts.
        if (bar != null && (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) b.append("  menu home (up)\n");
        List<Dialog> ds = dialogs();
        b.append(closed());
        for (Dialog d : ds) {
            b.append("dialog:\n");
            walk(d.getWindow().getDecorView(), b, "  ");
        }
        // Reports only the latest toast, and only when the toast count grew since the last dump.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            b.append("toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        b.append("png: ").append(png(a, ds)).append('\n');
        System.out.print(b);
    }

    /** Dialogs shown and closed since the last print, e.g. a full-screen ad that closed by itself. */
    private String closed() {
        StringBuilder b = new StringBuilder();
        // Advances past every dialog listed so far and prints only those that are no longer
        // showing.
        for (List<Dialog> all = ShadowDialog.getShownDialogs(); dialogsSeen < all.size(); dialogsSeen++)
            if (!all.get(dialogsSeen).isShowing()) walk(all.get(dialogsSeen).getWindow().getDecorView(), b.append("dialog shown and closed:\n"), "  ");
        return b.toString();
    }

    /**
     * Views without an id get null, so they match no name in find.
     */
    private String name(View v) { return v.getId() == View.NO_ID || v.getId() == 0 ? null : name(v.getId()); }

    private String name(int id) {
        // Ids with no resource entry, such as ids made at run time, throw and are shown as "#"
        // followed by the number.
        try { return app.getResources().getResourceEntryName(id); } catch (RuntimeException e) { return "#" + id; }
    }

    /**
     * Quotes text and escapes newlines, so each view stays on one output line.
     */
    private static String q(CharSequence t) { return "\"" + String.valueOf(t).replace("\n", "\\n") + "\""; }

    private static boolean hiddenPage(ViewGroup g, View child) {
        // In a ViewPager, only the child whose left edge equals the current scroll offset is the
        // shown page; the others are skipped.
        return g instanceof ViewPager && child.getLeft() != g.getScrollX();
    }

    private void walk(View v, StringBuilder b, String ind) {
        // Toolbars are skipped because show already prints the title.
        if (v.getVisibility() != View.VISIBLE || v instanceof Toolbar) return;
        String id = name(v), at = id == null ? " " : " " + id + " ";
        // A tab is printed as its index in the strip, the text of its first child and whether it
        // is selected; its subtree is not walked.
        if (v.getClass().getName().endsWith("TabView")) {
            View t = ((ViewGroup) v).getChildAt(0);
            b.append(ind).append("tab ").append(((ViewGroup) v.getParent()).indexOfChild(v)).append(' ')
                    .append(q(t instanceof TextView ? ((TextView) t).getText() : "")).append(v.isSelected() ? " (selected)\n" : "\n");
            return;
        }
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : "";
        // EditText and CompoundButton come before Button, since both are TextView subclasses and
        // CompoundButton also extends Button. A TextView with no text prints nothing.
        if (v instanceof EditText) {
            CharSequence h = ((EditText) v).getHint();
            b.append(ind).append("field").append(at).append(q(t)).append(h != null ? " hint " + q(h) + "\n" : "\n");
        } else if (v instanceof CompoundButton) {
            b.append(ind).append("check").append(at).append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(q(t)).append('\n');
        } else if (v instanceof Button) {
            b.append(ind).append("button").append(at).append(q(t)).append(v.isEnabled() ? "\n" : " (disabled)\n");
        } else if (v instanceof TextView && t.length() > 0) {
            b.append(ind).append("text").append(at).append(q(t)).append('\n');
        } else if (v instanceof ImageView && v.isClickable() && id != null) {
            b.append(ind).append("image").append(at).append("(clickable)\n");
        } else if (v instanceof AdapterView && !(v instanceof AbsListView)) {
            AdapterView<?> sp = (AdapterView<?>) v;
            Adapter ad = sp.getAdapter();
            b.append(ind).append("spinner").append(at).append('[').append(sp.getSelectedItemPosition()).append("] ").append(q(String.valueOf(sp.getSelectedItem())));
            for (int k = 0; ad != null && k < ad.getCount(); k++) b.append(k == 0 ? "  of " : " | ").append(k).append(' ').append(q(String.valueOf(ad.getItem(k))));
            b.append('\n');
            return;
        }
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        boolean list = v instanceof RecyclerView || v instanceof AbsListView;
        if (list) b.append(ind).append("list").append(at).append(v instanceof AbsListView ? ((AbsListView) v).getCount()
                : ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount()).append(" items\n");
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null)
            b.append(ind).append("pager").append(at).append("page ").append(((ViewPager) v).getCurrentItem()).append(" of ")
                    .append(((ViewPager) v).getAdapter().getCount()).append('\n');
        for (int k = 0; k < g.getChildCount(); k++) {
            View c = g.getChildAt(k);
            if (hiddenPage(g, c)) continue;
            if (list) {
                // Rows are labelled by adapter position: the holder's position for a RecyclerView,
                // and the first visible position plus the child index for a list.
                int pos = v instanceof RecyclerView ? ((RecyclerView) v).getChildAdapterPosition(c) : ((AbsListView) v).getFirstVisiblePosition() + k;
                b.append(ind).append("  item ").append(pos).append(":\n");
                walk(c, b, ind + "    ");
            } else {
                walk(c, b, ind);
            }
        }
    }

    /** Draws the activity's window, and any open dialog over it, into a PNG in the output folder. */
    private String png(Activity a, List<Dialog> ds) {
        View root = a.getWindow().getDecorView();
        // A window that has not been laid out yet has no size to draw, so no file is written.
        if (root.getWidth() == 0 || root.getHeight() == 0) return "(not laid out)";
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        root.draw(c);
        for (Dialog d : ds) {
            View dv = d.getWindow().getDecorView();
            if (dv.getWidth() == 0) continue;
            // Each dialog dims everything drawn before it and is centred on the screen; a dialog
            // taller than the screen starts at the top.
            c.drawColor(0x88000000);
            c.save();
            c.translate((bmp.getWidth() - dv.getWidth()) / 2f, Math.max(0, (bmp.getHeight() - dv.getHeight()) / 2f));
            dv.draw(c);
            c.restore();
        }
        // Files are named by counter and class, for example "03-PageTest.png".
        File f = new File(out, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream o = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (java.io.IOException e) {
            return "(not written: " + e.getMessage() + ")";
        }
        return f.getPath();
    }
}
