/*
 * Version check on the IntentService worker thread for the package named in onHandleIntent,
 * reported as local broadcasts. It follows the AiExerciseIntentService flow: the installed version
 * code, or 0 when the package is absent, goes to startAPI. startAPI queries the server only when a
 * network is connected and maps each callback to a states value. The broadcast action is this
 * class's simple name, not the worker name given to the constructor. There is no identifier
 * refresh step.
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

public class BrainRichIntentService extends IntentService {

    private boolean IS_DEBUG_MODE = false;
    private String TAG = BrainRichIntentService.class.getSimpleName();
    private LocalBroadcastManager mLocalBroadcastManager;

    public BrainRichIntentService() {
        // This string only names the worker thread; receivers filter on TAG.
        super("BrainRichCheckVersion");
    }

    @Override
    public void onCreate() {
        if (IS_DEBUG_MODE) Log.d(TAG,"onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Local broadcast with states and appName; failures are printed and swallowed.
     */
    private void sendBroadcast(String message,String appName) {
        try {
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + message);
            Intent intent_broadcast = new Intent();
            intent_broadcast.putExtra("states", message);
            intent_broadcast.putExtra("appName",appName);
            intent_broadcast.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent_broadcast);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUpdateBroadcast(String message,String url,String versionCode) {
        try {
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + message);
            Intent intent_broadcast = new Intent();
            intent_broadcast.putExtra("states", message);
            intent_broadcast.putExtra("URL",url);
            intent_broadcast.putExtra("VersionCode",versionCode);
            intent_broadcast.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent_broadcast);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (IS_DEBUG_MODE) Log.d(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (IS_DEBUG_MODE) Log.d(TAG,"onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (IS_DEBUG_MODE) Log.d(TAG,"onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (IS_DEBUG_MODE) Log.d(TAG,"setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing package throws NameNotFoundException, which is handled as a first install
            // with code 0 and isCallBack false.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo("com.MemoryBillionaire.PR", 0);
            String version = packageInfo.versionName;
            int code = packageInfo.versionCode;
            if (IS_DEBUG_MODE) Log.d("TAG", "brainRich version:" + version + "\ncode:" + code);
            startAPI(code,true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG, "error msg:" + e.getMessage().toString());
            startAPI(0,false);//沒安裝檢查
        }
    }

    private void startAPI(int code,boolean isCallBack) {
        if (Global.getWifiState(this)) {
            // The server is queried under this key with the installed code. All four callbacks end
            // in a broadcast, and both kinds of failure share noNetworkOrFail.
            ApiConnection.getAppVersion("taka_dalritoTable", code, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String URL, String version,String apkName) {//回去更新
                    String tempUrl = URL;
                    // An empty URL from the server is replaced by a fixed download URL before
                    // anything else uses it. Both update broadcasts then carry a non-empty
                    // address.
                    if (URL.contentEquals(""))
                        tempUrl = "https://apps.example/spoz/uploads/apk/brainrich_20190918_signed_bvCode13.apk";

                    if (isCallBack){
                        // Takes the version after the file name's last underscore, or the server's
                        // version when the name has none.
                        String downloadVersion = Global.getDownloadVersion(tempUrl,version);
                        sendUpdateBroadcast("needUpdate", tempUrl,downloadVersion);
                    }else{
                        //第一次下載
                        sendUpdateBroadcast("noInstallApp", tempUrl,version);
                    }
                }

                @Override
                public void isNewest(String appName) {//不需要更新
                    sendBroadcast("isNewest",appName);
                }

                @Override
                public void onRequestFail(String message,String appName) {
                    sendBroadcast("noNetworkOrFail",appName);
                }

                @Override
                public void onNetworkOrServerFailed(String message,String appName) {
                    sendBroadcast("noNetworkOrFail",appName);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (IS_DEBUG_MODE) Log.d(TAG,"onDestroy");
        super.onDestroy();
    }
}
