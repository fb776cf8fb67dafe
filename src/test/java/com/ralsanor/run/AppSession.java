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
 * show | type ID TEXT | click ID-or-"Text" | menu ID | back | wait MS | quit.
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
                    case "back": if (!app.current.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) app.current.onBackPressed(); break;
                    case "wait": app.settle(Long.parseLong(w[1])); break;
                    default: System.out.println("? commands: show | type ID TEXT | click ID-or-\"Text\" | menu ID | back | wait MS | quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            app.settle(1500);
            show();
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
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            v.performClick();
        } else {
            app.click(id(target));
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void show() throws Exception {
        View root = app.current.getWindow().getDecorView();
        System.out.println("=== " + app.current.getClass().getSimpleName() + (app.current.isFinishing() ? " (finishing)" : ""));
        for (String t : AppDriver.texts(root)) System.out.println("  " + t);
        Dialog d = app.dialog();
        if (d != null && d.isShowing()) {
            System.out.println("  --- dialog:");
            for (String t : AppDriver.texts(d.getWindow().getDecorView())) System.out.println("    " + t);
        }
        if (app.toast() != null) System.out.println("  --- last toast: " + app.toast());
        AppDriver.screenshot(root, "target/screen.png");
    }
}
