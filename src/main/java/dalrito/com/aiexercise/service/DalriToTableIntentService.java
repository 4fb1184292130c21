/*
 * Checks whether one fixed package installed on the device needs an update, and reports the result
 * as a local broadcast. Each queued intent runs on the IntentService worker thread in
 * onHandleIntent, which reads the installed versionCode and passes it to startAPI. startAPI asks
 * ApiConnection.getAppVersion for a verdict, and its listener turns each reply into a broadcast
 * through sendBroadcast or sendUpdateBroadcast. The intent's extras are ignored, and the only
 * state the steps share is the LocalBroadcastManager set in onCreate.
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

public class DalriToTableIntentService extends IntentService {
    /**
     * Stays false, so every Log.d guarded by it is skipped.
     */
    private boolean IS_DEBUG_MODE = false;
    private String TAG = "DalriToTableIntentService";
    /**
     * Assigned in init from onCreate, which the platform runs before any intent reaches
     * onHandleIntent, so the senders find it set.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    public DalriToTableIntentService() {
        // The name goes to IntentService for its worker thread, where intents are handled one at a
        // time; the service stops itself once the queue is empty.
        super("DalriToTableIntentService");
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
        // Receivers filter on the action, which is the TAG string, and read the states and appName
        // extras; any exception while building or sending is printed and swallowed so the worker
        // carries on.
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
        try {
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            // Update outcomes use the same action but carry URL and VersionCode instead of
            // appName, so receivers must branch on states before reading the other extras.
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
        // The super call is what queues the intent for onHandleIntent, so it must stay.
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
        // IntentService returns null here, so the service is started, never bound.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // True asks the system to redeliver the last intent if the process dies before
        // onHandleIntent returns.
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Flags 0 asks for the basic PackageInfo only; a missing package throws
            // NameNotFoundException and takes the catch path.
            PackageInfo info = getPackageManager().getPackageInfo("a.i.taiwantable", 0);
            // For example, an installed versionCode of 57 leads to startAPI(57, true).
            int code = info.versionCode;
            // 檢查app是否有更新
            startAPI(code, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG, "error msg:" + e.getMessage().toString());
            // A missing package sends code 0 with CallBack false, so a needUpdate reply goes out
            // as noInstallApp.
            startAPI(0, false);
        }
    }

    /**
     * If Global.getWifiState returns false, no request is made and no broadcast is sent for this
     * intent. CallBack tells whether the package was found and only changes the needUpdate branch.
     */
    private void startAPI(int code, boolean CallBack) {
        // 檢查網路狀態
        if (Global.getWifiState(DalriToTableIntentService.this)) {
            // 呼叫api
            ApiConnection.getAppVersion("dalritoTable", code, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String apkUrl, String version, String appName) {
                    // 檢查是否可安裝
                    if (CallBack) {
                        // For an installed package the version and URL go through
                        // Global.getDownloadVersion, and its result is sent as VersionCode.
                        String downloadVersion = Global.getDownloadVersion(apkUrl, version);
                        sendUpdateBroadcast("needUpdate", apkUrl, downloadVersion);
                    } else {
                        sendUpdateBroadcast("noInstallApp", apkUrl, version);
                    }
                }

                @Override
                public void isNewest(String packageName) {
                    // The listener's packageName goes out in the appName extra.
                    sendBroadcast("isNewest", packageName);
                }

                @Override
                public void onRequestFail(String otherReason, String packageName) {
                    // Both failure callbacks send the same noNetworkOrFail state and drop the
                    // reason text, so receivers cannot tell the two apart.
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
