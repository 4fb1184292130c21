/*
 * Checks one fixed installed package against the version server and announces the verdict through
 * a local broadcast. onHandleIntent runs on the IntentService worker thread, reads versionName and
 * versionCode, and calls startAPI with the code, or with 0 and CallBack false when the package is
 * missing. startAPI's listener converts each server outcome into a states value and sends it with
 * sendBroadcast or sendUpdateBroadcast over the LocalBroadcastManager created in onCreate. Before
 * an update broadcast, an empty URL is replaced with a fixed address.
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

public class MeSodaIntentService extends IntentService {
    /**
     * Kept false, so the debug logging is inactive.
     */
    private boolean IS_DEBUG_MODE = false;
    private String TAG = "MeSodaIntentService";
    /**
     * Filled by init in onCreate before any intent is handled, and read by both senders.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    public MeSodaIntentService() {
        // This names only the worker thread; broadcasts still use TAG as their action, so
        // receivers must register for the TAG string, not this name.
        super("MeSodaCheckVersion");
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
        // Action TAG plus states and appName extras; a failure while sending is printed and does
        // not stop the worker.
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
        // Shares the action with the plain broadcast but carries URL and VersionCode, so states
        // decides which extras a receiver should read.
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
        // Needed so IntentService enqueues the intent; without it onHandleIntent would never be
        // reached.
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
        // IntentService's default is null, so clients start the service rather than bind to it.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // When true, an intent still being handled is redelivered if the process is killed.
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing package makes this throw NameNotFoundException, which the catch block
            // turns into the code-0 path.
            PackageInfo info = getPackageManager().getPackageInfo("com.dalrito.mesoda.community", 0);
            // versionName feeds only the debug log; startAPI receives the integer code.
            String version = info.versionName;
            int code = info.versionCode;
            if (IS_DEBUG_MODE)Log.d("TAG", "Me-Soda version:" + version + "\ncode:" + code);
            // 檢查app是否有更新
            startAPI(code, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG, "error msg:" + e.getMessage().toString());
            // Code 0 with CallBack false makes any update reply go out as noInstallApp.
            startAPI(0, false);
        }
    }

    /**
     * If Global.getWifiState returns false, the method does nothing, so the intent ends without a
     * broadcast. CallBack only affects how needUpdate is reported.
     */
    private void startAPI(int code, boolean CallBack) {
        // 檢查網路狀態
        if (Global.getWifiState(MeSodaIntentService.this)) {
            // 呼叫api
            ApiConnection.getAppVersion("meSoda_dalritoTable", code, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String apkUrl, String version, String appName) {
                    // 檢查是否可安裝
                    if (apkUrl.contentEquals("")) {
                        // An empty apkUrl is replaced with a fixed download address before
                        // branching, so neither update broadcast carries an empty URL.
                        apkUrl = "https://downloads.example/spoz/uploads/apk/4854b494be11d84abc253454efb15147.apk";
                    }
                    if (CallBack) {
                        // An installed package gets its VersionCode from
                        // Global.getDownloadVersion, computed from the URL and the server's
                        // version.
                        String downloadVersion = Global.getDownloadVersion(apkUrl, version);
                        sendUpdateBroadcast("needUpdate", apkUrl, downloadVersion);
                    } else {
                        // For an absent package the server's version is forwarded unchanged.
                        sendUpdateBroadcast("noInstallApp", apkUrl, version);
                    }
                }

                @Override
                public void isNewest(String packageName) {
                    // The callback's packageName travels in the appName extra.
                    sendBroadcast("isNewest", packageName);
                }

                @Override
                public void onRequestFail(String otherReason, String packageName) {
                    // Request failure and network or server failure both send noNetworkOrFail,
                    // with the detail strings dropped.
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
