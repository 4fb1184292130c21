/*
 * Runs a QR-code check-in: the scan is started at once, and a decoded code is looked up on the
 * server as a member of the area. For a known member the day's training list is fetched, filtered
 * against the locally permitted app table, sorted by priority, and the first unfinished course is
 * offered in a success dialog; otherwise a failure dialog is shown. The dialog's buttons start the
 * course app, rescan, or store a web URL in Parameter.fromURL and close. ScanUrl,
 * ScanMemberHealthUrl, waitTraining and account_member_code carry results from the network
 * callbacks to the button handlers, and a single static progress dialog spans each lookup.
 */
package dalrito.com.aiexercise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import dalrito.com.aiexercise.api.ApiConnection;
import dalrito.com.aiexercise.api.ApiEncrypt;
import dalrito.com.aiexercise.base.ActivityDialog;
import dalrito.com.aiexercise.data.AllTrainingData;
import dalrito.com.aiexercise.data.CameraData;
import dalrito.com.aiexercise.data.LoginData;
import dalrito.com.aiexercise.data.MemberExistInAreaData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.db.LoginDataDB;
import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Parameter;
import dalrito.com.aiexercise.moudle.AnalysisModule;
import dalrito.com.aiexercise.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

public class CameraQRCodeActivity extends BaseActivity {

