/*
 * Process-wide singleton over one private SharedPreferences file named after the app's package. It
 * stores app names and download addresses for several companion apps, the selected package type, a
 * mode value, a set of per-app check flags, a privacy-consent flag and a table string. getInstance
 * creates it on the first call and returns that same object afterwards, keeping the Context passed
 * on that first call. Each setter commits its own edit, and each getter falls back to a default
 * field when the key was never written. setUpdateTable rewrites all check flags together from a
 * list of tags, while the multiplayer flag can also be set on its own.
 */
package dalrito.com.aiexercise.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Config {

    /**
     * Assigned the same object as preferences in the constructor, so both fields read the same
     * file.
     */
    private SharedPreferences preferences2;
    private static Config instance = null;
    /**
     * Holds the Context from the first getInstance call; Contexts passed on later calls are
     * ignored.
     */
    private static Context mContext = null;
    private SharedPreferences preferences;


    /**
     * These are the stored key names. Changing one leaves previously saved values under the old
     * key, and the getter then returns its default.
     */
    private String PREFERENCES_Spoz_appName = "SpozApp";
    private String PREFERENCES_Spoz_downloadUrl = "SpozDownloadUrl";

    private String PREFERENCES_MeSoda_appName = "MaSodaAppName";
    private String PREFERENCES_MeSoda_downloadUrl = "MeSodaDownloadUrl";

    private String PREFERENCES_HealthSoda_appName = "HealthSodaAppName";
    private String PREFERENCES_HealthSoda_downloadUrl = "HealthSodaDownloadUrl";

    private String PREFERENCES_Brainrich_appName = "BrainrichAppName";
    private String PREFERENCES_Brainrich_downloadUrl = "BrainrichDownloadUrl";

    private String PREFERENCES_AI_Exercise_appName = "AIExerciseAppName";
    private String PREFERENCES_AI_Exercise_downloadUrl = "AIExerciseDownloadUrl";

    private String PREFERENCES_KADA_appName = "KADAAppName";
    private String PREFERENCES_KADA_downloadUrl = "KADADownloadUrl";

    private String PREFERENCES_DalriToTable_appName = "DalriToTableAppName";
    private String PREFERENCES_DalriToTable_downloadUrl = "DalriToTableDownloadUrl";

    private String PREFERENCES_SpozMultiplayer_appName = "PREFERENCES_SpozMultiplayer";
    private String PREFERENCES_SpozMultiplayer_downloadUrl = "SpozMultiplayer_downloadUrl";

    private String PREFERENCES_SodaMode = "PREFERENCES_SodaMode";

    private String PREFERENCES_CheckTAKA = "CheckTAKA";
    private String PREFERENCES_CheckSODA = "CheckSODA";
    private String PREFERENCES_CheckMeSODA = "CheckMeSODA";
    private String PREFERENCES_CheckSPOZ = "CheckSPOZ";
    private String PREFERENCES_CheckSPOZ_Multiplayer = "CheckSPOZ_Multiplayer";
    private String PREFERENCES_CheckKADA = "CheckKADA";
    private String PREFERENCES_CheckSMat = "CheckSMat";

    private String PREFERENCES_SpozType = "SPOZType";
    private String PREFERENCES_DalritoTableString = "DalritoTableString";

    /**
     * Returned by the getters when a key is absent; every download-address default is an empty
     * string.
     */
    private String default_SpozAppName = "Spoz_v1";
    private String default_SpozDownloadUrl = "";

    private String default_MeSodaAppName = "MeSoda_v1";
    private String default_MeSodaDownloadUrl = "";


    private String default_HealthSodaAppName = "HealthSoda_v1";
    private String default_HealthSodaDownloadUrl = "";


    private String default_BrainrichAppName = "Brainrich_v1";
    private String default_BrainrichDownloadUrl = "";


    private String default_AI_Exercise_appName = "AIExercise_v1";
    private String default_AI_Exercise_downloadUrl = "";


    private String default_DalriToTable_appName = "DalriToTable_v1";
    private String default_DalriToTable_downloadUrl = "";

    private String default_KADA_appName = "KADA_v1";
    private String default_KADA_downloadUrl = "";

    private int default_SodaMode = 0;

    private String default_SpozMultiplayerAppName = "SpozMultiplayer_v1";
    private String default_SpozMultiplayerDownloadUrl = "";


    /**
     * Also the value returned when the type was never written; BaseActivity treats it as unset and
     * replaces it.
     */
    private int default_SPOZType = 99;//0:不指定 1:家庭版 2:多人版
    private String default_String = "";

    /**
     * Flag defaults apply only until setUpdateTable first runs, because that call writes every
     * flag key.
     */
    private int NEED_CheckTAKA = 1;
    private int NEED_CheckSODA = 0;
    private int NEED_CheckMeSODA = 1;
    private int NEED_CheckSPOZ = 1;
    private int NEED_CheckSPOZ_Multiplayer = 0;
    private int NEED_CheckKADA = 0;
    private int NEED_CheckSMat = 0;

    /**
     * Written by reSetTable for every flag not named in the update list.
     */
    private int NoCheck = 0;


    /**
     * Splits the stored comma-separated string, so "a,b" gives [a, b]. A missing key yields a
     * one-element list holding an empty string, not an empty list. Arrays.asList returns a
     * fixed-size list, so add or remove throws.
     */
    public List<String> getOpenDesktop() {
        String open = preferences2.getString("PREFERENCES_DESKTOPS", "");

        String[] strCode = open.split(",");
        return Arrays.asList(strCode);
    }


    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;
    }


    private Config(Context context) {
        Config.mContext = context;
        // Opens a file named after the app's package in MODE_PRIVATE, so only this app can read
        // it.
        preferences = mContext.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        preferences2 = preferences;
    }

    public void setHaveAgreePrivacy(boolean AgreePrivacy) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AgreePrivacy", AgreePrivacy);
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored here and in every other setter.
        editor.commit();
    }

    public boolean getHaveAgreePrivacy() {
        // Returns false until setHaveAgreePrivacy has been called.
        return preferences.getBoolean("AgreePrivacy", false);

    }


    public void setDalritoTableString(String DalritoTableString) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_DalritoTableString, DalritoTableString);
        editor.commit();
    }

    public String getDalritoTableString() {
        return preferences.getString(PREFERENCES_DalritoTableString, default_String);
    }

    public void setSPOZType(int SpozType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_SpozType, SpozType);
        editor.commit();
    }

    public int getSPOZType() {
        return preferences.getInt(PREFERENCES_SpozType, default_SPOZType);
    }


    //設置 Soda mode
    public void setSodaMode(int SodaMode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_SodaMode, SodaMode);
        editor.commit();
    }


    //設置spoz
    public void setSpoz(String AppName, String DownloadUrl) {
        // Name and address go through one editor and one commit, so they are saved together.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_Spoz_appName, AppName);
        editor.putString(PREFERENCES_Spoz_downloadUrl, DownloadUrl);
        editor.commit();
    }

    //設置MeSoda
    public void setMeSoda(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_MeSoda_appName, AppName);
        editor.putString(PREFERENCES_MeSoda_downloadUrl, DownloadUrl);
        editor.commit();
    }

    //設置HealthSoda
    public void setHealthSoda(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_HealthSoda_appName, AppName);
        editor.putString(PREFERENCES_HealthSoda_downloadUrl, DownloadUrl);
        editor.commit();
    }


    //設置Brainrich
    public void setBrainrich(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_Brainrich_appName, AppName);
        editor.putString(PREFERENCES_Brainrich_downloadUrl, DownloadUrl);
        editor.commit();
    }

    //設置AIExercise
    public void setAIExercise(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_AI_Exercise_appName, AppName);
        editor.putString(PREFERENCES_AI_Exercise_downloadUrl, DownloadUrl);
        editor.commit();
    }

    //設置IdeaBusTable
    public void setDalriToTable(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_DalriToTable_appName, AppName);
        editor.putString(PREFERENCES_DalriToTable_downloadUrl, DownloadUrl);
        editor.commit();
    }

    //設置KADATable
    public void setKADATable(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_KADA_appName, AppName);
        editor.putString(PREFERENCES_KADA_downloadUrl, DownloadUrl);
        editor.commit();
    }


    public void setSpozMultiplayer(String AppName, String DownloadUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_SpozMultiplayer_appName, AppName);
        editor.putString(PREFERENCES_SpozMultiplayer_downloadUrl, DownloadUrl);
        editor.commit();
    }


    public int getSodaMode() {
        return preferences.getInt(PREFERENCES_SodaMode, default_SodaMode);
    }


    /**
     * Each pair getter returns a new two-element array holding the name at index 0 and the
     * download address at index 1. On a fresh install this one returns the default name and an
     * empty address.
     */
    public String[] getSpoz() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_Spoz_appName, default_SpozAppName);
        mSpoz[1] = preferences.getString(PREFERENCES_Spoz_downloadUrl, default_SpozDownloadUrl);
        return mSpoz;
    }

    public String[] getMeSoda() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_MeSoda_appName, default_MeSodaAppName);
        mSpoz[1] = preferences.getString(PREFERENCES_MeSoda_downloadUrl, default_MeSodaDownloadUrl);
        return mSpoz;
    }


    public String[] getHealthSoda() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_HealthSoda_appName, default_HealthSodaAppName);
        mSpoz[1] = preferences.getString(PREFERENCES_HealthSoda_downloadUrl, default_HealthSodaDownloadUrl);
        return mSpoz;
    }

    public String[] getBrainrich() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_Brainrich_appName, default_BrainrichAppName);
        mSpoz[1] = preferences.getString(PREFERENCES_Brainrich_downloadUrl, default_BrainrichDownloadUrl);
        return mSpoz;
    }

    public String[] getAIExercise() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_AI_Exercise_appName, default_AI_Exercise_appName);
        mSpoz[1] = preferences.getString(PREFERENCES_AI_Exercise_downloadUrl, default_AI_Exercise_downloadUrl);
        return mSpoz;
    }

    public String[] getDalriToTable() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_DalriToTable_appName, default_DalriToTable_appName);
        mSpoz[1] = preferences.getString(PREFERENCES_DalriToTable_downloadUrl, default_DalriToTable_downloadUrl);
        return mSpoz;
    }

    public String[] getKADATable() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_KADA_appName, default_KADA_appName);
        mSpoz[1] = preferences.getString(PREFERENCES_KADA_downloadUrl, default_KADA_downloadUrl);
        return mSpoz;
    }

    public String[] getSpozMultiplayerTable() {
        String[] mSpoz = new String[2];
        mSpoz[0] = preferences.getString(PREFERENCES_SpozMultiplayer_appName, default_SpozMultiplayerAppName);
        mSpoz[1] = preferences.getString(PREFERENCES_SpozMultiplayer_downloadUrl, default_SpozMultiplayerDownloadUrl);
        return mSpoz;
    }


    /**
     * Clears all seven flags and sets 1 for each recognised tag, all in one editor and a single
     * commit, so the flags change together. For example, [SODA, KADA] leaves CheckSODA and
     * CheckKADA at 1, mode 1, and every other flag 0. Unknown or repeated tags add nothing, an
     * empty list zeroes all flags and leaves the mode untouched, and a null list throws at the
     * loop. Always returns true.
     */
    public boolean setUpdateTable(ArrayList<String> mArry) {

        SharedPreferences.Editor editor = preferences.edit();
        reSetTable(editor);
        for (String str : mArry) {
            // contentEquals matches only the exact, case-sensitive tag text.
            if (str.contentEquals("TAKA")) {
                editor.putInt(PREFERENCES_CheckTAKA, 1);
            } else if (str.contentEquals("SODA")) {
                editor.putInt(PREFERENCES_CheckSODA, 1);
                // SODA and MeSODA both write the mode, so the later tag in the list wins; [SODA,
                // MeSODA] ends with mode 0.
                editor.putInt(PREFERENCES_SodaMode, 1);
            } else if (str.contentEquals("MeSODA")) {
                editor.putInt(PREFERENCES_CheckMeSODA, 1);
                editor.putInt(PREFERENCES_SodaMode, 0);
            } else if (str.contentEquals("SPOZ")) {
                editor.putInt(PREFERENCES_CheckSPOZ, 1);
            } else if (str.contentEquals("SPOZ_Multiplayer")) {
                editor.putInt(PREFERENCES_CheckSPOZ_Multiplayer, 1);
            } else if (str.contentEquals("KADA")) {
                editor.putInt(PREFERENCES_CheckKADA, 1);
            } else if (str.contentEquals("SMat")) {
                editor.putInt(PREFERENCES_CheckSMat, 1);
            }

        }
        editor.commit();
        return true;
    }

    /**
     * Only stages writes in the caller's editor, and nothing is saved until the caller commits.
     * The mode key is not reset.
     */
    private boolean reSetTable(SharedPreferences.Editor editor) {

        editor.putInt(PREFERENCES_CheckKADA, NoCheck);
        editor.putInt(PREFERENCES_CheckMeSODA, NoCheck);
        editor.putInt(PREFERENCES_CheckSMat, NoCheck);
        editor.putInt(PREFERENCES_CheckSODA, NoCheck);
        editor.putInt(PREFERENCES_CheckSPOZ, NoCheck);
        editor.putInt(PREFERENCES_CheckSPOZ_Multiplayer, NoCheck);
        editor.putInt(PREFERENCES_CheckTAKA, NoCheck);

        return true;
    }

    /**
     * Before the first update, TAKA, MeSODA and SPOZ default to 1 and the other flags default to
     * 0.
     */
    public int getNEED_CheckTAKA() {
        return preferences.getInt(PREFERENCES_CheckTAKA, NEED_CheckTAKA);
    }

    public int getNEED_CheckSODA() {
        return preferences.getInt(PREFERENCES_CheckSODA, NEED_CheckSODA);
    }

    public int getNEED_CheckMeSODA() {
        return preferences.getInt(PREFERENCES_CheckMeSODA, NEED_CheckMeSODA);
    }

    public int getNEED_CheckSPOZ() {
        return preferences.getInt(PREFERENCES_CheckSPOZ, NEED_CheckSPOZ);
    }

    /**
     * Sets this flag on its own; the next setUpdateTable call overwrites it.
     */
    public void setNEED_CheckSPOZ_Multiplayer(int NEED_CheckSPOZ_Multiplayer) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_CheckSPOZ_Multiplayer, NEED_CheckSPOZ_Multiplayer);
        editor.commit();
    }

    public int getNEED_CheckSPOZ_Multiplayer() {
        return preferences.getInt(PREFERENCES_CheckSPOZ_Multiplayer, NEED_CheckSPOZ_Multiplayer);
    }


    public int getNEED_CheckKADA() {
        return preferences.getInt(PREFERENCES_CheckKADA, NEED_CheckKADA);
    }

    public int getNEED_CheckSMat() {
        return preferences.getInt(PREFERENCES_CheckSMat, NEED_CheckSMat);
    }


}
