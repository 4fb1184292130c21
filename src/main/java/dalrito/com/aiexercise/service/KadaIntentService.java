/*
 * Runs an update check for one fixed package and publishes the outcome as an in-app broadcast.
 * onHandleIntent, on the IntentService worker thread, looks up the installed versionCode and
 * passes it to startAPI, falling back to code 0 when the lookup fails. startAPI calls
 * ApiConnection.getAppVersion, and its listener turns needUpdate, isNewest and the two failure
 * callbacks into states values sent through the LocalBroadcastManager prepared in onCreate. On the
 * update path the server's URL and version are forwarded as received.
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

public class KadaIntentService extends IntentService {
    /**
     * Left false, so each guarded Log.d is skipped.
     */
    private boolean IS_DEBUG_MODE = false;
    private String TAG = "KadaIntentService";
    /**
     * Created in init, called from onCreate, which precedes every onHandleIntent call, so the
     * broadcast helpers can use it.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    public KadaIntentService() {
        // The name is given to IntentService's worker thread; queued intents run there
        // sequentially, and the service stops when none remain.
        super("KadaIntentService");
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
        // Uses TAG as the intent action, which receivers must match; states and appName are
        // extras, and any exception is printed and ignored.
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
        // Same action as the plain broadcast but with URL and VersionCode extras, so receivers
        // read states first to know which extras exist.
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
        // The inherited onStartCommand hands the intent to the worker queue, so this override must
        // keep calling it.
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
        // The inherited result is null, so the service cannot be bound.
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // Enabling redelivery makes the system resend an unfinished intent after the process is
        // killed.
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Flag 0 returns plain PackageInfo; a missing package raises NameNotFoundException
            // instead.
            PackageInfo info = getPackageManager().getPackageInfo("com.dalrito.kada", 0);
            // For example, versionCode 12 is sent as startAPI(12, true).
            int code = info.versionCode;
            // 檢查app是否有更新
            startAPI(code, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG, "error msg:" + e.getMessage().toString());
            // The absent case sends code 0 and CallBack false, so a needUpdate reply becomes
            // noInstallApp.
            startAPI(0, false);
        }
    }

    /**
     * When Global.getWifiState returns false the method returns without calling the API, so no
     * broadcast is sent. CallBack only picks between needUpdate and noInstallApp.
     */
    private void startAPI(int code, boolean CallBack) {
        // 檢查網路狀態
        if (Global.getWifiState(KadaIntentService.this)) {
            // 呼叫api
            ApiConnection.getAppVersion("kada", code, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String apkUrl, String version, String appName) {
                    // 檢查是否可安裝
                    if (CallBack) {
                        // Both branches pass the server's version and URL unchanged; only the
                        // states value shows whether the package was installed.
                        sendUpdateBroadcast("needUpdate", apkUrl, version);
                    } else {
                        sendUpdateBroadcast("noInstallApp", apkUrl, version);
                    }
                }

                @Override
                public void isNewest(String packageName) {
                    // The packageName argument becomes the appName extra.
                    sendBroadcast("isNewest", packageName);
                }

                @Override
                public void onRequestFail(String otherReason, String packageName) {
                    // Either failure callback sends noNetworkOrFail; the reason and error text are
                    // not forwarded.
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
