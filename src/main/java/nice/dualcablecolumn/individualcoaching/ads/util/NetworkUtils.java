package nice.dualcablecolumn.individualcoaching.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network and environment checks that gate ad loading, analytics and the config sync.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    // The active network is connected.
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    // Analytics is sent only while the network is up.
    public static boolean isEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    // The active network's ConnectivityManager type, or -1 when offline.
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    // The network operator's MCC+MNC, or "" when there is none.
    public static String getMobileCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = tm == null ? null : tm.getNetworkOperator();
            return code == null ? "" : code;
        } catch (Exception e) {
            return "";
        }
    }

    // The package that installed this app, or null when unknown.
    public static String getInstallerPackageName(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    // The disable_ads purchase is stored.
    public static boolean isBlocked(Context context) {
        return (Boolean) PrefsUtil.get(context, "disable_ads", false);
    }

    public static boolean canLoadAds(Context context) {
        return isNetworkAvailable(context) && !isBlocked(context);
    }

    public static boolean isPreloadAllowed(Context context) {
        return canLoadAds(context);
    }

    public static boolean isGoogleAllowed(Context context) {
        return canLoadAds(context);
    }

    public static boolean canLoadGoogleAds(Context context) {
        return canLoadAds(context);
    }

    // False when the process runs behind an HTTP proxy.
    public static boolean isEnvironmentValid(Context context) {
        return TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
