/*
 * Holds app-wide constants and a few mutable static values: ability category keys, item codes bm01
 * to bm11, app identifiers with numeric codes, body-part keys, store page URIs and custom-scheme
 * link prefixes. Every field is static, so any class reads them without an instance. The three
 * non-final fields at the end are shared state that any class can change.
 */
package dalrito.com.aiexercise.library;

public class Parameter {
    //通報管理
    public static final int AI_EXE = 0;
    //============================================================
    public static final String reaction="reaction"; //反應力
    public static final String logical="logical";   //邏輯力
    public static final String attention ="attention";//專注力
    public static final String memory="memory";//記憶力
    public static final String coordination="coordination";//協調力
    //============================================================
    public static final String bm01="bm01"; // 空間多種向度排序能力
    public static final String bm02="bm02"; // 空間推理
    public static final String bm03="bm03"; // 空間視覺辨認
    public static final String bm04="bm04"; // 空間配對
    public static final String bm05="bm05"; // 空間順序改變
    public static final String bm06="bm06"; // 空間圖樣辨認
    public static final String bm07="bm07"; // 空間回憶力\穿透空間收集資訊
    public static final String bm08="bm08"; // 空間顏色突變
    public static final String bm09="bm09"; // 空間選擇性注意力
    public static final String bm10="bm10"; // 空間色彩回饋
    public static final String bm11="bm11"; // 極大-極小
    //================================================
    public static final String SPOZ_personal     = "com.dalrito.spoz";
    /**
     * Identifiers of related apps. Several store URIs below are built by concatenating these, so
     * changing an identifier here also changes the matching URI.
     */
    public static final String SPOZ_community    = "com.dalrito.spoz.community";
    public static final String SPOZ_multiplayer  = "com.dalrito.spoz.multiplayer";
    public static final String BrainRich         = "com.dalrito.brainrich";
    public static final String BrainRichCommunity = "com.MemoryBillionaire.PR";
    public static final String KadaCommunity     = "com.dalrito.kada";
    public static final String AI_Exercise       = "com.dalrito.aiexercise";
    public static final String AI_Exercise_Specialty = "com.dalrito.aiexercise.community";
    public static final String SODA_community     = "com.soda40";
    public static final String SODA_health     = "com.soda.health";
    public static final String MeSODA_personal     = "com.dalrito.mesoda";
    public static final String MeSODA_community    = "com.dalrito.mesoda.community";
    /**
     * Holds the same value as dalriToTable further down, but the two are separate fields.
     */
    public static final String DalriToTable    = "a.i.taiwantable";
    //================================================
    public static final  int  b_Rich   = 1;
    /**
     * Numeric codes named after the identifiers above. The values are not consecutive (1 to 6,
     * then 11 and 51), so compare them by constant rather than by range.
     */
    public static final  int  SPOZ_C   = 2;
    public static final  int  SPOZ_P   = 3;
    public static final  int  SODA_C   = 4;
    public static final  int  MeSODA_P   = 5;
    public static final  int  SODA_H   = 6;
    public static final  int  b_Rich_C   = 11;
    public static final  int MeSODA_C = 51;

    public static final String Foot="Foot" ;      //用腳等教練
    public static final String Hand="Hand";      //用手準備等教練
    public static final String Waist="Waist";  //腰部準備好等教練
    //============================================================
    public static final String url_SPOZ_community = "market://details?id="+SPOZ_community;
    /**
     * These three entries are left empty, while the neighbouring entries join the store scheme
     * prefix with an identifier.
     */
    public static final String url_BrainRich_community = "";
    public static final String url_BrainRich = "";
    public static final String url_SPOZ_personal = "market://details?id="+SPOZ_personal;
    /**
     * Uses a literal identifier that has no constant above.
     */
    public static final String url_SODA_personal = "market://details?id=com.dalrito.soda";
    public static final String url_SODA_community = "market://details?id="+SODA_community;
    public static final String url_SODA_health = "market://details?id="+SODA_health;
    public static final String url_MeSODA_community = "";
    //============================================================
    public static final String dalriToTable = "a.i.taiwantable";
    //============================================================
    public static final String urlBrainRich = "com.dalrito.brainrich.training://?data=";
    public static final String urlBrainRichCommunity = "com.dalrito.brainrich-community.training://?data=";
    public static final String urlSoda = "com.dalrito.soda.training://?data=";
    public static final String urlMeSoda = "com.dalrito.me-soda.training://?data=";
    public static final String urlMeSodaCommunity = "com.dalrito.me-soda-community.training://?data=";
    public static final String urlKada = "com.dalrito.kada.training://?data=";
    public static final String urlSpoz = "com.dalrito.spoz.training://?data=";
    public static final String urlSpozCommunity = "com.dalrito.spoz-community.training://?data=";
    public static final String urlNewUser = "com.dalrito.faceAPI://?data=";
    public static final String urlCamera = "com.dalrito.camera://?data=";

    /**
     * Names of the target apps; underscores here stand where the scheme prefixes above use
     * hyphens.
     */
    public enum dalriTo{
        brainrich,
        brainrich_community,
        soda,
        me_soda,
        me_soda_community,
        spoz_community,
        spoz
    }
    //============================================================
    public static String myMemCode="";

    /**
     * Like myMemCode, these are non-final, process-wide values that any class can overwrite;
     * haveTable starts as true.
     */
    public static String fromURL = "";

    public static boolean haveTable = true;
    //============================================================

}
