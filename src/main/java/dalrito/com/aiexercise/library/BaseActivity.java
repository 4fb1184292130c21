/*
 * Shared base activity for the app's screens: it sets up the API connection, keeps the screen on,
 * records display scaling, loads the preference store and closes the screen when Home is pressed.
 * onCreate runs these steps in order, and onDestroy stops the home-button watcher it started. The
 * scaling values, login fields and progress dialog are static, so every subclass in the process
 * sees the same values. The package-choice helpers read and write the stored type through Config,
 * so they rely on onCreate having run first.
 */
package dalrito.com.aiexercise.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import dalrito.com.aiexercise.api.ApiConnection;
import dalrito.com.aiexercise.data.GetSystemTable;

public class BaseActivity extends AppCompatActivity {

    public static final boolean DEBUG_MODE = false;

    private static final String TAG = "BaseActivity";

    /**
     * Measured display values, filled once per process in onCreate; the scaling factors are the
     * measured size divided by the 800x1280 reference, so a 1080-pixel-wide screen gives ScalingW
     * 1.35.
     */
    public static float Prac_density = 0.0F;
    public static float Ref_density = 320F;
    public static int Prac_width, Prac_height;
    public static int Ref_width = 800, Ref_height = 1280;
    public static float ScalingW, ScalingH;

    public static boolean IsLogin = false;
    public static String LoginUrl = "";

    public GetSystemTable getSystemTable;
    private HomeWatcher mHomeWatcher;

    public Config config;
    /**
     * Static, so one dialog reference is shared across all activities and each new start replaces
     * the previous one.
     */
    private static ProgressDialog pDialog;

    public static boolean runFirstFlag = false;//是否啟動是第一次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConnection.init(BaseActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The static flag limits measurement to the first activity created in the process; later
        // activities reuse the stored values, so a later size change is not picked up.
        if (runFirstFlag == false) {
            runFirstFlag = true;
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Prac_width = metrics.widthPixels;
            Prac_height = metrics.heightPixels;
            Prac_density = metrics.density;

            // Casting before dividing avoids integer division, which would give 0 for a 720-pixel
            // width instead of 0.9.
            ScalingW = (float) Prac_width / (float) Ref_width;
            ScalingH = (float) Prac_height / (float) Ref_height;
        }


