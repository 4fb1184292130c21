/*
 * Keeps a JSON status table in dalritoTable.csv, inside a DalritoTable folder on external storage,
 * and mirrors it as a string in Config. It uses that table to launch a training app. Each public
 * method follows the same steps: find the file, create it from the Config copy when it is missing,
 * otherwise read it, then edit the JSON and write the whole text back. The init and logout methods
 * reset the course fields. writeGoToCourseTableCSV matches the requested package against the
 * table's Table array, records account, member code and today's courses, then starts the matched
 * app. Failures either show a MyAlert dialog or are printed and swallowed.
 */
package dalrito.com.aiexercise.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import dalrito.com.aiexercise.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemTable {
    /**
     * The file name is joined to the folder from getFilePath; the param fields that follow are the
     * JSON keys read and written in the table.
     */
    private String tableCSV = "dalritoTable.csv";
    private String paramTable = "Table";
    private String paramCourse = "OpenCourse";
    private String paramTodayCourse = "TodayCourse";
    private String paramAccount = "account";
    private String paramMemberCode = "memberCode";
    private String paramData = "data";
    private String paramMoreSPOZ = "moreSPOZ";
    private String paramPresetSPOZ = "presetSPOZ";
    private String paramTrainingAPP = "TrainingAPP";

    /**
     * 初始化建立CSV
     * @param activity
     * @param config
     */
    public void setBuildTableInitCSV(BaseActivity activity, Config config){
        // When the file is missing, the Config copy seeds it; an empty Config string ends the call
        // with no file written.
        File file = checkCSVIsExists(activity);
        JSONObject jsonObject ;
        try {
            String tableCSVString = "";
            if(file == null){
                tableCSVString = config.getDalritoTableString();
                if(tableCSVString.contentEquals("")) return;
                setBuildTableCSV(tableCSVString);
                // Looked up again so the rewrite below targets the newly created file.
                file = checkCSVIsExists(activity);
            }else{
                tableCSVString = readCSV(file);
                // readCSV returns null on any read error, which ends the call and leaves both the
                // file and Config untouched.
                if(tableCSVString == null) return;
            }

            // Other keys in the table are kept; only OpenCourse is set to 0 and TodayCourse to an
            // empty array, e.g. {"Table":[...],"OpenCourse":1,...} becomes
            // {"Table":[...],"OpenCourse":0,"TodayCourse":[]}.
            jsonObject = new JSONObject(tableCSVString);
            jsonObject.put(paramCourse, 0);
            JSONArray array = new JSONArray();
            jsonObject.put(paramTodayCourse, array);
            String tableCreate = jsonObject.toString();
            // The file and Config receive the same rewritten string, so the two copies agree.
            writeCSV(file ,tableCreate);
            config.setDalritoTableString(tableCreate);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            Log.e("AIExercise", "null：" + e.getMessage());
        }
    }

    /**
     * 登出後更新表格
     * @param activity
     * @param config
     */
    public void setLogoutTableCSV(BaseActivity activity, Config config){
        File file = checkCSVIsExists(activity);
        JSONObject jsonObject ;
        try {
            String tableCSVString = "";
            if(file == null){
                tableCSVString = config.getDalritoTableString();
                if(tableCSVString.contentEquals("")) return;
                setBuildTableCSV(tableCSVString);
                file = checkCSVIsExists(activity);
            }else{
                tableCSVString = readCSV(file);
                if(tableCSVString == null) return;
            }

            // Same lookup as the init method, but besides resetting the course it blanks account
            // and memberCode and sets presetSPOZ back to 0.
            jsonObject = new JSONObject(tableCSVString);
            jsonObject.put(paramCourse, 0);
            jsonObject.put(paramAccount, "");
            jsonObject.put(paramMemberCode, "");
            jsonObject.put(paramPresetSPOZ, 0);
            JSONArray array = new JSONArray();
            jsonObject.put(paramTodayCourse, array);
            String tableCreate = jsonObject.toString();
            writeCSV(file ,tableCreate);
            config.setDalritoTableString(tableCreate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得檔案路徑目錄
     * @return
     */
    private String getFilePath(){
        // The folder is created, if absent, on every lookup, so callers need not prepare it; mkdir
        // makes only this last level and its result is not checked.
        String filePath = Environment.getExternalStorageDirectory() + "/DalritoTable";
        checkFilePath(filePath);
        return filePath;
    }

    /**
     * 確認路徑資料夾是否存在
     * @param filePath
     */
    private void checkFilePath(String filePath){
        File checkPath = new File(filePath);
        if (!checkPath.exists())
            checkPath.mkdir();     // 建立資料夾
    }

    /**
     * 檢查表格狀態是否存在
     * @param context
     * @return
     */
    private File checkCSVIsExists(Context context){
        String filePath = getFilePath();
        String csvName = tableCSV;
        File file = new File(filePath + "/" + csvName);
        // Returns null instead of a File when the table is absent, which callers take as the
        // signal to rebuild it from Config.
        return file.exists() ? file : null;
    }

    /**
     * 讀取表格資料
     * @param fileCSV
     * @return
     */
    private String readCSV(File fileCSV){
        // Lines are appended with no separator, so line breaks are dropped; JSONObject.toString
        // output written by this class is a single line anyway.
        StringBuilder readStr = new StringBuilder();
        String str;
        try{
            BufferedReader br = new BufferedReader(new FileReader(fileCSV));
            while((str=br.readLine())!= null){
                readStr.append(str);
            }
            br.close();
            return readStr.toString();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        // Reached only after an exception; null tells callers to stop.
        return null;
    }

    /**
     * 寫入表格資料
     * @param fileCSV
     * @param writeStr
     */
    private void writeCSV(File fileCSV, String writeStr){
        BufferedWriter bw;
        String utf8_bom = "\uFEFF";
        try {
            // false opens the file in overwrite mode, so the whole table is replaced, with the
            // byte order mark written first. Errors are only printed, so callers cannot tell a
            // failed write from a good one.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileCSV, false), "UTF-8"));
            bw.write(utf8_bom);
            bw.write(writeStr);
            bw.flush(); // 清空緩衝區
            bw.close(); // 关闭输出流
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化建立狀態表
     */
    private boolean setBuildTableCSV(String buildStr) {
        String filePath = getFilePath();
        String csvName = tableCSV;
        BufferedWriter bw;
        File file = new File(filePath + "/" + csvName);
        boolean isNewCSV = false;
        try {
            // createNewFile returns false when the file already exists, so an existing table is
            // never overwritten here and the method reports false.
            isNewCSV = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!isNewCSV) return false;

        String utf8_bom = "\uFEFF";
        try {
            // On a file just created empty, append mode writes the same bytes as overwrite: the
            // BOM, then the string. The method returns true only when every write and the close
            // succeed.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            bw.write(utf8_bom);
            bw.write(buildStr);
            bw.flush(); // 清空緩衝區
            bw.close(); // 关闭输出流
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 準備前往訓練課程
     * @param activity
     * @param analysisModule
     * @param config
     * @return
     */
    public boolean writeGoToCourseTableCSV(BaseActivity activity, AnalysisModule analysisModule, Config config){
        File file = checkCSVIsExists(activity);
        JSONObject jsonObject, jsonObjectGo;
        try {
            String tableCSVString = "";
            if(file == null){
                tableCSVString = config.getDalritoTableString();
                if(tableCSVString.contentEquals("")) return false;
                setBuildTableCSV(tableCSVString);
                file = checkCSVIsExists(activity);
            }else{
                tableCSVString = readCSV(file);
                if(tableCSVString == null) return false;
            }

            jsonObject = new JSONObject(tableCSVString);
            // Config receives the table as read, before the course fields below are added; only
            // the file gets the updated version.
            config.setDalritoTableString(tableCSVString);
            JSONArray jsonArray = jsonObject.getJSONArray(paramTable);
            int goTo = 0;
            // getInt throws JSONException if moreSPOZ is absent or not a number, which ends in the
            // decode-error dialog.
            int moreSPOZ = jsonObject.getInt(paramMoreSPOZ);
            boolean isSPOZ = false;
            // isSPOZ holds only when the community package is requested and moreSPOZ is 1 or 2;
            // any other moreSPOZ value falls back to plain package matching.
            if((analysisModule.PageName.contentEquals("com.dalrito.spoz.community") && moreSPOZ == 2)
                    || (analysisModule.PageName.contentEquals("com.dalrito.spoz.community") && moreSPOZ == 1))
                isSPOZ = true;

            for(int i = 0; i < jsonArray.length(); i++){
                String jsonPack = jsonArray.getString(i);
                // With moreSPOZ 1, the first table entry that is either SPOZ package wins. For
                // example, Table
                // ["com.a","com.dalrito.spoz.multiplayer","com.dalrito.spoz.community"] launches
                // multiplayer. Otherwise moreSPOZ is 2, and config.getSPOZType() picks the
                // package.
                if(isSPOZ){
                    if(jsonPack.contentEquals("com.dalrito.spoz.community")
                            || jsonPack.contentEquals("com.dalrito.spoz.multiplayer")){
                        if(moreSPOZ == 1){
                            analysisModule.PageName = jsonPack;
                            goTo = 1;
                            break;
                        }else{
                            // every matching entry is evaluated; the last one decides goTo
                            switch (config.getSPOZType()){
                                // Type 0 or 99 is normalised to 0, and the activity is asked to
                                // check the local SPOZ choice. goTo stays 0, so after the loop
                                // setCheckLocalSPOZ is called again instead of showing an error.
                                case 0: case 99:
                                    config.setSPOZType(0);
                                    activity.setCheckLocalSPOZ();
                                    goTo = 0;
                                    break;
                                case 1:
                                    analysisModule.PageName = "com.dalrito.spoz.community";
                                    goTo = 1;
                                    break;
                                // Any type other than 0, 1 and 99 picks multiplayer.
                                default:
                                    analysisModule.PageName = "com.dalrito.spoz.multiplayer";
                                    goTo = 1;
                                    break;
                            }
                        }
                    }
                }else{
                    // Without SPOZ, the request goes ahead only if its exact package name is
                    // listed in Table.
                    if(analysisModule.PageName.contentEquals(jsonPack)){
                        goTo = 1;
                        break;
                    }
                }
            }

            if(goTo == 1){
                // A null launch intent means the package has no launchable entry on this device,
                // so the not-installed error is shown and the file is left unchanged.
                Intent goToIntent = activity.getPackageManager().getLaunchIntentForPackage(analysisModule.PageName);
                if (goToIntent == null) {
                    MyAlert.showErrorMessage(activity, activity.getResources().getString(R.string.table_error),
                            activity.getResources().getString(R.string.table_no_instal));
                    return false;
                }

                // analysisModule.json must hold account, memberCode and a data array; a missing
                // key throws JSONException, and nothing is written or launched.
                jsonObjectGo = new JSONObject(analysisModule.json);
                String accountString = jsonObjectGo.getString(paramAccount);
                String memberCodeString = jsonObjectGo.getString(paramMemberCode);
                JSONArray TodayCourseArray = jsonObjectGo.getJSONArray(paramData);
                jsonObject.put(paramCourse, 1);
                jsonObject.put(paramAccount, accountString);
                jsonObject.put(paramMemberCode, memberCodeString);
                jsonObject.put(paramTodayCourse, TodayCourseArray);

                // Records the SPOZ type and the package actually chosen, which after SPOZ
                // selection may differ from the one requested.
                jsonObject.put(paramPresetSPOZ, config.getSPOZType());
                jsonObject.put(paramTrainingAPP, analysisModule.PageName);

                String tableCreate = jsonObject.toString();
                // The file is written before the target app is started.
                writeCSV(file ,tableCreate);

                // SDK_INT above Q means API 30 and later also receive the current time in
                // milliseconds.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    goToIntent.putExtra("time", System.currentTimeMillis());
                }

                // The raw course JSON goes out as the data extra, with an empty url.
                goToIntent.putExtra("data", analysisModule.json);
                goToIntent.putExtra("url", "");
                activity.startActivity(goToIntent);
                return true;
            }else{
                // With no match, the SPOZ local check replaces the error only for a SPOZ request
                // with SPOZ type 0; every other case shows the not-open error.
                if(config.getSPOZType() == 0 && isSPOZ){
                    activity.setCheckLocalSPOZ();
                }else{
                    MyAlert.showErrorMessage(activity, activity.getResources().getString(R.string.table_error)
                            , activity.getResources().getString(R.string.table_not_open));
                }
            }
            return false;
        } catch (JSONException e) {
            // Malformed JSON in the file, the Config copy or analysisModule.json shows the parser
            // message in a dialog and returns false.
            MyAlert.showErrorMessage(activity, activity.getResources().getString(R.string.table_cancel_encode)
                    , e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
