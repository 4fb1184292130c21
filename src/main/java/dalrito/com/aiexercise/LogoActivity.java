/*
 * Splash screen that prepares shared state and then decides where the app goes next. onCreate
 * clears the Global flags, deletes the files in the OBB directory, shows the version, and records
 * in Parameter.haveTable whether the a.i.taiwantable package is installed. The launching intent
 * picks the path. A non-zero uploadTable extra hands the TABLE list to Config and finishes on
 * success. A url extra goes straight to MainActivity. Otherwise a 3-second timer opens
 * MainActivity, or, after a long press on the engineering button with that package installed, a
 * password dialog that can lead to EngineeringActivity.
 */
package dalrito.com.aiexercise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.library.Parameter;
import dalrito.com.aiexercise.protocol.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the timer callback, so 3000 is 3 seconds.
     */
    private static final int TIME = 3000; //for closing splash screen
    private Timer timer;
    private TextView textVer;

    /**
     * Read only when the timer fires, so the long press counts only if it happens within those 3
     * seconds.
     */
    private boolean IsEngineeringMode = false;
    private Button engineeringMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_logo);
        setPresetSPOZ_for_v39();


        Global.IsEngineering = false;

        Toolbar cToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(cToolbar);

        Global.lockInstall = false;

        // Only top-level entries are deleted; File.delete fails on a non-empty directory, so such
        // an entry is reported as not deleted.
        File obbDir = this.getObbDir();
        File[] files = obbDir.listFiles();
        for (File file : files) {
            if (file.exists()) {
                if (file.delete()) {
                    System.out.println("file Deleted :" + file.getName());
                } else {
                    System.out.println("file not Deleted :" + file.getName());
                }
            }
        }


        textVer = findViewById(R.id.textVer);
        textVer.setText(getVersion());


        checkHaveTable();

        engineeringMode = findViewById(R.id.engineeringMode);

        engineeringMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                IsEngineeringMode = true;

                // Returning false leaves the long press unconsumed, so the view's other handling
                // still runs.
                return false;
            }
        });

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the normal splash path.
        int resultAutoUpData = intent.getIntExtra("uploadTable", 0);
        if (resultAutoUpData == 0) {
            String from = intent.getStringExtra("url");
            // With a url extra the timer never starts, so a long press has no effect on this path.
            if (from != null) {
                Parameter.fromURL = from;
                goNextPage();
            } else {
                Global.firstOpen = true;
                startTimer();
            }
        } else {

            // If setUpdateTable returns false, the activity stays open with no timer and no
            // navigation started.
            ArrayList<String> results = intent.getStringArrayListExtra("TABLE");

            Config config = Config.getInstance(this);
            boolean isUploadSuccess = config.setUpdateTable(results);
            if (isUploadSuccess) {
                finish();
            }
        }
    }

    private String getVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "5.3" is shown as "v5.3".
            return "v" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return getString(R.string.myVersion);
        }

    }

    private void startTimer(){

        // Cancelling first ensures only one pending callback exists.
        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on a background thread, so the dialog and activity start are
                // posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (IsEngineeringMode) {

                            // Checks again at the moment the timer fires instead of reusing
                            // Parameter.haveTable.
                            boolean haveTable = haveDalriToTable();

                            if (haveTable) {
                                showDialog();
                            } else {
                                goNextPage();
                            }

                        } else {
                            goNextPage();
                        }
                    }
                });
            }
        }, TIME);
    }

    private void cancelTimer(){

        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void goNextPage() {
        startActivity(new Intent(LogoActivity.this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogoActivity.this.finish();
    }

    private void goEnEngineering() {
        startActivity(new Intent(LogoActivity.this, EngineeringActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogoActivity.this.finish();
    }

    private void checkHaveTable() {

        try {
            PackageInfo pi = getPackageManager().getPackageInfo("a.i.taiwantable", 0);

            // haveTable is true only when the package is installed and reports a non-null
            // versionName.
            if (pi.versionName == null) {
                Parameter.haveTable = false;
            } else {
                Parameter.haveTable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Parameter.haveTable = false;
        }

    }

    /**
     * Unlike checkHaveTable, this returns true for any installed package, whatever its
     * versionName.
     */
    private boolean haveDalriToTable() {

        try {
            getPackageManager().getPackageInfo("a.i.taiwantable", 0);

            return true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return false;
        }
    }

    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        EditText et_password = view.findViewById(R.id.et_password);
        ImageView ivEye = view.findViewById(R.id.iv_eye);
        // A one-element array lets the anonymous listener change the flag, since captured locals
        // must be effectively final.
        final boolean[] isOpenEye = {false};
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenEye[0]) {
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        dialog.setTitle(getString(R.string.Engineering));
        dialog.setView(view);
        // Not cancelable, so the user must press a button; every button leads to another activity.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only an exact match opens EngineeringActivity; any other text, including empty
                // input, continues to MainActivity.
                if (et_password.getText().toString().contentEquals("123456")) {
                    goEnEngineering();
                } else {
                    goNextPage();
                }

            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goNextPage();
            }
        });
        dialog.show();
    }

    private void toKill(int type) {
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timer so its callback cannot start an activity after this one is
        // destroyed.
        cancelTimer();
        super.onDestroy();
    }
}
