/*
 * Determines whether one fixed installed package needs an update and tells the rest of the app
 * through a local broadcast. Each intent is handled on the IntentService worker thread:
 * onHandleIntent reads the package's versionCode, or falls back to 0 when it is absent, and calls
 * startAPI. startAPI sends the code to ApiConnection.getAppVersion, and its listener maps each
 * outcome to a states value sent through the LocalBroadcastManager set up in onCreate. An empty
 * download URL from the server is replaced before the update broadcast.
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

public class SPOZIntentService extends IntentService {
    /**
     * False, so each Log.d behind it is skipped.
     */
    private boolean IS_DEBUG_MODE = false;
    private String TAG = "SPOZIntentService";
    /**
     * Set in init during onCreate, which comes before any onHandleIntent call, so both broadcast
     * helpers can rely on it.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    public SPOZIntentService() {
        // The IntentService worker thread takes this name, but the broadcast action remains TAG,
        // which is what receivers must filter on.
        super("SpozCheckVersion");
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
        // Sends states and appName under the TAG action; exceptions are printed and swallowed so
        // the worker keeps running.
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
        // The update variant swaps appName for URL and VersionCode under the same action, so
        // receivers branch on states.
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
        // The inherited call places the intent on the worker queue, so it must not be removed.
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
        // Returns IntentService's null binder, so the service is start-only.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // True makes the system redeliver an intent whose handling was cut short by process death.
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Flags 0 fetch basic PackageInfo; an uninstalled package throws
            // NameNotFoundException.
            PackageInfo info = getPackageManager().getPackageInfo("com.dalrito.spoz.community", 0);
            // versionName appears only in the debug log; the check uses versionCode.
            String version = info.versionName;
            int code = info.versionCode;
            if (IS_DEBUG_MODE)Log.d("TAG", "SPOZ version:" + version + "\ncode:" + code);
            // 檢查app是否有更新
            startAPI(code, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG, "error msg:" + e.getMessage().toString());
            // The fallback sends code 0 and CallBack false, so a needUpdate reply is broadcast as
            // noInstallApp.
            startAPI(0, false);
        }
    }

    /**
     * The API is called only when Global.getWifiState returns true; otherwise the intent completes
     * with no broadcast. CallBack is true only after a successful package lookup.
     */
    private void startAPI(int code, boolean CallBack) {
        // 檢查網路狀態
        if (Global.getWifiState(SPOZIntentService.this)) {
            // 呼叫api
            ApiConnection.getAppVersion("spoz_dalritoTable", code, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String apkUrl, String version, String appName) {
                    // 檢查是否可安裝
                    if (apkUrl.contentEquals("")) {
                        // An empty apkUrl is replaced with a fixed download address before either
                        // branch, so the broadcast URL is not empty.
                        apkUrl = "https://downloads.example/spoz/uploads/apk/app-SpozCommunity-release.apk";
                    }
                    if (CallBack) {
                        // The installed case sends as VersionCode whatever
                        // Global.getDownloadVersion derives from the URL and the server's version.
                        String downloadVersion = Global.getDownloadVersion(apkUrl, version);
                        sendUpdateBroadcast("needUpdate", apkUrl, downloadVersion);
                    } else {
                        // The absent case forwards the server's version as is.
                        sendUpdateBroadcast("noInstallApp", apkUrl, version);
                    }
                }

                @Override
                public void isNewest(String packageName) {
                    // packageName is sent in the appName extra.
                    sendBroadcast("isNewest", packageName);
                }

                @Override
                public void onRequestFail(String otherReason, String packageName) {
                    // Both failure callbacks send noNetworkOrFail and discard the reason text, so
                    // receivers see one failure state.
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
