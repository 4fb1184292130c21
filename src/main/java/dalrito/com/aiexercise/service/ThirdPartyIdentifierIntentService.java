/*
 * Checks for updates to the third-party apps listed in AppIdentifierDB and reports each answer as
 * a local broadcast whose action is this class's simple name. For each stored entry it reads the
 * installed version code from the package manager, and it asks the server through
 * ApiConnection.getAppVersion only when the package is installed and the entry's custom_update
 * flag is 1. Each broadcast carries a "states" extra and the app name, and "needUpdate" adds "URL"
 * and "VersionCode". onCreate must run init before any result arrives, because the broadcast
 * helpers use the manager it stores.
 */
package dalrito.com.aiexercise.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dalrito.com.aiexercise.api.ApiConnection;
import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.protocol.Global;

import java.util.ArrayList;

public class ThirdPartyIdentifierIntentService extends IntentService {
    private boolean IS_DEBUG_MODE = false;

    /**
     * Assigned in init from onCreate; a broadcast sent before that fails and the error is only
     * printed.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Doubles as the broadcast action that receivers must register for.
     */
    private String TAG = ThirdPartyIdentifierIntentService.class.getSimpleName();

    public ThirdPartyIdentifierIntentService(){
        // The simple name also names the IntentService worker thread.
        super(ThirdPartyIdentifierIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate(){
        if (IS_DEBUG_MODE) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Used for "isNewest" and "noNetworkOrFail"; errors while sending are printed and ignored so
     * the loop in onHandleIntent carries on.
     */
    private void sendBroadcast(String states, String appName) {
        try {
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putExtra("appName", appName);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the single-app service, this passes the server's VersionCode string through unchanged
     * and adds appName so a receiver can tell which app the update is for.
     */
    private void sendUpdateBroadcast(String states, String URL, String VersionCode, String appName) {
        try {

            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putExtra("URL", URL);
            intent.putExtra("VersionCode", VersionCode);
            intent.putExtra("appName", appName);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (IS_DEBUG_MODE) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (IS_DEBUG_MODE) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (IS_DEBUG_MODE) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Opened per handled intent and closed at the end of onHandleIntent.
        AppIdentifierDB appIdentifierDB = new AppIdentifierDB(this);
        ArrayList<AppIdentifierData> appIdentifierDataArrayList = appIdentifierDB.getThirdPartyIdentifier();

        // An empty list skips both the wifi check and the network calls; nothing is broadcast.
        if (appIdentifierDataArrayList.size() > 0) {
            // Without wifi no entry is checked and no reply is broadcast.
            if (Global.getWifiState(this)) {
                for (AppIdentifierData appIdentifierData : appIdentifierDataArrayList) {
                    // Returns 0 for a package that is not installed, e.g. an identifier with no
                    // matching app yields 0 and the entry is skipped.
                    int VersionCode = getAppCode(appIdentifierData.getApp_identifier());
                    if (VersionCode != 0) {
                        // Only entries whose custom_update is 1 are checked; any other value is
                        // skipped silently.
                        if (appIdentifierData.getCustom_update() == 1) {
                            // One request and one listener per qualifying entry; the server
                            // receives the stored app name, not the package identifier.
                            ApiConnection.getAppVersion(appIdentifierData.getApp_name(), VersionCode, new ApiConnection.OnGetAppVersionListener() {
                                @Override
                                public void needUpdate(String URL, String VersionCode, String appName) {
                                    sendUpdateBroadcast("needUpdate", URL, VersionCode, appName);
                                }

                                @Override
                                public void isNewest(String apkName) {
                                    sendBroadcast("isNewest", apkName);
                                }

                                @Override
                                public void onRequestFail(String errorCode, String apkName) {
                                    sendBroadcast("noNetworkOrFail", apkName);
                                }

                                @Override
                                public void onNetworkOrServerFailed(String errorCode, String apkName) {
                                    sendBroadcast("noNetworkOrFail", apkName);
                                }
                            });
                        }
                    }

                }
            }
        }
        // Reached whether or not any entry was checked, so the database is released after every
        // normal run.
        appIdentifierDB.close();
    }

    /**
     * Reads the installed version code for packageName; 0 is the marker for "not installed" used
     * by the loop above.
     */
    private int getAppCode(String packageName){
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
