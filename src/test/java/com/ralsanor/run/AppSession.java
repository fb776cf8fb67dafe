package com.ralsanor.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsanor.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app under Robolectric, driven by commands read from standard input (see README):
 * show | type ID TEXT | click ID-or-"Text" | menu ID | back | wait MS | btdevice MAC NAME (a paired Bluetooth device) | quit.
 * After each command it prints what the screen (and any dialog or toast) shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    private final AppDriver app = new AppDriver();

    @Test
    public void run() throws Exception {
        String server = System.getProperty("server");
        if (server != null) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                    .edit().putString("server_url", server).commit();
        }
        app.launch();
        app.settle(1500);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] w = line.split(" ", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "show": break;
                    case "type": app.type(id(w[1]), w.length > 2 ? w[2] : ""); break;
                    case "click": click(line.substring(6).trim()); break;
                    case "menu": shadowOf(app.current).clickMenuItem(id(w[1])); break;
                    case "back": app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); break;
                    case "wait": app.settle(Long.parseLong(w[1])); break;
                    case "btdevice": pairedDevice(w[1], w[2]); break;
                    default: System.out.println("? commands: show | type ID TEXT | click ID-or-\"Text\" | menu ID | back | wait MS | btdevice MAC NAME | quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            app.settle(1500);
            rdService();
            backFromFinished();
            show();
        }
    }

    /** The Bluetooth host's part: a device already paired with the phone (the Bluetooth device screen lists and connects it). */
    private void pairedDevice(String mac, String name) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        java.util.Set<android.bluetooth.BluetoothDevice> paired = new java.util.HashSet<>(adapter.getBondedDevices());
        paired.add(device);
        shadowOf(adapter).setBondedDevices(paired);
    }

    private final java.util.List<android.app.Activity> seen = new java.util.ArrayList<>();

    /** When the screen finished itself (no next screen), goes back to the screen under it, with its result. */
    private void backFromFinished() {
        if (!seen.contains(app.current)) seen.add(app.current);
        while (app.current.isFinishing()) {
            android.app.Activity under = null;
            for (android.app.Activity a : seen) if (a != app.current && !a.isFinishing()) under = a;
            if (under == null) return;
            app.finishTo(under);
            app.settle(1500);
            rdService();
            if (!seen.contains(app.current)) seen.add(app.current);
        }
    }

    /** The host's part: hands each RD-service intent the screen started to the stand-in and delivers its answer. */
    private void rdService() {
        for (android.content.Intent rd; (rd = app.answerRdService()) != null; app.settle(1500)) {
            System.out.println("--- RD service answered " + rd.getAction() + (rd.getPackage() != null ? " (" + rd.getPackage() + ")" : ""));
            if (com.ralsanor.rdservice.RdServiceStandIn.POSTAUTH.equals(rd.getAction())) {
                for (String l : com.ralsanor.rdservice.RdServiceStandIn.lastPrinted) System.out.println("  printed| " + l);
            }
        }
    }

    private int id(String name) {
        return app.current.getResources().getIdentifier(name, "id", app.current.getPackageName());
    }

    private void click(String target) {
        Dialog d = app.dialog();
        if (target.startsWith("\"")) {
            String text = target.replace("\"", "");
            View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : app.current.getWindow().getDecorView();
            View v = find(root, text);
            if (v == null) throw new IllegalArgumentException("no view shows " + text);
            // a tap on a row of a list that listens for item clicks is an item click
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof android.widget.AdapterView
                        && ((android.widget.AdapterView<?>) row.getParent()).getOnItemClickListener() != null) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int at = list.getPositionForView(row);
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    list.performItemClick(row, at, list.getItemIdAtPosition(at));
                    return;
                }
            }
            // a tap on a text lands on the nearest clickable view that holds it, as on a device
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            tap(v);
        } else {
            app.click(id(target));
        }
    }

    /** Taps the text's view, or the list row or clickable view that holds it (as a finger would). */
    private static void tap(View v) {
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) t.getParent();
                int position = list.getPositionForView(t);
                if (!t.isClickable()) {
                    list.performItemClick(t, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            if (t.isClickable()) {
                t.performClick();
                return;
            }
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && (((TextView) v).getText().toString().equalsIgnoreCase(text) || ((TextView) v).getText().toString().split("\n")[0].equalsIgnoreCase(text))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Robolectric draws no web page: prints the HTML each WebView was given instead. */
    private static void webPages(View v) {
        if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL() != null) {
            System.out.println("  [web page] " + shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL().data);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webPages(((ViewGroup) v).getChildAt(i));
        }
    }

    private void show() throws Exception {
        View root = app.current.getWindow().getDecorView();
        System.out.println("=== " + app.current.getClass().getSimpleName() + (app.current.isFinishing() ? " (finishing)" : ""));
        for (String t : AppDriver.texts(root)) System.out.println("  " + t);
        webPages(root);
        Dialog d = app.dialog();
        if (d != null && d.isShowing()) {
            System.out.println("  --- dialog:");
            for (String t : AppDriver.texts(d.getWindow().getDecorView())) System.out.println("    " + t);
        }
        if (app.toast() != null) System.out.println("  --- last toast: " + app.toast());
        AppDriver.screenshot(root, "target/screen.png");
    }
}
