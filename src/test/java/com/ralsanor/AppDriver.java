package com.ralsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsanor.rdservice.RdServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: starts it from the launcher and follows the screens it opens. */
public class AppDriver {

    public Activity current;

    static {
        // Robolectric's host is a plain JVM; this makes Retrofit deliver its callbacks on the main
        // thread as it does on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, its permissions granted as a user would. */
    public Activity launch() {
        try {
            String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        installRdServices();
        // the device's shared storage (receipts are saved to its Pictures folder) is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return open(main);
    }

    /** Installs the RD-service apps (RdServiceStandIn.PACKAGES), each with an activity for the RD actions. */
    public static void installRdServices() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : RdServiceStandIn.PACKAGES) {
            pm.addPackage(pkg);
            ComponentName service = new ComponentName(pkg, pkg + ".RdServiceActivity");
            pm.addActivityIfNotPresent(service);
            android.content.IntentFilter filter = new android.content.IntentFilter();
            for (String action : RdServiceStandIn.ACTIONS) filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(service, filter);
        }
    }

    /**
     * The host's part for the RD-service apps: when the last intent started for a result is an RD-service
     * action, hands it to RdServiceStandIn and delivers its answer to the current screen's onActivityResult.
     * The device attached (which answers intents that name no package) is the one chosen in the app's device
     * preference. Returns the answered intent, or null when there was none.
     */
    public Intent answerRdService() {
        ShadowActivity.IntentForResult last = shadowOf(current).peekNextStartedActivityForResult();
        if (last == null || !RdServiceStandIn.handles(last.intent)) return null;
        shadowOf(current).getNextStartedActivityForResult();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(current);
        String[] choices = {"prefSecugen", "prefPrecision", "prefEvolute", "prefMantra", "prefStartek"};
        String[] packages = {"com.secugen.rdservice", "com.precision.pb510.rdservice", "com.evolute.rdservice", "com.mantra.rdservice", "com.acpl.registersdk"};
        for (int i = 0; i < choices.length; i++) if (prefs.getBoolean(choices[i], false)) { RdServiceStandIn.attached = packages[i]; break; }
        RdServiceStandIn.Result result = RdServiceStandIn.answer(last.intent);
        shadowOf(current).receiveResult(last.intent, result.resultCode, result.data);
        shadowOf(Looper.getMainLooper()).idle();
        return last.intent;
    }

    /**
     * Back from the current (finished) screen to caller, as Android does: when caller started it for a result,
     * caller's onActivityResult gets its result code and data.
     */
    public Activity finishTo(Activity caller) {
        Activity done = current;
        current = caller;
        try {
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: nothing to deliver
        }
        shadowOf(Looper.getMainLooper()).idle();
        return caller;
    }

    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    /** Runs the main looper (and lets background work finish) for up to millis, following a started screen. */
    public Activity settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                // Lets the new screen's first replies arrive before the caller looks at it; a screen
                // it starts in turn is left for the next settle.
                long grace = System.currentTimeMillis() + 1000;
                while (System.currentTimeMillis() < grace && shadowOf(current).peekNextStartedActivity() == null
                        && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    try { Thread.sleep(20); } catch (InterruptedException e) { break; }
                }
                return current;
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        return current;
    }

    public void type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
    }

    /** Taps a view, a second after the last tap (screens drop taps closer than that). */
    public void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        current.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the text shown on the screen, as a finger would: on the nearest clickable view that holds it. */
    public void clickText(String text) {
        View v = find(current.getWindow().getDecorView(), text);
        if (v == null) throw new IllegalArgumentException("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) s = s.replaceAll(".", "*");
            if (s.isEmpty() && t.getHint() != null) s = "[" + t.getHint() + "]";
            if (!s.isEmpty()) out.add(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the window (action bar included) into a PNG file. */
    public static void screenshot(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
