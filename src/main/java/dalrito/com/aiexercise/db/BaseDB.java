/*
 * Opens the shared "AIExercisePro" SQLite database, which holds the member, appIdentifier and
 * login tables whose names and columns come from the DB classes. Each of those classes creates its
 * own BaseDB. SQLiteOpenHelper calls onCreate the first time the database is opened and onUpgrade
 * when the stored version is lower than DB_VERSION.
 */
package dalrito.com.aiexercise.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BaseDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "AIExercisePro";
    /**
     * Raising this number makes onUpgrade run on devices that hold an older database, so the
     * switch there must handle the new step.
     */
    private static final int DB_VERSION = 5;
    protected Context context;

    BaseDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    // 當建立資料庫時，沒有table就創一個
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDB(db);
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so running this on a database that already
     * has some of the tables only adds the missing ones.
     */
    private void createDB(SQLiteDatabase db){
        CREATE_MEMBER_DATA(db);
        CREATE_APP_IDENTIFIER_DATA(db);
        CREATE_LOGIN_DATA(db);
    }

    // member
    public void CREATE_MEMBER_DATA (SQLiteDatabase db) {
        // The primary key is the pair (account, id), so one account can hold several member rows
        // with different ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MemberDataDB.TABLE_NAME + "(" +
                MemberDataDB.ID +              " INT, " +

                MemberDataDB.ACCOUNT +         " TEXT, " +
                MemberDataDB.AREA_NAME +       " TEXT, " +
                MemberDataDB.NAME +            " TEXT, " +
                MemberDataDB.MEMBER_CODE +     " TEXT, " +
                MemberDataDB.UserBarCode +     " TEXT, " +

                " PRIMARY KEY (" +
                MemberDataDB.ACCOUNT +   " , " +
                MemberDataDB.ID +        ")" +
                ");");
    }

    // appIdentifier
    public void CREATE_APP_IDENTIFIER_DATA (SQLiteDatabase db) {
        // app_name alone is the primary key, which lets AppIdentifierDB use app_name as its upsert
        // key; timestamps is declared as TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + AppIdentifierDB.TABLE_NAME + "(" +
                AppIdentifierDB.app_identifier +     " TEXT, " +
                AppIdentifierDB.app_name +           " TEXT, " +
                AppIdentifierDB.course_beginning +   " TEXT, " +
                AppIdentifierDB.is_enable +          " TEXT, " +
                AppIdentifierDB.store_url +          " TEXT, " +
                AppIdentifierDB.timestamps +         " TEXT, " +
                AppIdentifierDB.custom_update +      " INT, " +

                " PRIMARY KEY (" +
                AppIdentifierDB.app_name +   ")" +
                ");");
    }

    // login
    public void CREATE_LOGIN_DATA (SQLiteDatabase db) {
        // The login table has no primary key, so repeated inserts add duplicate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+LoginDataDB.TABLE_NAME+"("
                + LoginDataDB.ACCOUNT +         " TEXT,"
                + LoginDataDB.PASSWORD +        " TEXT,"
                + LoginDataDB.NAME +            " TEXT,"
                + LoginDataDB.COMMUNITY_ID +    " TEXT,"
                + LoginDataDB.TIMESTAMP +       " TEXT)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    //to close database
    @Override
    public synchronized void close() {
        super.close();
    }

    //更新table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 1 to 3 drop and rebuild appIdentifier, which loses its rows, then add login;
        // version 4 only adds login. Member rows are kept on both paths. For example, upgrading
        // from 2 to 5 clears the app registry but keeps every member.
        if (newVersion > oldVersion) {
            switch (oldVersion){
                case 1: case 2: case 3:
                    db.execSQL("DROP TABLE IF EXISTS " + AppIdentifierDB.TABLE_NAME);
                    CREATE_APP_IDENTIFIER_DATA(db);
                    CREATE_LOGIN_DATA(db);
                    break;
                case 4: case 5:
                    CREATE_LOGIN_DATA(db);
                    break;
            }
        } else {
            onCreate(db);
        }
    }
}
