/*
 * Lazily created singleton that starts an update check through the update SDK's UpdateHelper. Each
 * strategy first initializes UpdateHelper with the context and theme color and turns debug mode
 * off. It then runs one kind of check for this app's package name: 0 is manual, while 1 and 2 are
 * automatic and differ only in the boolean flag. Any other strategy value does nothing.
 */
package alranix.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

public class UpdateManager {

    private static final int themeColor = Color.parseColor("#ff4444");

    private UpdateManager() {
    }

    /**
     * Returns null when the package manager cannot find the app's own package, after printing the
     * stack trace.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    private static UpdateManager instance = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(Context context, int strategy) {
        String pkgName = getPackageInfo(context).packageName;
        switch (strategy) {
            case 0:
                UpdateHelper.getInstance().init(context, themeColor);
                UpdateHelper.getInstance().setDebugMode(false);
                UpdateHelper.getInstance().manualUpdate(pkgName);
                break;
            case 1:
                UpdateHelper.getInstance().init(context, themeColor);
                UpdateHelper.getInstance().setDebugMode(false);
                // The third argument is the long 10000, the same in both automatic strategies.
                UpdateHelper.getInstance().autoUpdate(pkgName, false, 10 * 1000L);
                break;
            case 2:
                UpdateHelper.getInstance().init(context, themeColor);
                UpdateHelper.getInstance().setDebugMode(false);
                UpdateHelper.getInstance().autoUpdate(pkgName, true, 10 * 1000L);
                break;
        }
    }
}
