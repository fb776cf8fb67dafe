package com.ralsanor;

import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import server.ServerMain;
import server.State;
import server.TcpService;

/** The way to the AEPS screens (home tile → bank picker) and the bank switch on the app's TCP port. */
class AepsScreens {

    private static TcpService bankSwitch;

    /** The Mantra device chosen, TCP mode as given; the ISO switch on port 4 (once per JVM) when it is on. */
    static void device(boolean tcpMode, ServerMain server) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefMantra", true).putBoolean("tcp_mode", tcpMode).commit();
        if (tcpMode && bankSwitch == null) {
            bankSwitch = new TcpService(server.state, 4);
            bankSwitch.start();
        }
    }

    /** From the wallet screen after login (or from home): the tile named tile, then the bank named bank. */
    static void open(AppDriver app, String tile, String bank) {
        if (app.current.findViewById(R.id.btnSkip) != null) {
            app.click(R.id.btnSkip);
            app.settle(3000);
        }
        GridView grid = (GridView) app.current.findViewById(R.id.gridHome);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.tv_servicename).equals(tile)) grid.getChildAt(i).findViewById(R.id.gridLinear).performClick();
        }
        app.settle(4000);
        if (bank == null) return;
        ListView list = (ListView) app.current.findViewById(R.id.lvBankList);
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) app.settle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(bank)) list.performItemClick(list.getChildAt(i), i, i);
        }
        app.settle(4000);
    }

    static State.Account account(ServerMain server, String aadhaar, String iin) {
        return server.state.account(aadhaar, iin);
    }

    static String text(AppDriver app, int id) {
        return text(app.current.getWindow().getDecorView(), id);
    }

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
