/*
 * Holds the path strings the app combines with its server addresses, plus one helper that picks
 * the login page by system language. Paths starting with /spoz/ are full server-relative paths.
 * The api/ paths are relative to ApiConnection's base URL, which already ends in /spoz/. The
 * face-service entries are absolute URLs. Members declared without public are package-private and
 * can be reached only from the api package.
 */
package dalrito.com.aiexercise.api;

import dalrito.com.aiexercise.protocol.Global;

public class ApiConstant {


    /**
     * 登入
     * */
    public static final String LOGIN_IN_Person  = "/spoz/login_person";//個人會員登入
    public static final String LOGIN_IN  = "/spoz/login/index/tw";//中文登入
    public static final String Login_en  = "/spoz/login/index/en";//英文登入
    public static final String Login_jp  = "/spoz/login/index/jp";//日文登入
    public static final String Login_cn  = "/spoz/login/index/cn";//陸文登入
    public static final String Login_vi  = "/spoz/login/index/vi";//越文登入
    /**
     * Ends in & so query parameters can be appended directly.
     */
    public static final String WEB_EXCHANGE  = "/shop/index.php?route=api/login&";//代幣販賣
    /**
     * Compares Global.getSysLanguage() against en, jp, cn and vi. For example, "jp" returns
     * Login_jp, and any other value, including tw, falls through to the default LOGIN_IN path.
     */
    public static String getLoginIn() { //依系統語言選擇登入頁
        String language = Global.getSysLanguage();
        if (language.contentEquals("en")){ //英文
            return Login_en;
        }else if (language.contentEquals("jp")){ //日文
            return Login_jp;
        }else if (language.contentEquals("cn")){ //陸文
            return Login_cn;
        }else if (language.contentEquals("vi")){ //越文
            return Login_vi;
        }
        return LOGIN_IN;

    }

    /**
     * WEB_LOGIN and WEB_LOGIN_COMMUNITY end in a slash, ready for a further path segment to be
     * appended.
     */
    public static final String WEB_LOGIN  = "/spoz/app/index/spoz/0/";
    public static final String WEB_LOGIN_COMMUNITY  = "/spoz/app/area_index/spoz/0/";
    /**
     * GET_VIDEO and GET_DOWNLOAD_VIDEO hold the same path.
     */
    static final String GET_VIDEO  = "/spoz/api/get_download_video";
    public static final String WEB_NEWS = "/spoz/api/get_latest_news/spoz/";
    public static final String WEB_RANKINGS = "/spoz/login/member_training_video/";
    /**
     * 會員
     * */
    public static final String USER_CHECK  = "/spoz/api/login";

    /**
     * 會員資料修改
     * */
    static final String SET_MEMBER_INFO = "/spoz/api/edit_member";

    /**
     * 工作清單
     * */
    static final String GET_WORKOUTS_RECORDS = "/spoz/api/get_workouts_records";
    static final String SET_WORKOUTS_RECORDS = "/spoz/api/set_workouts_records";

    /**
     * 取得伺服器時間
     * */
    static final String GET_SYSTEM_TIME = "/spoz/api/get_systime";

    /**
     * 分數相關
     * */
    static final String GET_SCORE_TYPE = "/spoz/api/get_score_type";
    static final String GET_SCORE = "/spoz/api/get_action_score";
    static final String SET_SCORE = "/spoz/api/set_action_score";

    /**
     * 權限驗證相關
     * */
    static final String GET_MEMBER_ISBUY = "/spoz/api/get_member_isbuy";
    static final String SET_MEMBER_ISBUY = "/spoz/api/set_member_isbuy";

    /**
     * 喜好影片相關
     * */
    static final String GET_FAVOURITE = "/spoz/api/get_video_favourite";
    static final String SET_FAVOURITE = "/spoz/api/set_video_favourite";

    /**
     * 喜好影片相關
     * */
    static final String GET_AREA_FAVOURITE = "/spoz/api/get_area_video_favourite";
    static final String SET_AREA_FAVOURITE = "/spoz/api/set_area_video_favourite";

    /**
     * 下載影片
     * */
    static final String GET_DOWNLOAD_VIDEO = "/spoz/api/get_download_video";

    /**
     * 上傳影片
     * */
    static final String SET_UPLOAD_VIDEO_MADE = "/spoz/api/set_upload_video_made";

    /**
     *  回傳訊息
     * */
    static final String GET_REPLY_TIME = "/spoz/api/reply_timestamps";

    /**
     *  後台域
     */
    public static final String AREA_CHECK = "api/area_login";
    /**
     * Resolved against ApiConnection's base; for example, GET_APP_IDENTIFIER becomes
     * <api_url>/spoz/api/get_app_identifier. A leading slash is not needed here because the base
     * already ends in one.
     */
    public static final String GET_MEMBER_EXIST_IN_AREA = "api/get_member_exist_in_area";
    public static final String GET_APP_IDENTIFIER = "api/get_app_identifier";
    public static final String GET_API_VERSION = "api/get_app_version";
    public static final String SET_BIND_FACE_TOKEN = "api/set_bind_face_token";
    public static final String GET_AI_TRAINING_DAY = "api/get_ai_training_day";
    /**
     *  Pakka Ai域
     */
    public static final String FACE8_API_ADDPHOTO ="https://face8.pakka.ai/api/v2/faceset/addFace";
    public static final String FACE8_API_CREATE= "https://face8.pakka.ai/api/v2/faceset/create";
    public static final String FACE8_API_DELETE= "https://face8.pakka.ai/api/v2/faceset/delete";
    public static final String FACE8_API_GETDETAIL= "https://face8.pakka.ai/api/v2/faceset/getDetail";
    public static final String FACE8_API_REMOVEFACE= "https://face8.pakka.ai/api/v2/faceset/removeFace";
    public static final String FACE8_API_FACEDETECT = " https://face8.pakka.ai/api/v2/faceDetect";
    public static final String FACE8_API_FACECOMPARE = " https://face8.pakka.ai/api/v2/faceCompare";
    public static final String FACE8_API_FACESEARCH = " https://face8.pakka.ai/api/v2/search";

}
