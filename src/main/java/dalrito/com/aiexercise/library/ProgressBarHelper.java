/*
 * Shows a borderless dialog holding only a spinner and returns it, so the caller can later pass it
 * to dismissProgressDialog. The dialog is not cancelable, so Back never closes it by itself.
 * Instead the key listener forwards Back to the caller's listener, which decides whether to
 * dismiss.
 */
package dalrito.com.aiexercise.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import dalrito.com.aiexercise.R;

/**
 * A full-screen spinner shown while a page loads. Back on it is handed to the caller.
 */
public class ProgressBarHelper {

    public interface OnBackPressedListener {
        void onBackPressedCancel(Dialog dialog);
    }

    public static Dialog showProgressDialog(Activity activity, final OnBackPressedListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.FullNoBackgroundDialogStyle);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Acting only on key-up fires the listener once per press. The event is consumed
                // even when the listener is null, so Back then does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onBackPressedCancel(dialog);
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        // Null or already hidden dialogs are skipped, so a second call has no further effect.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