    //取得提示訊息
    private TextView textMessage;
    //返回按鈕
    private Button btnBack;
    //ProgressDialog事件
    private static ProgressDialog pDialog = null;
    //帳號
    private static String account = "";
    //被確認報到的帳號資訊
    private String account_member_code = "";
    //辨識失敗訊息
    private String searchFaceFailMessage = "";
    //辨識成功/失敗的選擇說明
    private String[] RecognitionFailure = new String[2], RecognitionSuccess = new String[2];
    //手動打卡連結
    private String ScanUrl = "";
    //會員健康資料連結
    private String ScanMemberHealthUrl = "";
    //會員是否有課程清單
    private AllTrainingData waitTraining = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_qrcode);
        //取得基礎資訊
        CameraData myInfo = (CameraData) getIntent().getSerializableExtra("CameraData");
        // The account is used for the member lookup and later substituted into the course JSON.
        account = myInfo.getAccount();
        //畫面物件
        textMessage = findViewById(R.id.textMessage);
        btnBack = findViewById(R.id.btnBack);
        // Back closes the screen without a scan result.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //關閉畫面
                setLeavePage();
            }
        });

        //辨識失敗訊息
        searchFaceFailMessage = getString(R.string.searchFaceFailMessage);
        //辨識成功/失敗的選擇說明
        RecognitionFailure[0] = getString(R.string.reIdentifyMessage);
        // Index 0 of each choice array is shown as the cancel button and index 1 as the confirming
        // button by showDialog.
        RecognitionFailure[1] = getString(R.string.LoginManuallyMessage);
        RecognitionSuccess[0] = getString(R.string.logInAgainMessage);
        RecognitionSuccess[1] = getString(R.string.searchFaceSuccessEnter);

        // The scan starts as soon as the screen is created, and each rescan goes through the same
        // setReIdentify call.
        Global.LogoGoToOpenCamera = false;
        //第一次開啟辨識功能
        setReIdentify();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not belong to the scanner, which
        // are passed on to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {//掃瞄後返回結果
            // Null contents mean the scan ended without a code, so the screen closes.
            if (scanResult.getContents() == null) {
                //直接出了
                setLeavePage();
            } else {//得到結果
                // The progress dialog stays open across the network calls and is dismissed in
                // showDialog.
                setStartingRunProgressDialog(getString(R.string.qrCodeScanUser), false, false, this);
                checkQRCode_MemberCode(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //關閉畫面
    private void setLeavePage() {
        Global.LogoGoToOpenCamera = false;
        finish();
    }

    /*
     * 取得會員編號並且移到報到頁面
     * */
    private void checkQRCode_MemberCode(String code) {
        // The scanned text is sent as the member code together with the stored account.
        ApiConnection.getMemberExistInArea(account, "1", code, "", new ApiConnection.OnGetMemberExistInAreaListener() {
            @Override
            public void onSuccess(MemberExistInAreaData memberExistInAreaData) {
                // Only an is_exist of "1" leads to the course lookup; any other value goes
                // straight to the not-found branch of ScanResult.
                if (memberExistInAreaData.getIs_exist().contentEquals("1")) {
                    getMemberCourse(memberExistInAreaData);
                } else {
                    ScanResult(false, memberExistInAreaData, null);
                }
            }

            @Override
            public void onRequestFail(String error) {
                // showDialog replaces this message with searchFaceFailMessage because it is a
                // failure dialog.
                String showMessage = getString(R.string.qrCodeScanNoUser);
                showDialog(false, showMessage);
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                String showMessage = getString(R.string.NetWorkCheck);
                showDialog(false, showMessage);
            }
        });
    }

    /**
     * 取得課程資訊
     */
    private void getMemberCourse(final MemberExistInAreaData memberExistInAreaData) {
        //會員代號
        account_member_code = memberExistInAreaData.getMember_code();
        // The permitted app table is read once, before the asynchronous request, and shared by the
        // callback.
        final ArrayList<String> openTable = getTableParam();
        //取得會員訓練課表與運動小幫手課表
        ApiConnection.get_ai_training_day(memberExistInAreaData.getMember_code(), new ApiConnection.OnGetAiTrainingDay() {
            @Override
            public void onRequestSuccess(ArrayList<AllTrainingData> allTrainingDataArrayList) {
                // A course is kept only if its app is permitted; the inner loop breaks on the
                // first match, so each course is added at most once and courses with no match are
                // dropped.
                ArrayList<AllTrainingData> waitTrainingList = new ArrayList<>();
                AppIdentifierDB appIdentifierDB = new AppIdentifierDB(CameraQRCodeActivity.this);
                for (AllTrainingData all : allTrainingDataArrayList) {
                    //轉換真實APP的名字，取出API課表後查權限
                    String app_identifier = appIdentifierDB.getIdentifierByAppName(all.getApp_name()).getApp_identifier();
                    for (String app_id : openTable) {
                        // Courses of any of these three identifiers are accepted when the table
                        // holds either of the two identifiers checked below, and the course takes
                        // that table entry as its app id. Example: table [A, M] with M the
                        // multiplayer id gives app id M.
                        if (app_identifier.contentEquals("com.dalrito.spoz") || app_identifier.contentEquals("com.dalrito.spoz.community") || app_identifier.contentEquals("com.dalrito.spoz.multiplayer")) {
                            //運動小幫手直接放過
                            if (app_id.contentEquals("com.dalrito.spoz.community") || app_id.contentEquals("com.dalrito.spoz.multiplayer")) {
                                all.setIsFinish();
                                all.setApp_id(app_id);
                                waitTrainingList.add(all);
                                break;
                            }
                        } else {//比對權限課表後放入
                            // Other courses need an exact identifier match in the table.
                            if (app_id.contentEquals(app_identifier)) {
                                all.setIsFinish();
                                all.setApp_id(app_identifier);
                                waitTrainingList.add(all);
                                break;
                            }
                        }
                    }
                }
                // The filtered list is sorted before ScanResult picks the first unfinished course
                // from it.
                ScanResult(true, memberExistInAreaData, getSort(waitTrainingList));
            }

            @Override
            public void onRequestFail(String error) {
                //網路異常
                String getError = getString(R.string.NetWorkCheck);
                showDialog(false, getError);
            }

            @Override
            public void onRequestNoCourse() {
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                //網路異常
                String getError = getString(R.string.NetWorkCheck);
                showDialog(false, getError);
            }
        });
    }

    //課程從小到大排序
    private ArrayList<AllTrainingData> getSort(ArrayList<AllTrainingData> waitTrainingList) {
        //從小到大排列
        int size = waitTrainingList.size();
        //run counts
        for (int i = 0; i < size; i++) {
            //Compare counts
            for (int h = 0; h < size - 1; h++) {
                //優先權前>後，所以交換
                if (waitTrainingList.get(h).getPriority() > waitTrainingList.get(h + 1).getPriority()) {
                    // Bubble sort by ascending priority: size passes over each adjacent pair,
                    // swapping only when the earlier is strictly greater, so equal priorities keep
                    // their order. Example [3,1,2]: the first pass swaps 3 with 1, then 3 with 2,
                    // giving [1,2,3].
                    AllTrainingData temp = waitTrainingList.get(h);
                    waitTrainingList.set(h, waitTrainingList.get(h + 1));
                    waitTrainingList.set(h + 1, temp);
                }
            }
        }
        // The list is sorted in place and the same object is returned; an empty list skips the
        // inner loop because size - 1 is -1.
        return waitTrainingList;
    }

    /**
     * 取得系統權限課表
     */
    private ArrayList<String> getTableParam() {
        // getSystemTable and config come from BaseActivity.
        return getSystemTable.getOpenTable(this, config);
    }

    /*
     * 掃描結果顯示
     * */
    private String strEnter, strCancel;

    /**
     * Success also needs the sorted course list; the failure call passes null, which is never
     * iterated because the loop is only in the success branch.
     */
    private void ScanResult(boolean IsToCourse, MemberExistInAreaData memberExistInAreaData, ArrayList<AllTrainingData> waitTrainingList) {
        String memberName = "";
        if (IsToCourse) {
            String goCoursePage = "";
            boolean IsCourse = true;
            // Cleared first so a course from an earlier scan cannot carry over when every course
            // in this list is finished.
            waitTraining = null;
            // The IsCourse flag keeps the first unfinished course in sorted order; later entries
            // do not overwrite it.
            for (AllTrainingData now : waitTrainingList) {
                //直接抓班表未完成要做的課程
                if (!now.getIsFinish() && IsCourse) {
                    //APP名稱
                    goCoursePage = now.getApp_name();
                    waitTraining = now;
                    IsCourse = false;
                }
            }
            // The member name arrives encrypted and is decrypted for display.
            memberName = ApiEncrypt.decryptData(memberExistInAreaData.getMember_name());
            //健康管理頁面
            ScanUrl = getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/" + ApiEncrypt.decryptData(memberExistInAreaData.getMember_code()) + "/" + Global.getSysLanguage();
            // The daily-task URL above is built from the decrypted member code and the language;
            // the profile URL uses the base64 area member id as received. ScanUrl being non-empty
            // later sends the agree button to the profile URL.
            ScanMemberHealthUrl = getResources().getString(R.string.api_url) + "/spoz/login/member_profile/" + memberExistInAreaData.getArea_member_id_base64() + "/soda/" + Global.getSysLanguage();
            String GetNowTime = getNowGreeting();
            String goMessage;
            // No unfinished course (or an empty list) gives the all-finished message, with the
            // greeting and name filled into the $%s and $%d placeholders.
            if (waitTraining == null) {
                goMessage = getString(R.string.searchFaceFinishAllSuccessMessage).replace("$%s", GetNowTime).replace("$%d", memberName);
                strEnter = getString(R.string.searchFaceSuccessFinishAllEnter);
            } else {
                //辨識成功/失敗回饋·顧客進入成功
                goMessage = getString(R.string.searchFaceSuccessMessage).replace("$%s", GetNowTime).replace("$%d", memberName).replace("$%g", getAppNameReplace(goCoursePage, waitTraining.getApp_id()));
                // With a course, $%g is also replaced, by the app label from getAppNameReplace.
                strEnter = getString(R.string.searchFaceSuccessEnter);
            }
            strCancel = getString(R.string.searchFaceSuccessCancel);
            //顯示提示訊息
            showDialog(true, goMessage);
        } else {//沒抓到人
            //換Web
            ScanUrl = "";
            // An empty ScanUrl makes the agree button open the login page built by
            // getMemberListURL.
            strCancel = getString(R.string.searchFaceFailCancel);
            strEnter = getString(R.string.searchQRFailEnter);
            //顯示提示訊息
            showDialog(false, getString(R.string.qrcodeScanFailMsg));
        }
    }

    /*
     *前往課程執行
     * */
    private void startGoCourse() {
        //move course
        if (waitTraining != null) {
            // Set before the course is started in either way below.
            Global.CloseAppThanGotoCourse = true;
            String courseJson = waitTraining.getCourseJson();
            // The course JSON's $%acc and $%mem placeholders become the operator account and the
            // member code as the lookup returned it.
            courseJson = courseJson.replace("$%acc", account);
            courseJson = courseJson.replace("$%mem", account_member_code);
            AnalysisModule thisData = new AnalysisModule();
            thisData.PageName = waitTraining.getApp_id();
            thisData.json = courseJson;
            // If writing the course table CSV succeeds, the screen just closes; only when it
            // returns false is the course app launched directly.
            if (getSystemTable.writeGoToCourseTableCSV(CameraQRCodeActivity.this, thisData, config)) {
                finish();
            } else {
                // The launch intent carries the course JSON as "data" and the daily-task URL as
                // "url".
                Intent intentReal = getPackageManager().getLaunchIntentForPackage(waitTraining.getApp_id());
                // 傳送String資料到另一個app
                intentReal.putExtra("data", courseJson);
                //網頁顯示
                intentReal.putExtra("url", ScanUrl);
                intentReal.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intentReal);
                finish();
            }
        } else {
            //手動打卡頁面
            Parameter.fromURL = ScanUrl;
            // With no course left, the daily-task URL is handed over through Parameter.fromURL
            // before closing.
            setLeavePage();
        }
    }
    /*
     * 掃描結果顯示End
     * */
    /*
     *Alert提示視窗顯示
     * */
    private void showDialog(boolean IsSuccess, String message) {
        //close ProgressDialog
        setCompletingRun();
        // Closes the progress dialog first, then builds a three-button choice whose labels depend
        // on success.
        String title, checkEnter, checkAgree;
        String[] recognitionChoice;
        //判斷是否成功
        if (IsSuccess) {//成功
            title = getString(R.string.msgSuccess);
            recognitionChoice = getRecognitionSuccess();
            checkEnter = recognitionChoice[1];
            //健康資料回課表
            checkAgree = getString(R.string.qrcodeSuccessHealthpost);
        } else {//失敗
            // Failure clears ScanUrl and replaces whatever message was passed with
            // searchFaceFailMessage, so every failure dialog shows the same text.
            ScanUrl = "";
            title = getString(R.string.msgFail);
            message = getFailMessage();
            recognitionChoice = getRecognitionFailure();
            checkAgree = recognitionChoice[1];
            checkEnter = "";
        }
        // The cancel label is index 0 of whichever choice array was picked.
        String checkCancel = recognitionChoice[0];
        ActivityDialog activityDialog = new ActivityDialog();
        // Each button first closes the dialog, then acts; IsNeutral starts the course, IsCancel
        // rescans, IsAgree picks a URL and closes the screen.
        activityDialog.setOnDialogClickListener(new ActivityDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, ActivityDialog.ButtonState buttonState) {
                ActivityDialog.closeAlertDialog();
                switch (buttonState) {
                    case IsNeutral://前往課表
                        startGoCourse();
                        break;
                    case IsCancel://重新辨識
                        setReIdentify();
                        break;
                    case IsAgree://前往網頁
                        // Empty ScanUrl here means a failed scan, so the login page URL is used;
                        // after a success the member profile URL is used.
                        if (ScanUrl.contentEquals("")) {//登入頁面
                            Parameter.fromURL = getMemberListURL();
                            setLeavePage();
                        } else {//健康資料回課表
                            Parameter.fromURL = ScanMemberHealthUrl;
                            setLeavePage();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // On failure checkEnter is empty.
        ActivityDialog.showDialog(this, title, message, checkCancel, checkAgree, checkEnter, IsSuccess);
    }

    /**
     * These return the activity's own arrays, not copies.
     */
    public String[] getRecognitionSuccess() {
        return RecognitionSuccess;
    }

    public String getFailMessage() {
        return searchFaceFailMessage;
    }

    public String[] getRecognitionFailure() {
        return RecognitionFailure;
    }

    private String getMemberListURL() {
        // The two words in the query are placeholders that the stored login account and password
        // replace.
        String getUrl = getString(R.string.api_url) + "/spoz/login/index/" + Global.getSysLanguage() + "?account=帳號&password=密碼";
        LoginData loginData = new LoginDataDB(getApplicationContext()).getData();
        String loginAccount = ApiEncrypt.decryptData(loginData.getAccount());
        String loginPassword = ApiEncrypt.decryptData(loginData.getPassword());
        // Uri.encode keeps characters such as & or spaces in the decrypted values from breaking
        // the query string.
        return getUrl.replace("帳號", Uri.encode(loginAccount)).replace("密碼", Uri.encode(loginPassword));
    }

    //依時段取得問候語
    private String getNowGreeting() {
        // Hours 0–11 give the morning greeting, 12–17 the afternoon one and 18–23 the evening one;
        // for example hour 17 returns the afternoon text.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return "早安";
        } else if (hour < 18) {
            return "午安";
        }
        return "晚安";
    }

    //課程APP顯示名稱，SPOZ依開啟的版本區分
    private String getAppNameReplace(String appName, String appId) {
        // The two Parameter ids get fixed labels; any other id keeps the course's own app name.
        if (appId.contentEquals(Parameter.SPOZ_community)) {
            return "SPOZ 家庭版";
        } else if (appId.contentEquals(Parameter.SPOZ_multiplayer)) {
            return "SPOZ 多人版";
        }
        return appName;
    }

    //重新辨識
    private void setReIdentify() {
        //有多個鏡頭時使用鏡頭1，否則使用鏡頭0
        int cameraID = (getCameraLensCount() > 1 ? 1 : 0);
        //使用ZXing搜尋QR-Code
        IntentIntegrator integrator = new IntentIntegrator(this);
        // ZXing shows the scan in CameraScanView and returns the result to onActivityResult.
        integrator.setCaptureActivity(CameraScanView.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        // Camera 1 is used when the device reports more than one camera, otherwise camera 0.
        integrator.setCameraId(cameraID);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("");
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        // Orientation is left unlocked and the prompt, beep and saved barcode image are turned off
        // before the scan starts.
        integrator.initiateScan();
    }

    /**
     * 取得鏡頭數量
     */
    private int getCameraLensCount() {
        // Uses the android.hardware.Camera count of available cameras.
        return android.hardware.Camera.getNumberOfCameras();
    }

    /*
     * ProgressDialog控制
     * */
    @Override
    public void setStartingRunProgressDialog(String string, boolean IsMarquee, boolean IsCancelable, Activity mActivity) {
        // The dialog is held in a static field so setCompletingRun and onDestroy can dismiss it.
        pDialog = new ProgressDialog(mActivity);
        //顯示圖片不確定
        pDialog.setIndeterminate(IsMarquee);
        //是否確認取消
        pDialog.setCancelable(IsCancelable);
        //字串
        pDialog.setMessage(string);
        pDialog.show();
    }

    @Override
    public void setCompletingRun() {
        // Clearing the field after dismissing makes repeated calls from showDialog and onDestroy
        // do nothing.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog so it is not left attached to the finished activity.
        super.onDestroy();
        setCompletingRun();
    }

}
