/*
 * Lists the third-party app records from AppIdentifierDB as toggle buttons and saves the chosen
 * custom_update flags when OK is pressed. InitParameter builds one button per record and gives it
 * an id equal to its position, so the click listener can use that id to index three parallel
 * structures: listMachine's children, machineStatelist and customList. A package that is not
 * installed gets a disabled button in the Invalid state. Clicks change only the in-memory records;
 * the OK handler writes every record back, then opens MainActivity and finishes. InitInterface
 * must run before InitTouch because InitTouch needs btnOk.
 */
package dalrito.com.aiexercise;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.protocol.Global;

import java.util.ArrayList;

public class EngineeringActivity extends BaseActivity {

    private Intent mIntent;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Config config;
    private LinearLayout listMachine;
    private Button btnOk;

    private Button selMeSoda;
    private Button selHealthSoda;
    private TextView textType;

    private ProgressDialog pDialog;

    private int IsMeSoda = 0;
    private int IsHealthSoda = 1;

    /**
     * Sent as the "Mode" extra by openApp; it starts at 0.
     */
    private int sodaType = 0;

    /**
     * Holds one entry per button, in the same order as customList, so index i describes the button
     * whose id is i.
     */
    private ArrayList<machineState> machineStatelist = new ArrayList<>();
    /**
     * Replaced by the list from the database at the end of InitParameter; clicks change these
     * records and OK saves them.
     */
    private ArrayList<AppIdentifierData> customList = new ArrayList<>();

    private enum machineState {
        TurnOn, TurnOff, Invalid
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineering);

        pDialog = null;

        InitParameter();
        InitInterface();
        InitTouch();
    }

    private void InitParameter() {

        // LogoActivity sets this flag back to false when it is created.
        Global.IsEngineering = true;
        Global.nowActivity = this;
        listMachine = findViewById(R.id.listMachine);

        AppIdentifierDB db = new AppIdentifierDB(this);

        // With an empty result no buttons are added, customList becomes empty, and OK saves
        // nothing.
        ArrayList<AppIdentifierData> customData = db.getThirdPartyIdentifier();
        if (customData.size() > 0) {


            int i = 0;
            for (AppIdentifierData appData : customData) {
                Button btn = new Button(this);
                String packName = appData.getApp_identifier();
                String appName = appData.getApp_name();
                int lastCode = getAppCode(packName);
                btn.setText(appName + "    " + getAppNameType(appName));
                // The disabled button gets no listener, but it still adds an Invalid entry so the
                // state list stays aligned with customList.
                if (lastCode == 0) {
                    btn.setEnabled(false);
                    machineStatelist.add(machineState.Invalid);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icons_unchecked, 0, 0, 0);
                } else {
                    btn.setOnClickListener(machineClick);

                    int status = appData.getCustom_update();
                    // A stored value of 1 starts the button checked (TurnOn); any other value
                    // starts it unchecked (TurnOff).
                    if (status == 1) {
                        btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icons_checked, 0, 0, 0);
                        machineStatelist.add(machineState.TurnOn);
                    } else {
                        btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icons_unchecked, 0, 0, 0);
                        machineStatelist.add(machineState.TurnOff);
                    }
                }

                // The id matches the child index only if listMachine holds no other children,
                // because the click handler calls getChildAt(id).
                btn.setId(i);
                listMachine.addView(btn);
                i++;
            }

        }

        customList = customData;

        db.close();
    }

    /**
     * Returns the installed versionCode, or 0 when the package is not found; an installed app
     * whose versionCode is 0 is also treated as missing.
     */
    private int getAppCode(String packageName) {

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Splitting gives more than one part only when "dalrito" is followed by more text. "dalrito X"
     * gives two parts and the first label; "Xideabus" gives one part and the google play label.
     */
    private String getAppNameType(String appName) {

        String me = "檢查類別：一體機";
        String play = "檢查類別：google play";

        // split takes a regex and drops trailing empty strings, so "Xdalrito" also yields one part
        // and gets the google play label.
        String[] appSplit = appName.split("dalrito");
        if (appSplit.length > 1) {
            return me;
        } else {
            return play;
        }

    }

    /**
     * Flips the clicked entry's icon, state and custom_update together. For example, a record
     * stored with 1 starts as TurnOn; one click shows the unchecked icon, sets TurnOff and sets
     * custom_update to 0, and a second click restores 1.
     */
    private View.OnClickListener machineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int machineI = v.getId();
            Button machineView = (Button) listMachine.getChildAt(machineI);
            machineState state = machineStatelist.get(machineI);
            AppIdentifierData machineData = customList.get(machineI);

            switch (state) {
                case TurnOn:
                    machineView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icons_unchecked, 0, 0, 0);
                    state = machineState.TurnOff;
                    machineData.setCustom_update(0);
                    break;
                case TurnOff:
                    machineView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icons_checked, 0, 0, 0);
                    state = machineState.TurnOn;
                    machineData.setCustom_update(1);
                    break;
                case Invalid:
                    machineView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.icons_unchecked, 0, 0, 0);
                    break;

            }
            // state is a local copy of the enum, so the new value must be stored back for the next
            // click to toggle from it.
            machineStatelist.set(machineI, state);
            customList.set(machineI, machineData);
        }
    };

    private void InitInterface() {

        btnOk = findViewById(R.id.btnOk);
    }

    public void InitTouch() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The database writes below run on the UI thread between showing this dialog and
                // setCompletingRun.
                setStartingRunProgressDialog(getString(R.string.Processing), false, false);


                AppIdentifierDB db = new AppIdentifierDB(EngineeringActivity.this);

                // Every record is written, including ones the user never toggled.
                for (AppIdentifierData appIdentifierData : customList) {
                    db.updateData(appIdentifierData);
                }

                db.close();

                setCompletingRun();

                startActivity(
                        new Intent(EngineeringActivity.this, MainActivity.class));
                overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
                EngineeringActivity.this.finish();
            }
        });
    }

    /**
     * Starts the package's launch intent with Engineering=true and Mode=sodaType, then finishes
     * this activity. Returns false when the package has no launch intent or the activity cannot be
     * found.
     */
    public boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.putExtra("Engineering", true);
            i.putExtra("Mode", sodaType);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            EngineeringActivity.this.finish();
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference; setCompletingRun
     * dismisses it and clears the reference.
     */
    public void setStartingRunProgressDialog(String progressDialogMessage, boolean indeterminate, boolean cancelable) {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(progressDialogMessage);
        pDialog.setIndeterminate(indeterminate);
        pDialog.setCancelable(cancelable);

        pDialog.show();
    }

    @Override
    public void setCompletingRun() {

        // With no dialog shown, this only clears the reference.
        if (pDialog != null)
            pDialog.dismiss();

        pDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
