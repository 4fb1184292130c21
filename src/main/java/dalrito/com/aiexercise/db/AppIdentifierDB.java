/*
 * Stores app registry records in the appIdentifier table of the shared BaseDB database and reads
 * them back as AppIdentifierData. insertData is an upsert keyed by app_name: it calls
 * appNameIsExists, then either updates the row while keeping its stored custom_update, or inserts
 * a new row. Reads convert each cursor row through setData and writes go through toContentValues,
 * so the two must use the same columns. The database is opened in the constructor and must be
 * released with close when the caller is done.
 */
package dalrito.com.aiexercise.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.library.Parameter;

import java.util.ArrayList;

public class AppIdentifierDB {

    // 表格名稱
    final static String TABLE_NAME = "appIdentifier";
    // 表格欄位名稱
    final static String app_identifier = "app_identifier";
    final static String app_name = "app_name";
    final static String course_beginning = "course_beginning";
    final static String is_enable = "is_enable";
    final static String store_url = "store_url";
    final static String timestamps = "timestamps";
    final static String custom_update = "custom_update";

    /**
     * Opened once by the constructor and shared by every query, insert and update until close is
     * called.
     */
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;
    private Config config;

    public AppIdentifierDB(Context c){
        dbHelper = new BaseDB(c);
        db = dbHelper.getReadableDatabase();
        mContext = c;
    }

    /**
     * Closes both the handle and the helper, after which this instance can no longer run queries.
     */
    public void close(){
        db.close();
        dbHelper.close();
    }

    // 新增參數指定的物件
    public boolean insertData(AppIdentifierData data) {

        Boolean ret = true;

        if (appNameIsExists(data.getApp_name())) { //updeat data
            // Copies the stored custom_update into data so the update does not overwrite it; for
            // example, a stored 1 stays 1 even when data arrives holding 0.
            data.setCustom_update(getAppIdentifierCustom(data.getApp_name()));
            ret = updateData(data);
        }
        else {
            // New rows get custom_update 1 only for "spoz_dalritoTable" and 0 for every other
            // name, whatever data holds.
            ContentValues cv = toContentValues(data);

            if (data.getApp_name().equals("spoz_dalritoTable")) {
                cv.put(custom_update, 1);
            } else {
                cv.put(custom_update, 0);
            }

            // insert reports failure as -1, for example on a clash with the app_name primary key,
            // and that becomes false here.
            if (db.insert(TABLE_NAME, null, cv) == -1)
                ret = false;
            cv.clear();
        }
        return ret;
    }

    // 修改參數指定的物件
    public boolean updateData(AppIdentifierData data) {

        ContentValues cv = toContentValues(data);
        // Matches on app_name, the table's primary key, so at most one row changes; returns false
        // when no row has that name.
        long updatedRows = db.update(TABLE_NAME, cv, app_name + " = ?" ,new String[]{data.getApp_name()});
        cv.clear();
        return updatedRows > 0;
    }

    //取得 App 是否存在
    public boolean appNameIsExists(String name) {

        boolean ret = false;
        // Only whether any row matches matters; the column values are not read.
        Cursor cursor = db.query(TABLE_NAME, null, app_name +" = ? ", new String[]{name},  null, null, null, null);

        if (cursor.moveToFirst()) {
            ret =  true;
        }
        cursor.close();
        return ret;
    }

    //取得 App 最大時間戳記
    public long getMaxTimestamps() {

        long ret = 0;

        // Only enabled rows (is_enable "1") count. They are sorted by the timestamps column in
        // descending order and the first row's value is returned, or 0 when no row is enabled.
        Cursor cursor = db.query(TABLE_NAME, null, is_enable + " = ? ", new String[]{"1"}, null, null, timestamps+" DESC", null);

        if (cursor.getCount() > 0) {
            //跳到第一筆資料
            cursor.moveToFirst();
            ret = setData(cursor).getTimestamps();
        }
        cursor.close();

        return ret;
    }

    public AppIdentifierData getDesignationApp(String beginning) {

        AppIdentifierData data = new AppIdentifierData();

        // Returns the first row whose course_beginning matches, with is_exist set true; with no
        // match it returns a fresh object whose strings are "" and whose is_exist stays false.
        Cursor cursor = db.query(TABLE_NAME, null, course_beginning+" = ? ", new String[]{beginning}, null, null, null, null);

        if(cursor.moveToFirst()) {
            data = setData(cursor);
            data.setIs_exist(true);
        } else {
            data = new AppIdentifierData();
        }
        cursor.close();

        return data;
    }

