/*
 * Process-wide helpers and state shared across the app. Static flags such as IsCommunity steer
 * other classes; for example, StringAnalysis reads it to pick a package. startSystemInstallApk,
 * showDownloadApkFail and getDownloadFolder read nowActivity directly, so it must point at a live
 * Activity before they run. The APK helpers share one path scheme, the OBB directory plus
 * name.apk, so the file that apkFilePathExists checks is the one getDownloadFolder returns.
 * getDownloadVersion pulls a version string out of a download URL, and the update services use it
 * when they broadcast an update.
 */
package dalrito.com.aiexercise.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class Global {

    public static final boolean IS_DEBUG_MODE = false;
    public static final boolean IS_Audit_MODE = false;

    public static final String AI_Exercise_ID = "com.dalrito.aiexercise";
    public static final String AI_Exercise_Specialty_ID = "com.dalrito.aiexercise.community";
    public static final String AppAiExercise = "AIExercise";
    public static final String AppKada = "Kada";
    public static final String AppSpoz = "Spoz";
    public static final String AppSpozMultiplayer = "SpozMultiplayer";
    public static final String AppBrainRich = "brainrich";
    public static final String AppDalriToTable = "DalriToTable";
    public static final String AppHealthSoda = "HealthSoda";
    public static final String AppMeSoda = "MeSoda";


    /**
     * StringAnalysis reads this to choose the community or the personal package for each training
     * request.
     */
    public static boolean IsCommunity = true;
    public static boolean IsFirstBoot = false;
    public static boolean firstOpen = false;
    public static boolean IsEngineering = false;
    public static boolean lockInstall = false;
    public static boolean LogoGoToOpenCamera = false;
    public static boolean CloseAppThanGotoCourse = false;

    public static ArrayList<String> waitInstallApk = new ArrayList<>();

    public static int downloadCount = 0;
    public static int FailCount_checkWifi = 0;
    public static String UPDATE_APK_DEFAULT_FILENAME = "update.apk";

    public static Activity mActivity;
    /**
     * The install, dialog and download-folder helpers use this with no null check.
     */
    public static Activity nowActivity;

    /**
     * Stored in AnalysisModule.type. StringAnalysis sets CameraNew for face requests and maps the
     * other two from the camera data's own type.
     */
    public enum CameraType {
        CameraNew, CameraIdentify, CameraQRCode
    }

    /**
     * Get System Language
     */
    public static String getSysLanguage() {
        String language = Locale.getDefault().getLanguage();

        // Maps the default locale to a short code, and anything not matched falls through to tw.
        // For example, zh with country CN gives cn, zh with TW gives tw, and fr also gives tw.
        if (language.equals("en"))
            language = "en";
        else if (language.equals("ja"))
            language = "jp";
        else if (language.equals("zh") && Locale.getDefault().getCountry().equals("CN"))
            language = "cn";
        else if (language.equals("vi"))
            language = "vi";
        else
            language = "tw";

        return language;
    }

    /**
     * 檢查Wifi狀態
     */
    public static boolean getWifiState(Context mContext) {
        boolean wifiState = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getActiveNetworkInfo();
        // This reports true for any active network that is connected, whatever its transport. With
        // no active network it returns false.
        if (wifiNetwork == null) {
            wifiState = false;
        } else {
            if (wifiNetwork.isConnected()) {
                wifiState = true;
            } else {
                wifiState = false;
            }
        }
        return wifiState;
    }

    public static boolean apkFilePathExists(Context mContext,String appName) {
        // Same path as getDownloadFolder: for appName X the file checked is <obb dir>/X.apk.
        String pathName = mContext.getObbDir()+"/"+ appName +".apk";
        File file = new File(pathName);
        if (!file.exists())
            return false;

        return true;
    }


    /**
     * 安裝APK檔
     *
     * @param filePath 要安的APK檔路徑
     */
    public static void startSystemInstallApk(String filePath) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nowActivity.startActivity(intent);

    }

    /**
     * 顯示下載APK失敗的訊息
     */
    public static void showDownloadApkFail(String apkName) {
        String msg = apkName + "下載失敗";
        // Needs nowActivity to be set. The dialog can't be cancelled, so the single button is the
        // only way out. Its empty handler relies on the dialog dismissing itself on click.
        AlertDialog.Builder builder = new AlertDialog.Builder(nowActivity);
        builder.setTitle("錯誤");
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton(
                "確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }

    public static void installApk(Context context, File file) {
        try {
            // Missing files and names without the apk extension are ignored silently. Any
            // exception is printed and swallowed, so the caller gets no signal of failure.
            if (file.exists()) {
                String file_split = file.getName();
                // Pattern.quote is needed because split takes a regex, where a bare dot matches
                // any character. update.apk gives [update, apk]. A name with no dot gives one
                // element, which is compared whole.
                String[] list = file_split.split(Pattern.quote("."));
                if (list[list.length - 1].equals("apk")) {
                    // Both branches send the same ACTION_VIEW intent; on N and later the VM policy
                    // is reset first, as in startSystemInstallApk.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getDownloadFolder(String app) {
        return new File(nowActivity.getObbDir() + "/" + app + ".apk");
    }

    public static String getDownloadVersion(String url,String defVersion) {
        // Returns the text after the last underscore of the URL's final segment, with .apk
        // removed. For example, .../app_1.2.3.apk gives 1.2.3, and a file name with no underscore
        // returns defVersion.
        String[] urlArray = url.split("/");
        String[] appArray = urlArray[urlArray.length-1].split("_");
        if (appArray.length>1)
            return appArray[appArray.length-1].replace(".apk","");
        else
            return defVersion;
    }
}
