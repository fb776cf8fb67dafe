package com.ralsanor.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsanor.MyApp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device facts sent with requests, and the app's fixed limits and switches.
 */
public class DeviceHelper {

    /** Longest date range, in days, of the history and discount screens. */
    private static final int PAGE_SIZE = 10;
    /** Longest date range, in days, of the two ledger screens. */
    private static final int MAX_LEDGER_DAYS = 31;

    /** Default SharedPreferences switch: when true, withdrawals go to the bank as ISO messages over TCP. */
    private static final String TCP_MODE_KEY = "tcp_mode";

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public static int getMaxDays() {
        return MAX_LEDGER_DAYS;
    }

    public static int getMaxLedgerDays() {
        return MAX_LEDGER_DAYS;
    }

    /** The device's Android ID. */
    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Maker, model and Android version of the device. */
    public static String getDeviceInfo(Activity activity) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The first IPv4 address of the device that is not loopback, or "" when it has none. */
    public static String getIpAddress(Activity activity) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Last known position as "latitude,longitude", or "" when none is known or location is not allowed. */
    public static String getLocation(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppInfo(Activity activity) {
        return activity.getPackageName() + " " + versionName(activity);
    }

    public String getAppVersion(Activity activity) {
        return versionName(activity);
    }

    public boolean isTcpModeEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext()).getBoolean(TCP_MODE_KEY, false);
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
