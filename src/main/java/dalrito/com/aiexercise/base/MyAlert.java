/*
 * Static helpers show non-cancelable dialogs built from the shared dialog_common layout. Each
 * helper fills the title, message, cancel and agree views and wires the buttons to finish the
 * activity, open settings, or just dismiss. Every show call catches BadTokenException and only
 * logs it, so a dialog requested for an activity without a valid window does not appear. Only the
 * leave-app warning keeps state: it stores its dialog in a static field for closeDialog and
 * reports clicks to one static listener, which must be registered with setOnDialogClickListener
 * before a button is pressed.
 */
package dalrito.com.aiexercise.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import dalrito.com.aiexercise.R;

public class MyAlert {
    /**
     * Set only by showWarningLeaveApp and cleared by closeDialog; a second warning replaces the
     * reference to the first.
     */
    private static AlertDialog myDialog;
    /**
     * One listener is shared by all warnings; setting a new one replaces the old.
     */
    private static OnWarningDialogClickListener onWarningDialogClickListener;
    /** 權限未開啟，跳出設定視窗*/
    public static void showMissingPermissionDialog(Activity mActivity) {
        AlertDialog dlg = new AlertDialog.Builder(mActivity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_common, null);
        TextView titleTv = v.findViewById(R.id.title_tv);
        titleTv.setText(mActivity.getString(R.string.help));
        TextView Tv_dialog_message = v.findViewById(R.id.dialog_message);
        Tv_dialog_message.setText(mActivity.getString(R.string.missing_permission));
        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setText(mActivity.getString(R.string.exit));
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(mActivity.getString(R.string.android_setting));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit cancels the dialog and finishes the activity; setCancelable(false) below
                // means the back key cannot skip this choice.
                dlg.cancel();
                mActivity.finish();
            }
        });

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                // Agree sends the user to this app's system settings page through
                // startAppSettings.
                startAppSettings(mActivity);
            }
        });
        dlg.setView(v);
        dlg.setCancelable(false);
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AIExercise", "視窗顯示錯誤：" + e.getMessage());
        }
    }


    /** 檢測不到 設備上安裝的APP*/
    public static void showNoInstallApk(Activity mAct) {
        AlertDialog dlg = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);
        TextView titleTv = v.findViewById(R.id.title_tv);
        titleTv.setText(mAct.getString(R.string.help));
        TextView Tv_dialog_message = v.findViewById(R.id.dialog_message);
        Tv_dialog_message.setText(mAct.getString(R.string.noInstallApk));
        TextView cancel = v.findViewById(R.id.dialog_cancel);
        // INVISIBLE hides cancel but keeps its space in the layout, so agree stays in place; the
        // other one-button dialogs do the same.
        cancel.setVisibility(View.INVISIBLE);
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(mAct.getString(R.string.enter));

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                // The only button finishes the activity.
                mAct.finish();
            }
        });

        dlg.setView(v);
        dlg.setCancelable(false);
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AIExercise", "視窗顯示錯誤：" + e.getMessage());
        }
    }

    /** wifi未開啟*/
    public static final int My_PICK_WIFI_NETWORK_SETTINGS = 6848;
    /**
     * Agree starts the Wi-Fi settings screen for a result with request code 6848, then immediately
     * starts the pick-network screen as well, so one tap launches two activities.
     */
    public static void showPleaseOpenWifi(Activity mAct) {
        AlertDialog dlg = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);
        TextView titleTv = v.findViewById(R.id.title_tv);
        titleTv.setText(mAct.getString(R.string.error));
        TextView Tv_dialog_message = v.findViewById(R.id.dialog_message);
        Tv_dialog_message.setText(mAct.getString(R.string.please_open_wifi));
        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.INVISIBLE);
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(mAct.getString(R.string.enter));

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mAct.startActivityForResult(intent, My_PICK_WIFI_NETWORK_SETTINGS);
                mAct.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
        });

        dlg.setView(v);
        dlg.setCancelable(false);
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AIExercise", "視窗顯示錯誤：" + e.getMessage());
        }
    }

    //顯示錯誤訊息
    public static void showErrorMessage(Activity activity, String title, String message) {
        AlertDialog dlg = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        TextView titleTv = v.findViewById(R.id.title_tv);
        titleTv.setText(title);
        TextView Tv_dialog_message = v.findViewById(R.id.dialog_message);
        Tv_dialog_message.setText(message);
        TextView cancel = v.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.INVISIBLE);
        TextView agree = v.findViewById(R.id.dialog_agree);
        agree.setText(activity.getString(R.string.enter));

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree only dismisses; nothing else happens.
                dlg.cancel();
            }
        });

        dlg.setView(v);
        dlg.setCancelable(false);
        try {
            dlg.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AIExercise", "視窗顯示錯誤：" + e.getMessage());
        }
    }

    /** 開啟應用程式內設定頁面*/
    public static final int MY_PERMISSIONS_APPLICATION_DETAILS_SETTINGS = 2887;
    /**
     * The package: URI opens this app's own details page; the result returns to the activity's
     * onActivityResult with request code 2887.
     */
    public static void startAppSettings(Activity appCompatActivity) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + appCompatActivity.getPackageName()));
        appCompatActivity.startActivityForResult(intent, MY_PERMISSIONS_APPLICATION_DETAILS_SETTINGS);
    }

    public enum ButtonState {
        IsAgree, IsCancel, IsNeutral,
    }
    /**
     * Must be called before a button in showWarningLeaveApp is clicked, or the click only closes
     * the dialog.
     */
    public static void setOnDialogClickListener(OnWarningDialogClickListener listener){
        onWarningDialogClickListener = listener;
    }

    public static void showWarningLeaveApp(Activity activity, String title, String message, String agreeString, String cancelString) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        TextView title_tv = view.findViewById(R.id.title_tv);
        TextView dialog_message = view.findViewById(R.id.dialog_message);
        TextView dialog_cancel = view.findViewById(R.id.dialog_cancel);
        TextView dialog_agree = view.findViewById(R.id.dialog_agree);
        title_tv.setText(title);
        dialog_message.setText(message);
        dialog_cancel.setText(cancelString);
        dialog_agree.setText(agreeString);

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener sees myDialog
                // already null.
                closeDialog();
                if (onWarningDialogClickListener != null) {
                    onWarningDialogClickListener.onDialogClick(v, ButtonState.IsCancel);
                }
            }
        });

        dialog_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (onWarningDialogClickListener != null) {
                    onWarningDialogClickListener.onDialogClick(v, ButtonState.IsAgree);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle);
        builder.setView(view)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("AIExercise", "視窗顯示錯誤：" + e.getMessage());
        }

        // Stored after show, even when show threw, so a later closeDialog still clears it.
        myDialog = dialog;
    }

    /** 關閉訊息視窗*/
    public static void closeDialog() {
        // Cancels, then clears the field, so a second call does nothing.
        if (myDialog != null) myDialog.cancel();
        myDialog = null;
    }

    /**
     * Receives the clicked view and which button it was; showWarningLeaveApp sends only IsAgree or
     * IsCancel.
     */
    public interface OnWarningDialogClickListener{
        void onDialogClick(View v, ButtonState mButtonState);
    }
}
