/*
 * Registers a receiver for the system's close-system-dialogs broadcast and turns its reason extra
 * into callbacks. The home reason calls onHomePressed and the recent-apps reason calls
 * onHomeLongPressed; any other reason, or none, is ignored. The caller sets a listener, then
 * brackets the watching period with startWatch and stopWatch on the same context.
 */
package dalrito.com.aiexercise.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells Home from the recent-apps key by the reason of the system's close-system-dialogs broadcast.
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mReceiver = new InnerReceiver();
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * The listener must be set before this, because onReceive calls it without a null check.
     */
    public void startWatch() {
        mContext.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Call this only after startWatch; Android throws IllegalArgumentException when unregistering
     * a receiver that is not registered.
     */
    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
