/*
 * Reacts to an incoming broadcast, whose action is only logged, by advancing the shared install
 * queue in Global. While paths wait in Global.waitInstallApk it schedules, after one second, a
 * system install of the first path and removes it from the queue. When the queue is empty it
 * clears Global.lockInstall if Global.downloadCount is non-zero and, in engineering mode, notifies
 * the current activity with a local broadcast whose action is this class's simple name.
 */
package dalrito.com.aiexercise.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dalrito.com.aiexercise.protocol.Global;

public class apkInstallReceiver extends BroadcastReceiver {
    private boolean IS_DEBUG_MODE = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getAction();

        if (IS_DEBUG_MODE) Log.w(apkInstallReceiver.class.getCanonicalName(), name + "\nI get message");

        // Handler() binds to the looper of the thread running onReceive; the one-second delay
        // comes before the next install starts.
        if (Global.waitInstallApk.size() > 0)
            new Handler().postDelayed(updateDelayRun, 1000);
        else {
            // The lock is released only while downloadCount is non-zero.
            if (Global.downloadCount != 0)
                Global.lockInstall = false;

            if (Global.IsEngineering)
                sendBroadcast();
        }
    }

    Runnable updateDelayRun = new Runnable() {
        @Override
        public void run() {
            updateDelay();
        }

        private void updateDelay() {
            String delayUpdate;
            // The empty check, read and removal run under the list's own lock, so a path is taken
            // once even if the queue emptied during the delay.
            synchronized (Global.waitInstallApk) {
                if (Global.waitInstallApk.isEmpty()) return;
                delayUpdate = Global.waitInstallApk.get(0);
                Global.waitInstallApk.remove(0);
            }
            Global.startSystemInstallApk(delayUpdate);
        }
    };

    private void sendBroadcast(){
        // LocalBroadcastManager needs a context, so nothing is sent when no activity is recorded.
        if (Global.nowActivity == null)
            return;

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Global.nowActivity);

        try{
            Intent intent = new Intent();
            intent.setAction(apkInstallReceiver.class.getSimpleName());
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
