/*
 * Checks whether the companion package "com.dalrito.spoz.multiplayer" is installed, asks the
 * server through ApiConnection.getAppVersion whether its installed version code is current, and
 * reports the answer as a local broadcast. Every broadcast uses the class simple name as its
 * action and carries a "states" extra, plus either "appName" or "URL" and "VersionCode". onCreate
 * must run init first, because both broadcast helpers use the manager it stores. The
 * installed/not-installed result found in onHandleIntent is passed to startAPI as CallBack, and
 * the listener uses it to pick "needUpdate" or "noInstallApp".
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

public class SPOZMultiplayerIntentService extends IntentService {
    /**
     * Gates every Log call in this class; while false nothing is logged.
     */
    private boolean IS_DEBUG_MODE = false;

    /**
     * Assigned in init from onCreate; a broadcast sent before that throws, and the helpers' catch
     * blocks only print the error.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Also used as the broadcast action, so a receiver must filter on
     * "SPOZMultiplayerIntentService" to get these results.
     */
    private String TAG = SPOZMultiplayerIntentService.class.getSimpleName();

    public SPOZMultiplayerIntentService(){
        // Names the worker thread IntentService uses to run onHandleIntent.
        super("SPOZMultiplayerCheckVersion");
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
     * Sends the "isNewest" and "noNetworkOrFail" states, so the extra is the app name reported by
     * the server. Exceptions are printed and dropped so a failed send does not end the handling.
     */
    private void sendBroadcast(String states, String appName){
        try{
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putExtra("appName",appName);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The "VersionCode" extra holds whatever the caller passes: a value from
     * Global.getDownloadVersion for "needUpdate", or the raw server string for "noInstallApp".
     */
    private void sendUpdateBroadcast(String states, String URL ,String VersionCode){
        try{
            if (IS_DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putExtra("URL", URL);
            intent.putExtra("VersionCode", VersionCode);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e){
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
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo("com.dalrito.spoz.multiplayer", 0);
            String version = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            if (IS_DEBUG_MODE) Log.d("TAG", "SPOZ version:"+version+"\ncode:"+versionCode);
            // true records that the package is installed, which later selects the "needUpdate"
            // state.
            startAPI(versionCode, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (IS_DEBUG_MODE) Log.d(TAG,"error msg:"+e.getMessage().toString());
            // A missing package is queried as version code 0 with CallBack false, so an update
            // answer becomes "noInstallApp".
            startAPI(0, false);
        }

    }
    private void startAPI(int VersionCode,boolean CallBack){
        // Without wifi no request is made and nothing is broadcast, so receivers get no reply for
        // this run.
        if(!Global.getWifiState(this)){ }
        else {
            ApiConnection.getAppVersion("spoz_multiplayer", VersionCode, new ApiConnection.OnGetAppVersionListener() {
                @Override
                public void needUpdate(String URL, String VersionCode, String appName) {
                    // An empty URL from the server is replaced with a fixed fallback APK address
                    // before it is broadcast.
                    if(URL.contentEquals("")) URL = "https://spozftp.example/spozMultiplayer/SpozMultiplayer_Code1_v1.apk";
                    if(CallBack){
                        // For an installed app the server's version string is first converted
                        // through Global.getDownloadVersion using the URL.
                        String VersionName=Global.getDownloadVersion(URL,VersionCode);
                        sendUpdateBroadcast("needUpdate",URL,VersionName);
                    }
                    else{
                        sendUpdateBroadcast("noInstallApp",URL,VersionCode);
                    }
                }
                @Override
                public void isNewest(String apkName) {
                    sendBroadcast("isNewest",apkName);
                }
                @Override
                public void onRequestFail(String errorCode, String apkName) {
                    // Request failures and network or server failures both map to
                    // "noNetworkOrFail", so receivers cannot tell them apart.
                    sendBroadcast("noNetworkOrFail", apkName);
                }
                @Override
                public void onNetworkOrServerFailed(String errorCode, String apkName) {
                    sendBroadcast("noNetworkOrFail", apkName);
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
