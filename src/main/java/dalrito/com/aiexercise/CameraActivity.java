/*
 * Sets up and shares the state of a camera screen that works in two modes, recognising a face
 * (CameraIdentify) or adding one for a member (CameraNew). Callers must assign the static
 * cameraType before the screen starts; onCreate then reads the matching Serializable extra, fills
 * the static member fields and the instance label fields, and sets IdentifyCount. Other code reads
 * this state through the static getters, which reach instance labels through mActivity, so they
 * need onCreate to have run. Leaving runs through setLeaveApp, which raises IsLeavePage at once
 * and finishes 1.5 seconds later.
 */
package dalrito.com.aiexercise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import dalrito.com.aiexercise.api.ApiEncrypt;
import dalrito.com.aiexercise.data.CameraData;
import dalrito.com.aiexercise.data.CameraFaceData;
import dalrito.com.aiexercise.protocol.Global;

public class CameraActivity extends AppCompatActivity {



    private static int OVERLAY_PERMISSION_REQ_CODE = 1;
    /**
     * Holds the most recently created instance; the static title, message and choice getters read
     * their labels through it.
     */
    public static CameraActivity mActivity;
    private static ProgressDialog pDialog = null;
    FragmentTransaction fragmentTransaction;
    /*
     * 儲存基礎訊息Start
     * */
    //人臉資料帳號
    private static String account = "";

    /**
     * Switching on a null enum throws NullPointerException, so this must be set before the
     * activity is created; it also decides which titles getSuccessTitle and getFailTitle return.
     */
    public static Global.CameraType cameraType;

    /**
     * onCreate sets this to 5 for identification and 1 for adding a face.
     */
    public static int IdentifyCount = 1;
    public static boolean IsAddUser=false;

