/*
 * Keeps a JSON table in a file under a directory on external storage, mirrored as a string in
 * Config. It uses the table to reset course state, clear it on logout, launch a course in another
 * installed app, and list the packages the table allows. Each public method first locates the
 * file. When the file is missing, it is recreated from the Config copy, and the method returns
 * early if that copy is empty or the file cannot be read. The methods that change the table parse
 * it with org.json, set keys, and overwrite the file starting with a byte-order mark. The reset
 * and logout methods also store the new text back in Config.
 */
package dalrito.com.aiexercise.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import dalrito.com.aiexercise.R;
import dalrito.com.aiexercise.base.MyAlert;
import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.moudle.AnalysisModule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemTable {

    /**
     * File name and JSON keys shared by all methods. Despite its extension, the file holds one
     * JSON object with the package list, course flag, today's entries, account details, preset and
     * last training app.
     */
    private String
            tableCSV = "dalritoTable.csv",          // path - table
            paramTable = "Table",                   // json - get app table
            paramCourse = "OpenCourse",             // json - course state
            paramTodayCourse = "TodayCourse",       // json - today course
            paramAccount = "account",               // json - account
            paramMemberCode = "memberCode",         // json - member code
            paramData = "data",                     // json - today course
            paramMoreSPOZ = "moreSPOZ",             // json - SPOZ customize
            paramPresetSPOZ = "presetSPOZ",         // json - customize preset
            paramTrainingAPP = "TrainingAPP";       // json - training app over return

    /** ↓↓↓ ↓↓↓ ↓↓↓ -- Initial Table Config-- ↓↓↓ ↓↓↓ ↓↓↓ */

    public void setBuildTableInitCSV(BaseActivity activity, Config config) {

        // Resets the table for a fresh start: the course flag becomes 0 and today's course an
        // empty array, while other keys are kept. If the file must be rebuilt and creation fails,
        // writeCSV skips the null file but Config still receives the new text.
        File tableFile = checkCSVIsExists(activity);      // file is exists
        String contents;

        try {

            JSONObject jsonTable;

            if (tableFile == null) {

                contents = config.getDalritoTableString();    // 没有 CSV 档，直接建立档案

                if (contents.contentEquals("")) {
                    return;
                }

                setBuildTableCSV(contents);
                tableFile = checkCSVIsExists(activity);

            } else {
                contents = readCSV(tableFile);

                if (contents == null)
                    return;
            }

            // Malformed text throws JSONException here; it is logged, and neither the file nor
            // Config changes.
            jsonTable = new JSONObject(contents);

            // 設定 [开启课程]
            jsonTable.put(paramCourse, 0);

            // 設定 [当日课程]
            JSONArray tableArray = new JSONArray();
            jsonTable.put(paramTodayCourse, tableArray);

            contents = jsonTable.toString();

            // 寫入
            writeCSV(tableFile, contents);

            // save table
            config.setDalritoTableString(contents);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Null-pointer failures in the steps above are logged under this tag instead of
            // propagating.
            Log.e("AIExercise", "null：" + e.getMessage());
        }

    }

    // 登出
    public void setLogoutTableCSV(BaseActivity activity, Config config){

        // Follows the same flow as the reset above, but also blanks account and memberCode and
        // sets presetSPOZ to 0. Only JSONException is caught here.
        File tableFile = checkCSVIsExists(activity);      // file is exists
        String contents;

        try {

            JSONObject jsonTable;

            if (tableFile == null) {

                contents = config.getDalritoTableString();    // 没有 CSV 档，直接建立档案

                if (contents.contentEquals("")) {
                    return;
                }

                setBuildTableCSV(contents);
                tableFile = checkCSVIsExists(activity);

            } else {
                contents = readCSV(tableFile);

                if (contents == null)
                    return;
            }

            jsonTable = new JSONObject(contents);

            // 設定 [开启课程]
            jsonTable.put(paramCourse, 0);

            // 清空 [帳號] 和 [會員Code]
            jsonTable.put(paramAccount, "");
            jsonTable.put(paramMemberCode, "");

            // 重設 [presetSPOZ] 為 0
            jsonTable.put(paramPresetSPOZ, 0);

            // 設定 [当日课程]
            JSONArray tableArray = new JSONArray();
            jsonTable.put(paramTodayCourse, tableArray);

            contents = jsonTable.toString();

            // 寫入
            writeCSV(tableFile, contents);

            // save table
            config.setDalritoTableString(contents);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The directory sits under the external storage root. mkdir creates only this last level and
     * its result is not checked, so the path is returned either way.
     */
    private String getFilePath() {
        String ideaTableExtDir = Environment.getExternalStorageDirectory() + "/DalritoTable";

        checkFilePath(ideaTableExtDir);
        return ideaTableExtDir;
    }

    private void checkFilePath(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdir();
    }

    /**
     * Returns null when the file does not exist; callers take null to mean the table must be
     * rebuilt from Config.
     */
    private File checkCSVIsExists(Context context) {

        String fileCSV = tableCSV;
        String filePath = getFilePath();

        File file = new File(filePath + "/" + fileCSV);

        if (!file.exists()) {
            return null;
        } else return file;

    }

    /**
     * Joins lines without separators, which keeps JSON valid because JSON never needs whitespace
     * between tokens. Returns null on any read failure, and callers then stop.
     */
    private String readCSV(File file) {
        BufferedReader br;
        StringBuilder strCSVBuilder = new StringBuilder();
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                strCSVBuilder.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return strCSVBuilder.toString();
    }

    /**
     * Overwrites the file (append is false) with a U+FEFF byte-order mark followed by the text in
     * UTF-8. A null file, as left by a failed rebuild, is skipped, and write errors are only
     * logged.
     */
    private void writeCSV(File file, String str) {

        if (file == null)
            return;

        BufferedWriter bw;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
            bw.write(0xFEFF);
            bw.write(str);
            bw.flush();
            bw.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * createNewFile returns false when the file already exists, so an existing table is never
     * overwritten and false is returned. Only a newly created, empty file gets the mark and
     * contents, so append mode writes from its start.
     */
    private boolean setBuildTableCSV(String contents) {

        String fileCSV = tableCSV;
        String filePath = getFilePath();

        File file = new File(filePath + "/" + fileCSV);
        boolean result;

        try {
            result = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (result) {

            BufferedWriter bw;

            try {

                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));

                bw.write(0xFEFF);
                bw.write(contents);

                bw.flush();
                bw.close();

                return true;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else return false;

    }

    /** ↓↓↓ ↓↓↓ ↓↓↓ --Go To Course Func. to Read and Write Table-- ↓↓↓ ↓↓↓ ↓↓↓ */

    // goto Course and get app table
    public boolean writeGoToCourseTableCSV(final BaseActivity activity, final AnalysisModule module, Config config) {

        // Launches the app named by module.PageName if the table lists it, after recording
        // account, memberCode, today's entries, the getSPOZType value and the chosen package in
        // the file. Returns true only when startActivity was reached. Every other outcome returns
        // false, some after an alert or a request for a local check.
        File tableFile = checkCSVIsExists(activity);    // file is exists
        String tableContents;

        try {

            JSONObject mainTableJSONObject,         // catch Table.csv json
                    moduleJSONObject;               // catch json string

            if (tableFile == null) {    // 没有 CSV 档，直接建立档案

                tableContents = config.getDalritoTableString();

                if (tableContents.contentEquals(""))
                    return false;

                setBuildTableCSV(tableContents);
                tableFile = checkCSVIsExists(activity);

            } else {
                tableContents = readCSV(tableFile);

                if (tableContents == null)
                    return false;
            }

            // Config receives the text as read, before the course keys below are set, so after a
            // launch the file holds newer content than Config.
            mainTableJSONObject = new JSONObject(tableContents);

            // save table
            config.setDalritoTableString(tableContents);

            // getJSONArray here and getInt for moreSPOZ throw when their keys are absent, which
            // ends in the JSONException alert.
            JSONArray jsonArray = mainTableJSONObject.getJSONArray(paramTable);

            // 获取设定的 SPOZ
            int spozMore = mainTableJSONObject.getInt(paramMoreSPOZ);

            // 指定应用为 SPOZ 社区/多人 标记，以及 spozMore 设定的类型(SPOZ社区/多人)
            boolean isCommunity = false;    // Go To Course Spoz Community
            // The community page takes the special path only when moreSPOZ is 1 or 2. With any
            // other value it must match a table entry exactly, like any other page.
            if ((module.PageName.contentEquals("com.dalrito.spoz.community") && spozMore == 2) ||
                    module.PageName.contentEquals("com.dalrito.spoz.community") && spozMore == 1)
                isCommunity = true;

            // 是否注册过 SPOZ 社区/多人板
            boolean isFound = false;

            // In the community case, each entry naming either of the two packages is handled. With
            // moreSPOZ 1, the first such entry becomes the target and ends the loop. Otherwise the
            // switch runs and continue keeps the loop going, so the last matching entry decides
            // isFound.
            for (int i = 0; i < jsonArray.length(); i++) {

                String jsonText = jsonArray.getString(i);

                if (isCommunity) {

                    if (jsonText.contentEquals("com.dalrito.spoz.community") ||
                            jsonText.contentEquals("com.dalrito.spoz.multiplayer")) {

                        if (spozMore == 1) {
                            module.PageName = jsonText;
                        } else { // 取 local 端的資料決定
                            // For example, a stored type of 1 picks the community package; 0 or 99
                            // resets the type to 0, asks the activity for a local check and leaves
                            // isFound false; any other value picks the multiplayer package.
                            switch (config.getSPOZType()) {
                                case 1:
                                    module.PageName = "com.dalrito.spoz.community";
                                    isFound = true;
                                    break;

                                case 0:
                                case 99:
                                    config.setSPOZType(0); // 沒連線過 SPOZ 清除預設值
                                    activity.setCheckLocalSPOZ(); // 沒連線過 Local SPOZ
                                    isFound = false;
                                    break;

                                default:
                                    module.PageName = "com.dalrito.spoz.multiplayer";
                                    isFound = true;
                                    break;
                            }
                            continue;
                        }

                        isFound = true;
                        break;
                    }

                } else if (module.PageName.contentEquals(jsonText)) {
                    isFound = true;
                    break;
                }
            }


            if (isFound) {

                // 开启课程
                final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(module.PageName);

                // A listed but uninstalled package has no launch intent, so the not-installed
                // alert is shown and the table is left unchanged.
                if (intent == null) {

                    MyAlert.showErrorMessage(activity,
                            activity.getResources().getString(R.string.table_error),
                            activity.getResources().getString(R.string.table_no_instal));

                    return false;
                }

                // module.json must hold account, memberCode and a data array; a missing key throws
                // before anything is written.
                moduleJSONObject = new JSONObject(module.json);

                String account = moduleJSONObject.getString(paramAccount);
                String memberCode = moduleJSONObject.getString(paramMemberCode);
                JSONArray todayCourse = moduleJSONObject.getJSONArray(paramData);

                mainTableJSONObject.put(paramCourse, 1);
                mainTableJSONObject.put(paramAccount, account);
                mainTableJSONObject.put(paramMemberCode, memberCode);
                mainTableJSONObject.put(paramTodayCourse, todayCourse);
                // Customize SPOZ Course Details
                mainTableJSONObject.put(paramPresetSPOZ, config.getSPOZType());
                // final training APP mark
                mainTableJSONObject.put(paramTrainingAPP, module.PageName);

                // The updated table is written before the intent is sent. A null tableFile from a
                // failed rebuild skips the write but the launch still proceeds.
                writeCSV(tableFile, mainTableJSONObject.toString());    // update table contents

                // The time extra is added only on API levels above Q, that is 30 and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    intent.putExtra("time", System.currentTimeMillis());
                }

                // The started app receives module.json unchanged as "data" and an empty "url".
                intent.putExtra("data", module.json);
                intent.putExtra("url", "");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                activity.startActivity(intent);

                return true;


            } else {

                // With a getSPOZType value of 0 in the community case, the activity is asked for a
                // local check instead of showing an error. Every other miss reports the page as
                // not openable.
                if (config.getSPOZType() == 0 && isCommunity) {

                    activity.setCheckLocalSPOZ();
                    return false;

                } else {

                    MyAlert.showErrorMessage(activity,
                            activity.getResources().getString(R.string.table_error),
                            activity.getResources().getString(R.string.table_not_open));

                    return false;
                }

            }

        } catch (JSONException e) {
            // Any JSON failure, whether in the table or in module.json, shows its message in an
            // alert and returns false.
            MyAlert.showErrorMessage(activity,
                    activity.getResources().getString(R.string.table_cancel_encode),
                    e.getMessage());
            e.printStackTrace();

            return false;
        }

    }


    // get app table
    public ArrayList<String> getOpenTable(Activity activity, Config config) {

        // Returns the package names under "Table" in their stored order, or an empty list when no
        // source text exists or parsing fails. A missing file is recreated from Config, and the
        // list is taken from that Config text.
        File tableFile = checkCSVIsExists(activity);
        String contents;
        ArrayList<String> tableArray = new ArrayList<>();

        try {

            if (tableFile == null) {

                contents = config.getDalritoTableString();    // 没有 CSV 档，直接建立档案

                if (contents.contentEquals(""))
                    return tableArray;

                setBuildTableCSV(contents);

            } else {
                contents = readCSV(tableFile);

                if (contents == null)
                    return tableArray;
            }

            JSONObject myJson = new JSONObject(contents);
            JSONArray jsonArray = myJson.getJSONArray(paramTable);

            for (int i = 0; i < jsonArray.length(); i++) {

                String jsonText = jsonArray.getString(i);
                tableArray.add(jsonText);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tableArray;
    }

}