        // getInstance returns the same process-wide object on every call, so all activities share
        // one Config.
        config = Config.getInstance(BaseActivity.this);
        getSystemTable = new GetSystemTable();
        InitHomeWatcher();
    }

    @Override
    protected void onDestroy() {
        // The watcher is always created in onCreate, so it is non-null here; clearing it
        // afterwards drops the listener that refers to this activity.
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
        super.onDestroy();
    }

    /**
     * Registers a listener so that pressing Home finishes this activity instead of leaving it in
     * the background; a long press does nothing.
     */
    private void InitHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // After this, getIntent on this activity returns null.
                setIntent(null);

                // Both branches end in finish(); on newer API levels a garbage collection is also
                // requested, and any exception there is swallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        System.gc();
                        setIntent(null);

                        finish();
                    } catch (final Exception ex) {
                    }
                } else {
                    setIntent(null);
                    finish();

                }

            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();

    }

    /**
     * Builds and shows the dialog on the given activity and stores it in the shared field, so
     * setCompletingRun from any subclass can close it.
     */
    public void setStartingRunProgressDialog(String pDialogString, boolean pDialogIndeterminate, boolean pDialogCancelable, Activity mActivity) {
        pDialog = new ProgressDialog(mActivity);
        pDialog.setMessage(pDialogString);
        pDialog.setIndeterminate(pDialogIndeterminate);
        pDialog.setCancelable(pDialogCancelable);
        pDialog.show();

    }

    /**
     * With no dialog recorded, this only resets the field to null, so repeated calls do not throw.
     */
    public void setCompletingRun() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }


    /**
     * Only for the community package name: a stored type of 0 or the unset default 99 returns
     * false and is written back as 0; for example, 99 becomes 0 and returns false, while 2 returns
     * true. Any other name returns true.
     */
    public boolean getPresetSPOZType(String mApp, Config configs) {
        if (mApp.contentEquals("com.dalrito.spoz.community")) {
            int mSPOZ_Type = configs.getSPOZType();
            if (mSPOZ_Type == 0 || mSPOZ_Type == 99) {
                configs.setSPOZType(0);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Detects which of the two packages are installed. If both are, a dialog asks for a choice.
     * Otherwise the choice is stored without asking: community-only stores type 1, and any other
     * case, including neither installed, stores type 2. A notice then names the default.
     */
    public void setCheckLocalSPOZ() {
        boolean hasCommunity = false;
        boolean hasMultiplayer = false;
        String titleSpozString = "SPOZ 家庭版";
        PackageManager pm = getPackageManager();


        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and catching
            // that is the only presence test used here.
            pm.getPackageInfo("com.dalrito.spoz.community", 0);
            hasCommunity = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasCommunity = false;
            e.printStackTrace();
        }


        try {
            pm.getPackageInfo("com.dalrito.spoz.multiplayer", 0);
            hasMultiplayer = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            hasMultiplayer = false;
        }


        if (hasCommunity && hasMultiplayer) {
            AlertDialog.Builder mBuilder;
            mBuilder = new AlertDialog.Builder(BaseActivity.this);
            mBuilder.setTitle("SPOZ");
            mBuilder.setMessage("請選擇之後要開起的SPOZ");
            // The dialog cannot be dismissed without a button, and the type is written only in
            // these click handlers, so it stays unchanged until the user taps.
            mBuilder.setCancelable(false);
            mBuilder.setPositiveButton("SPOZ 家庭版", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    config.setSPOZType(1);
                    config.setNEED_CheckSPOZ_Multiplayer(0);
                }
            });
            mBuilder.setNegativeButton("SPOZ 多人版", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    config.setSPOZType(2);
                    config.setNEED_CheckSPOZ_Multiplayer(1);
                }
            });
            mBuilder.show();

        } else {
            if (hasCommunity) {
                config.setSPOZType(1);
                config.setNEED_CheckSPOZ_Multiplayer(0);
            } else {
                config.setSPOZType(2);
                config.setNEED_CheckSPOZ_Multiplayer(1);
                titleSpozString = "SPOZ 多人版";
            }

            AlertDialog.Builder mBuilder;
            mBuilder = new AlertDialog.Builder(BaseActivity.this);
            mBuilder.setTitle("SPOZ");
            mBuilder.setMessage("預設前往SPOZ為：" + titleSpozString + "\n" + "若更換需要重新登入才能更改");
            mBuilder.setCancelable(false);
            mBuilder.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            mBuilder.show();
        }
    }

    /**
     * Maps the community package name to the package chosen by the stored type: 1 keeps it, and
     * any other value, including 0 or 99, yields the multiplayer name. Other names are returned
     * unchanged.
     */
    public String getSpozApp(String SpozApk) {
        if (SpozApk.contentEquals("com.dalrito.spoz.community")) {
            if (config.getSPOZType() == 1) {
                //家庭版
                return "com.dalrito.spoz.community";

            } else {
                //多人版
                return "com.dalrito.spoz.multiplayer";

            }
        } else {
            return SpozApk;
        }

    }

    /**
     * Runs its body only while the type is still the unset default 99. Unlike setCheckLocalSPOZ,
     * it shows no dialog and picks type 2 when both packages are installed.
     */
    public void setPresetSPOZ_for_v39() {
        if (config.getSPOZType() == 99) {
            // Overwriting 99 right away means every later call skips this block.
            config.setSPOZType(0);
            boolean hasCommunity = false;
            boolean hasMultiplayer = false;

            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo("com.dalrito.spoz.community", 0);
                hasCommunity = true;
            } catch (PackageManager.NameNotFoundException e) {
                hasCommunity = false;
                e.printStackTrace();
            }

            try {
                pm.getPackageInfo("com.dalrito.spoz.multiplayer", 0);
                hasMultiplayer = true;
            } catch (PackageManager.NameNotFoundException e) {
                hasMultiplayer = false;
                e.printStackTrace();
            }


            if (hasCommunity && hasMultiplayer) {
                config.setSPOZType(2);
                config.setNEED_CheckSPOZ_Multiplayer(1);//都有裝呈現多人版
            } else if (hasCommunity) {
                config.setSPOZType(1);
                config.setNEED_CheckSPOZ_Multiplayer(0);
            } else {
                config.setSPOZType(2);//都沒裝也呈現多人版
                config.setNEED_CheckSPOZ_Multiplayer(1);
            }


        }

    }

    /**
     * Ends the whole app process when run, not just this activity, so all activities and any
     * unsaved state in the process are lost.
     */
    public Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }

        private void ForceClose() {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
    };


}