    //人臉資料會員代號
    private static String member_code = "";
    //人臉資料姓名
    private static String member_name = "";
    //人臉資料團區名稱
    private static String area_name = "";
    //人臉資料面部比對編號
    private static String myFaceToken = "";
    /**
     * Static so other code can poll it through isIsLeavePage; onCreate clears it and setLeaveApp
     * sets it.
     */
    private static boolean IsLeavePage = false;
    /*
     * 儲存基礎訊息End
     * */
    //Toast回饋訊息
    private String addFaceSuccess = "", addFaceFail = "", searchFaceSuccess = "", searchFaceSuccessMessage = "", searchFaceFail = "",
            searchFaceFailMessage = "", enterString = "", cancelString = "";
    //辨識成功/失敗的選擇說明
    private String[] RecognitionFailure = new String[2], RecognitionSuccess = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        //強制螢幕不會被關閉
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);

        //重設離開頁面代號
        IsLeavePage = false;
        //取得資訊
        Intent intent = getIntent();
        //判斷辨識種類
        switch (cameraType) {
            //辨識使用
            case CameraIdentify:
                // Identification takes only the account from the extra and blanks the other member
                // fields, so values left in these statics by an earlier add-face session are not
                // returned by the getters.
                CameraData myIdentify = (CameraData) intent.getSerializableExtra("CameraData");
                //取出帳號資訊
                account = myIdentify.getAccount();
                //解除必要人臉參數
                member_code = "";
                area_name = "";
                member_name = "";
                myFaceToken = "";
                //Toast回饋訊息
                searchFaceSuccess = getString(R.string.searchFaceSuccess);
                searchFaceFail = getString(R.string.searchFaceFail);
                searchFaceSuccessMessage = getString(R.string.searchFaceSuccessMessage);
                searchFaceFailMessage = getString(R.string.searchFaceFailMessage);
                //辨識成功/失敗的選擇說明
                RecognitionFailure[0] = getString(R.string.searchFaceFailCancel);
                // Index 0 of each choice array is the cancel label and index 1 the confirming
                // label; this one is a fixed literal, not a string resource.
                RecognitionFailure[1] = "綁定會員";
                RecognitionSuccess[0] = getString(R.string.msg_cancel);
                RecognitionSuccess[1] = getString(R.string.searchFaceSuccessEnter);
                //辨識失敗次數
                IdentifyCount = 5;
                break;
            //人臉新增使用
            case CameraNew:
                // Name and area name are stored as received and only decrypted when getName or
                // getArea_name reads them.
                CameraFaceData myFace = (CameraFaceData) intent.getSerializableExtra("CameraFaceData");
                //取出人臉資訊
                account = myFace.getAccount();
                member_code = myFace.getMember_code();
                area_name = myFace.getArea_name();
                member_name = myFace.getName();
                myFaceToken = myFace.getFace_token();
                //Toast回饋訊息
                addFaceSuccess = getString(R.string.addPeopleSuccess);
                addFaceFail = getString(R.string.addPeopleFail);
                searchFaceSuccessMessage = getString(R.string.faceBuildSuccess);
                searchFaceFailMessage = getString(R.string.faceBuildFail);
                //辨識成功/失敗的選擇說明
                RecognitionFailure[0] = getString(R.string.searchFaceFailCancel);
                RecognitionFailure[1] = "綁定會員";
                RecognitionSuccess[0] = getString(R.string.msg_cancel);
                RecognitionSuccess[1] = getString(R.string.enter);
                //辨識失敗次數
                IdentifyCount = 1;
                break;
            // Any other type sets nothing, so the labels stay empty and the static member fields
            // keep their earlier values.
            default:
                break;
        }
        Global.LogoGoToOpenCamera = false;
    }

    /**
     * Only the back key leads to setLeaveApp; false is returned for every key, so no key event is
     * reported as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //keyCode=4為返回鍵
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setLeaveApp();
        }
        return false;
    }

    /**
     * 離開此Activity
     */
    public void setLeaveApp() {
        // Repeated back presses during the delay return here, so only one toast and one delayed
        // finish are queued.
        if (IsLeavePage) {
            return;
        }
        Global.LogoGoToOpenCamera = false;
        //Toast離開訊息
        Toast.makeText(CameraActivity.this, getString(R.string.WaitCloseCamera), Toast.LENGTH_SHORT).show();
        //辨識頁面確定關閉
        IsLeavePage = true;
        //等待1.5秒，資料釋放完成
        Handler mHandler = new Handler();
        // The Handler is created on the main thread, so after 1500 ms the progress dialog is
        // dismissed and the activity finished on that thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCompletingRun();
                finish();
            }
        }, 1500);

    }
    /*
     * ProgressDialog管理Start
     * */
    public void setStartingRunProgressDialog(String string, boolean IsMarquee, boolean IsCancelable, Activity mActivity) {
        // The dialog is kept in a static field so setCompletingRun can dismiss it from any later
        // call.
        pDialog = new ProgressDialog(mActivity);
        //顯示圖片不確定
        pDialog.setIndeterminate(IsMarquee);
        //是否確認取消
        pDialog.setCancelable(IsCancelable);
        //字串
        pDialog.setMessage(string);
        pDialog.show();
    }

    public void setCompletingRun() {
        // Clearing the field after dismissing makes a second call do nothing.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    /*
     * ProgressDialog管理End
     * */

    /*
     * 帳號Start
     * */
    public static String getAccount() {
        return account;
    }
    /*
     * 帳號End
     * */
    /*
     * 會員代號Start
     * */
    public static String getMember_code() {
        return member_code;
    }
    /*
     * 會員代號End
     * */
    /*
     * 會員名字Start
     * */
    public static String getName() {
        // member_name is kept in the form it was received and decrypted on each call.
        return ApiEncrypt.decryptData(member_name);
    }
    /*
     * 會員名字End
     * */
    /*
     * 團區名稱Start
     * */
    public static String getArea_name() {
        return ApiEncrypt.decryptData(area_name);
    }
    /*
     * 團區名稱End
     * */
    /*
     * 會員面部比對編號Start
     * */
    public static String getMyFaceToken() {
        return myFaceToken;
    }
    /*
     * 會員面部比對編號End
     * */
    /*
     * 辨識結束代號Start
     * */
    public static boolean isIsLeavePage() {
        return IsLeavePage;
    }
    /*
     * 辨識結束代號End
     * */
    /*
     * Toast回饋訊息Start
     * */
    public static String getSuccessTitle() {
        // Adding a face picks the add-face label; any other type, including identification, picks
        // the search label.
        return (cameraType == Global.CameraType.CameraNew ? mActivity.addFaceSuccess : mActivity.searchFaceSuccess);
    }

    public static String getFailTitle() {
        return (cameraType == Global.CameraType.CameraNew ? mActivity.addFaceFail : mActivity.searchFaceFail);
    }

    /**
     * In add-face mode these hold the face-build success and failure texts instead of the search
     * texts.
     */
    public static String getSuccessMessage() {
        return mActivity.searchFaceSuccessMessage;
    }

    public static String getFailMessage() {
        return mActivity.searchFaceFailMessage;
    }
    /*
     * Toast回饋訊息End
     * */
    /*
     * 辨識成功/失敗的選擇說明Start
     * */
    public static String[] getRecognitionFailure() {
        // Returns the instance's own array, so a caller that writes into it changes the labels for
        // later callers too.
        return mActivity.RecognitionFailure;
    }

    public static String[] getRecognitionSuccess() {
        return mActivity.RecognitionSuccess;
    }
    /*
     * 辨識成功/失敗的選擇說明End
     * */


}
