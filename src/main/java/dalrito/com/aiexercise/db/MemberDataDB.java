/*
 * Stores member records in the member table of the shared database. insertData is an upsert keyed
 * by member_code: memberExists checks for a row, then updateData rewrites it or a new row is
 * inserted. Rows are converted with toContentValues, whose column names must match BaseDB's member
 * table.
 */
package dalrito.com.aiexercise.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dalrito.com.aiexercise.data.MemberData;

class MemberDataDB {

    // 表格名稱
    final static String TABLE_NAME = "member";
    // 表格欄位名稱
    final static String ID = "id";

    final static String ACCOUNT = "account";
    final static String AREA_NAME = "area_name";
    final static String NAME = "name";
    final static String MEMBER_CODE = "member_code";
    final static String UserBarCode = "user_barcode";

    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    public MemberDataDB(Context c){
        dbHelper = new BaseDB(c);
        db = dbHelper.getReadableDatabase();
        mContext = c;
    }

    public void close(){
        db.close();
        dbHelper.close();
    }

    // 新增參數指定的物件
    public boolean insertData(MemberData data) {

        Boolean ret = true;

        // Existence is checked by member_code, not by the (account, id) primary key, so a code
        // already present under another account still leads to an update.
        if (memberExists(data.getMemberCode()))  { //updeat data
            ret = updateData(data);
        }
        else {
            ContentValues cv = toContentValues(data);

            // Returns false when insert reports -1.
            if (db.insert(TABLE_NAME, null, cv) == -1)
                ret = false;
            cv.clear();
        }
        return ret;
    }

    // 修改參數指定的物件
    public boolean updateData(MemberData data) {
        ContentValues cv = toContentValues(data);
        // Every row with this member_code is rewritten; returns false when no row matched.
        long updatedRows = db.update(TABLE_NAME, cv, MEMBER_CODE + " = ?" ,new String[]{data.getMemberCode()});
        cv.clear();
        return updatedRows > 0;
    }

    //取得 member 是否存在
    public boolean memberExists(String code) {

        boolean ret = false;
        // True as soon as one row has this member_code; the values in that row are not read.
        Cursor cursor = db.query(TABLE_NAME, null, MEMBER_CODE +" = ? ", new String[]{code},  null, null, null, null);

        if (cursor.moveToFirst()) {
            ret =  true;
        }
        cursor.close();
        return ret;
    }

    //設定 MemberData
    private MemberData setData(Cursor cursor) {

        MemberData data = new MemberData();
        data.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        data.setMemberCode(cursor.getString(cursor.getColumnIndex(MEMBER_CODE)));
        data.setAreaName(cursor.getString(cursor.getColumnIndex(AREA_NAME)));
        data.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
        data.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        data.setUserBarCode(cursor.getString(cursor.getColumnIndex(UserBarCode)));

        return data;
    }

    // 把MemberData物件的內容包裝到ContentValues
    public ContentValues toContentValues(MemberData data) {
        // The id column is not written, so an update keeps the id already stored in the row.
        ContentValues cv = new ContentValues();

        cv.put(ACCOUNT, data.getAccount());
        cv.put(MEMBER_CODE, data.getMemberCode());
        cv.put(AREA_NAME, data.getAreaName());
        cv.put(NAME, data.getName());
        cv.put(UserBarCode, data.getUserBarCode());

        return cv;
    }
}
