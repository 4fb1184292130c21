/*
 * Keeps the login record in the login table of the shared database, where the first row, if any,
 * is the current login. insertData appends a row, deleteAll empties the table, and isLogin and
 * notLogin only test whether getData finds a row. The two update methods change every row at once
 * and then close the database.
 */
package dalrito.com.aiexercise.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dalrito.com.aiexercise.data.LoginData;

public class LoginDataDB {

    final static String TABLE_NAME = "login";
    final static String ACCOUNT = "account";
    final static String PASSWORD = "password";
    final static String NAME = "name";
    final static String COMMUNITY_ID = "communityId";
    final static String TIMESTAMP = "timeStamp";

    private SQLiteDatabase db;
    private BaseDB dbHelper;

    public LoginDataDB(Context c){
        dbHelper = new BaseDB(c);
        db = dbHelper.getReadableDatabase();
    }

    public void close(){
        db.close();
        dbHelper.close();
    }

    // 新增參數指定的物件
    public boolean insertData(LoginData data) {
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, data.getAccount());
        cv.put(PASSWORD, data.getPassword());
        cv.put(NAME, data.getName());
        cv.put(COMMUNITY_ID, data.getCommunityId());
        cv.put(TIMESTAMP, data.getTimeStamp());

        // insert returns -1 on failure, which becomes false here.
        long rowid = db.insert(TABLE_NAME, null, cv);
        cv.clear();
        return rowid != -1;
    }

    // update community name
    public boolean updateCommunityName(String name){
        ContentValues cv = new ContentValues();
        cv.put(NAME, name);

        // The where clause "1" is true for every row, so all login rows receive the new name.
        long updatedRows = db.update(TABLE_NAME, cv, "1" ,null);
        // Closing here leaves this instance unusable, so this must be the last call made on it.
        db.close();
        return updatedRows > 0;
    }

    //get data
    public LoginData getData(){

        LoginData loginData = null;

        // Only the first row in the query's order is read, and null is returned when the table is
        // empty; isLogin and notLogin rely on that null.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if(cursor.getCount() != 0){
            cursor.moveToPosition(0);
            loginData = setData(cursor);
        }

        cursor.close();

        return loginData;
    }

    //delete all
    public void deleteAll(){
        // Removes every row, after which getData returns null and isLogin returns false.
        db.execSQL("delete from login");
    }

    //更新 time stamp
    public boolean upDateTimeStamp(String timeStamps) {
        ContentValues cv = new ContentValues();
        cv.put(TIMESTAMP, timeStamps);

        // As in updateCommunityName, every row changes and the handle is closed afterwards.
        long updatedRows = db.update(TABLE_NAME, cv, "1" ,null);
        db.close();
        return updatedRows > 0;
    }

    private LoginData setData(Cursor cursor){
        LoginData loginData = new LoginData();
        loginData.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
        loginData.setCommunityId(cursor.getString(cursor.getColumnIndex(COMMUNITY_ID)));
        loginData.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        loginData.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
        loginData.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
        return loginData;
    }

    public Boolean isLogin() {
        return getData() != null;
    }

    public Boolean notLogin() {
        return getData() == null;
    }
}