    //取得可呼叫的其他 AI 裝置
    public ArrayList<AppIdentifierData> getThirdPartyIdentifier() {

        config = Config.getInstance(mContext);
        ArrayList<AppIdentifierData> datalist = new ArrayList<AppIdentifierData>();

        // Collects every row whose is_enable is "1", in the order the query returns them; an empty
        // list means no app is enabled.
        Cursor cursor = db.query(TABLE_NAME, null, is_enable + " = ? " , new String[]{"1"}, null, null, null, null);

        if (cursor.getCount() > 0) {

            //跳到第一筆資料
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                datalist.add(setData(cursor));

                //跳到下一筆資料
                cursor.moveToNext();
            }
        }
        cursor.close();

        return  datalist;
    }

    //取得 App Custom
    public int getAppIdentifierCustom(String name) {

        // Precondition: a row with this app_name must exist, since the first row is read without
        // checking moveToFirst; insertData meets this by calling appNameIsExists first.
        Cursor cursor = db.query(TABLE_NAME, null, app_name +" = ? ", new String[]{name},  null, null, null, null);
        cursor.moveToFirst();

        int ret = setData(cursor).getCustom_update();
        cursor.close();
        return ret;
    }

    //取得 App Name
    public String getAppNameByIdentifier(String identifier) {

        // Returns the app_name of the first row with this app_identifier, or "" from a new
        // AppIdentifierData when no row matches.
        Cursor cursor = db.query(TABLE_NAME, null, app_identifier +" = ? ", new String[]{identifier},  null, null, null, null);
        AppIdentifierData data = new AppIdentifierData();

        if (cursor.getCount() > 0) {

            //跳到第一筆資料
            cursor.moveToFirst();
            data = setData(cursor);
        }
        cursor.close();

        return data.getApp_name();
    }


    //取得 App 資料
    public AppIdentifierData getIdentifierByAppName(String name) {

        // Returns an empty AppIdentifierData when no row has this app_name.
        Cursor cursor = db.query(TABLE_NAME, null, app_name +" = ? ", new String[]{name},  null, null, null, null);
        AppIdentifierData data = new AppIdentifierData();

        if (cursor.moveToFirst()) {
            data = setData(cursor);
        }
        cursor.close();

        return data;
    }

    private boolean removeCheck(String name) {
        if (Parameter.haveTable) {
            if (name.contentEquals("spoz_multiplayer")) {
                return config.getNEED_CheckSPOZ_Multiplayer() != 1;
            } else if (name.contentEquals("spoz_community")) {
                return config.getNEED_CheckSPOZ() != 1;
            } else if (name.contentEquals("kada")) {
                return config.getNEED_CheckKADA() != 1;
            } else if (name.contentEquals("taka_dalritoTable")) {
                return config.getNEED_CheckTAKA() != 1;
            } else if (name.contentEquals("meSoda_dalritoTable")) {
                return config.getSodaMode() != 0;
            } else if (name.contentEquals("soda_dalritoTable")) {
                return config.getSodaMode() == 0;
            } else {
                return false;
            }
        } else {
            if (name.contentEquals("me-soda")) {
                return true;
            } else if (name.contentEquals("soda")) {
                return true;
            } else if (name.contentEquals("spoz")) {
                return true;
            } else if (name.contentEquals("spoz_community")) {
                return true;
            } else if (name.contentEquals("brainrich")) {
                return true;
            } else {
                return false;
            }
        }
    }

    //設定 AppIdentifierData
    private AppIdentifierData setData(Cursor cursor) {

        // Reads each column by name, so it does not depend on column order, but the names must
        // match those used in toContentValues and in BaseDB's table definition.
        AppIdentifierData data = new AppIdentifierData();
        data.setApp_name(cursor.getString(cursor.getColumnIndex(app_name)));
        data.setApp_identifier(cursor.getString(cursor.getColumnIndex(app_identifier)));
        data.setCourse_beginning(cursor.getString(cursor.getColumnIndex(course_beginning)));
        data.setIs_enable(cursor.getString(cursor.getColumnIndex(is_enable)));
        data.setStore_url(cursor.getString(cursor.getColumnIndex(store_url)));
        data.setTimestamps(cursor.getLong(cursor.getColumnIndex(timestamps)));
        data.setCustom_update(cursor.getInt(cursor.getColumnIndex(custom_update)));

        return data;
    }

    // 把AppIdentifierData物件的內容包裝到ContentValues
    public ContentValues toContentValues(AppIdentifierData data) {
        // Puts every column including custom_update, so updateData overwrites the stored value
        // with whatever data holds; this is why insertData loads the stored value into data first.
        ContentValues cv = new ContentValues();
        cv.put(app_name, data.getApp_name());
        cv.put(app_identifier, data.getApp_identifier());
        cv.put(course_beginning, data.getCourse_beginning());
        cv.put(is_enable, data.getIs_enable());
        cv.put(store_url, data.getStore_url());
        cv.put(timestamps, data.getTimestamps());
        cv.put(custom_update, data.getCustom_update());
        return cv;
    }
}
