/*
 * Asks the version server whether one fixed installed package is current and broadcasts the answer
 * inside the app. onHandleIntent runs on the IntentService worker thread, reads the package's
 * versionCode and calls startAPI, with code 0 and CallBack false when the package is absent.
 * startAPI's listener maps each ApiConnection.getAppVersion outcome to a states value and sends it
 * through sendBroadcast or sendUpdateBroadcast, both using the LocalBroadcastManager created in
 * onCreate. An empty download URL from the server is replaced before the update broadcast is
 * built.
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
import dalrito.com.aiexercise.protocol.Global;

public class HealthSodaIntentService extends IntentService {
    /**
     * False, so none of the debug logging below runs.
     */
    private boolean IS_DEBUG_MODE = false;
    private String TAG = "HealthSodaIntentService";
    /**
     * Set by init during onCreate, before the first intent is handled, and used by both senders.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    public HealthSodaIntentService() {
        // This string names the IntentService worker thread, which handles queued intents one
        // after another.
        super("HealthSodaIntentService");
    }

    @Override
    public void onCreate() {
        if (IS_DEBUG_MODE) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * 廣播
     */
    private void sendBroadcast(String states, String appName) {
        // The action is TAG, so receivers register for that string; states and appName travel as
        // extras, and failures are printed rather than thrown.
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
     * 廣播
     */
    private void sendUpdateBroadcast(String states, String url, String versionCode) {
        // URL and VersionCode replace appName on this path; the action is the same, so the states
        // extra is what distinguishes the two broadcast shapes.
        try {
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putExtra("URL", url);
            intent.putExtra("VersionCode", versionCode);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (IS_DEBUG_MODE) Log.d(TAG, "onStartCommand");
        // Delegates so IntentService can queue the intent; dropping the super call would stop
        // onHandleIntent from ever running.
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
        // IntentService returns null, leaving this a started service only.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // With true, the system restarts the service with the pending intent if the process is
        // killed mid-handling.
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Throws NameNotFoundException when the package is not installed, which sends control
            // to the catch block.
            PackageInfo info = getPackageManager().getPackageInfo("com.soda.health", 0);
            // versionName is read only for the debug log; the check itself sends the integer
            // versionCode.
            String version = info.versionName;
            int code = info.versionCode;
            if (IS_DEBUG_MODE)Log.d("TAG", "health SODA version:" + version + "\ncode:" + code);
            // 檢查app是否有更新
            startAPI(code, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG, "error msg:" + e.getMessage().toString());
            // A missing package is reported as code 0 with CallBack false, so an update reply
            // becomes noInstallApp.
            startAPI(0, false);
        }
    }

    /**
     * Nothing is requested or broadcast when Global.getWifiState returns false. CallBack is true
     * only when the package lookup succeeded.
     */
    private void startAPI(int code, boolean CallBack) {
        // 檢查網路狀態
        if (Global.getWifiState(HealthSodaIntentService.this)) {
            // 呼叫api
            ApiConnection.getAppVersion("soda_dalritoTable", code, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String apkUrl, String version, String appName) {
                    // 檢查是否可安裝
                    if (apkUrl.contentEquals("")) {
                        // An empty apkUrl from the server is swapped for a fixed download address
                        // before either branch, so an empty URL is not broadcast.
                        apkUrl = "https://downloads.example/spoz/uploads/apk/4854b494be11d84abc253454efb15147.apk";
                    }
                    if (CallBack) {
                        // An installed package gets its VersionCode from
                        // Global.getDownloadVersion, which takes the URL and the server's version.
                        String downloadVersion = Global.getDownloadVersion(apkUrl, version);
                        sendUpdateBroadcast("needUpdate", apkUrl, downloadVersion);
                    } else {
                        // When the package is absent, the server's version is sent unchanged.
                        sendUpdateBroadcast("noInstallApp", apkUrl, version);
                    }
                }

                @Override
                public void isNewest(String packageName) {
                    // packageName from the listener fills the appName extra.
                    sendBroadcast("isNewest", packageName);
                }

                @Override
                public void onRequestFail(String otherReason, String packageName) {
                    // This callback and onNetworkOrServerFailed both collapse to noNetworkOrFail,
                    // and the detail strings are discarded.
                    sendBroadcast("noNetworkOrFail", packageName);
                }

                @Override
                public void onNetworkOrServerFailed(String error, String packageName) {
                    sendBroadcast("noNetworkOrFail", packageName);
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        if (IS_DEBUG_MODE) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
