/*
 * Turns an incoming request string into an AnalysisModule. sp[0] is the prefix that picks a
 * branch, and mJson is the full request text. A branch either decodes camera JSON into the module,
 * or sets the target package name plus the payload that follows the prefix, or marks a return to
 * index. A prefix not listed here is looked up in AppIdentifierDB. JSON errors, empty input and
 * unknown prefixes come back as result false with ErrorMsgId set, not as exceptions.
 */
package dalrito.com.aiexercise.protocol;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dalrito.com.aiexercise.R;
import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.data.CameraData;
import dalrito.com.aiexercise.data.CameraFaceData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.moudle.AnalysisModule;

import org.json.JSONException;
import org.json.JSONObject;

public class StringAnalysis {

    private boolean IS_DEBUG_MODE = false;

    /**
     * Each fixed substring offset below assumes mJson starts with sp[0] followed by //?data=, so
     * the offset is the prefix length plus 8. For example, com.dalrito.camera: is 19 characters,
     * and 19 + 8 = 27. A shorter mJson makes substring throw, and only JSONException is caught.
     */
    public AnalysisModule AnalysisString(String[] sp,String mJson,Context mActivity) {
        AnalysisModule module = new AnalysisModule();
        if (sp.length > 0) {
            if (sp[0].contentEquals("com.dalrito.camera:")) {//呼叫相機
                module.IsCamera = true;
                String data = mJson.substring(27, mJson.length());
                try {
                    // The payload must be a JSON object holding a data object. Gson then maps that
                    // object's text onto CameraData.
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                    module.cameraData = new Gson().fromJson(jsonObject.toString(), new TypeToken<CameraData>() {
                    }.getType());
                    // Only the two listed camera types set module.type. Any other value leaves it
                    // null while result stays true.
                    switch (module.cameraData.getType()) {
                        case CameraIdentify:
                            module.type = Global.CameraType.CameraIdentify;
                            break;
                        case CameraQRCode:
                            module.type = Global.CameraType.CameraQRCode;
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    module.result = false;
                    module.ErrorMsgId = R.string.wrongFormat;
                }
            } else if (sp[0].contentEquals("com.dalrito.faceapi:")) {
                module.IsCamera = true;
                // 28 is the 20-character faceapi prefix plus 8. Face requests always get
                // CameraNew.
                String data = mJson.substring(28, mJson.length());
                try {
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                    module.cameraFaceData = new Gson().fromJson(jsonObject.toString(), new TypeToken<CameraFaceData>() {
                    }.getType());
                    module.type = Global.CameraType.CameraNew;
                } catch (JSONException e) {
                    e.printStackTrace();
                    module.result = false;
                    module.ErrorMsgId = R.string.wrongFormat;
                }
            } else if (sp[0].contentEquals("com.dalrito.brainrich.training:")) {//小智力
                module.json = mJson.substring(39, mJson.length());
                // Global.IsCommunity decides which package this prefix targets. The matching
                // -community prefixes below resolve to the same two packages.
                if (Global.IsCommunity) {
                    module.PageName = "com.MemoryBillionaire.PR";
                } else {
                    module.PageName = "com.dalrito.brainrich";
                }
                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.brainrich-community.training:")) {//小智力
                module.json = mJson.substring(49, mJson.length());
                if (Global.IsCommunity) {
                    module.PageName = "com.MemoryBillionaire.PR";
                } else {
                    module.PageName = "com.dalrito.brainrich";
                }
                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.me-soda.training:")) {//小soda
                module.json = mJson.substring(37, mJson.length());
                if (Global.IsCommunity) {
                    module.PageName = "com.dalrito.mesoda.community";
                } else {
                    module.PageName = "com.dalrito.mesoda";
                }
                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.soda.training:")) { //大SODA
                // Without the community flag this prefix has no target. The method returns early
                // with NoBigSODA set and IsTraining false, and result keeps its default.
                module.json = mJson.substring(34, mJson.length());
                if (Global.IsCommunity) {
                    module.PageName = "com.soda.health";
                } else {
                    module.ErrorMsgId = R.string.NoBigSODA;
                    if (IS_DEBUG_MODE)
                        Log.e("Error", "目前大soda沒有個人版");
                    return module;
                }
                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.me-soda-community.training:")) {//小soda
                module.json = mJson.substring(47, mJson.length());
                if (Global.IsCommunity) {
                    module.PageName = "com.dalrito.mesoda.community";
                } else {
                    module.PageName = "com.dalrito.mesoda";
                }
                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.soda.health.training:")) { //大SODA
                module.json = mJson.substring(33, mJson.length());
                if (Global.IsCommunity) {
                    module.PageName = "com.soda.health";
                } else {
                    // Here result is also set false along with the NoBigSODA id.
                    module.result = false;
                    module.ErrorMsgId = R.string.NoBigSODA;
                    if (IS_DEBUG_MODE)
                        Log.e("Error", "目前大soda沒有個人版");
                    return module;
                }
                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.spoz-community.training:")) {
                module.json = mJson.substring(44, mJson.length());
                if (Global.IsCommunity)
                    module.PageName = "com.dalrito.spoz.community";
                else
                    module.PageName = "com.dalrito.spoz";

                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.spoz.training:")) {
                module.json = mJson.substring(34, mJson.length());
                if (Global.IsCommunity)
                    module.PageName = "com.dalrito.spoz.community";
                else
                    module.PageName = "com.dalrito.spoz";

                module.IsTraining = true;
            } else if (sp[0].contentEquals("com.dalrito.kada.training:")) {
                // This prefix maps to one package whatever IsCommunity is.
                module.json = mJson.substring(34, mJson.length());
                module.PageName = "com.dalrito.kada";
                module.IsTraining = true;
            } else if (sp[0].contentEquals("index")) {//返回首頁
                // Leaves IsTraining false and PageName empty, so the module carries no launch
                // target.
                module.result = true;
                module.IsTraining = false;
            } else {
                AppIdentifierDB mDB = new AppIdentifierDB(mActivity);
                String identifier = sp[0] + "//?data=";
                AppIdentifierData updateData = mDB.getDesignationApp(identifier);
                if (updateData.getIs_exist()) {//資料庫有該筆資料
                    module.json = mJson.substring(identifier.length(), mJson.length());
                    module.PageName = updateData.getApp_identifier();
                    module.IsTraining = true;
                } else {
                    module.result = false;
                    module.ErrorMsgId = R.string.wrongFormat;
                }
                // Opened per call and closed on both outcomes.
                mDB.close();
            }
        } else {
            // An empty sp is treated as a malformed request.
            module.result = false;
            module.ErrorMsgId = R.string.wrongFormat;
        }
        return module;
    }
}
