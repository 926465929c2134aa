/*
 * Exits the process at start-up unless NetworkUtils accepts the environment. Otherwise it logs
 * whether one named package is installed and how the installing store compares with the one seen
 * on the first launch, then starts ad setup. The installer is remembered in preferences under
 * "install_gp".
 */
package nice.dualcablecolumn.individualcoaching;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

import nice.dualcablecolumn.individualcoaching.ads.AdsBootstrap;
import nice.dualcablecolumn.individualcoaching.ads.util.AdAnalytics;
import nice.dualcablecolumn.individualcoaching.ads.util.NetworkUtils;
import nice.dualcablecolumn.individualcoaching.ads.util.PrefsUtil;

public class App extends Application {

    /**
     * The package scan runs on a new thread so it stays off the main thread during onCreate.
     */
    private void reportFacebookInstall(App app) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Check if installed
                if (isPackageInstalled("com.facebook.katana")) {
                    AdAnalytics.logEvent(app.getApplicationContext(), "itl_fb");
                } else {
                    AdAnalytics.logEvent(app.getApplicationContext(), "unitl_fb");
                }
            }
        }.start();
    }

    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packagename.equals(packageInfo.packageName))
                return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The exit comes before any event is logged or any ads are set up.
        if(!NetworkUtils.isEnvironmentValid(this)){
            System.exit(0);
            return;
        }
        reportFacebookInstall(this);
        String installerPackageName = NetworkUtils.getInstallerPackageName(this);
        if(TextUtils.isEmpty(installerPackageName)){
            AdAnalytics.logEvent(this, "installer_1300");
            // Substituting "empty" lets a missing installer be stored and compared like a real
            // name.
            installerPackageName = "empty";
        }

        // The value is written only when nothing is stored, so later launches compare against the
        // first launch's installer: a change logs 1100 and a match logs 1200.
        String installerPrevious = (String) PrefsUtil.get(this,"install_gp","");
        if(TextUtils.isEmpty(installerPrevious)){
            PrefsUtil.put(this,"install_gp", installerPackageName);
        }else{
            if(!TextUtils.equals(installerPackageName, installerPrevious)){
                AdAnalytics.logEvent(this, "installer_1100");
            }else{
                AdAnalytics.logEvent(this, "installer_1200");
            }
        }

        AdsBootstrap.initializeAds(this);
    }
}
