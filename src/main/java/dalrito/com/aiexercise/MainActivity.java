/*
 * Hosts the app's web portal in a WebView and gates its startup on storage access, a connectivity
 * test and a one-time update-service start. onCreate registers two broadcast receivers and calls
 * getPermissions. Once access is confirmed (directly, in onRequestPermissionsResult, or on return
 * from a settings screen in onActivityResult), the CSV tables are built and setWebView configures
 * the WebView. setWebView then runs checkNetworkState, whose success path reaches versionCodeCheck
 * and finally startWebView. Links beginning with "com" are parsed as in-app commands, while other
 * links load in place. nowURL_ keeps the last regular page for refresh, and a static dialog field
 * allows only one progress dialog at a time.
 */
package dalrito.com.aiexercise;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import dalrito.com.aiexercise.api.ApiConnection;
import dalrito.com.aiexercise.api.ApiConstant;
import dalrito.com.aiexercise.base.MyAlert;
import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.library.DownloaderFile;
import dalrito.com.aiexercise.library.KillProgram;
import dalrito.com.aiexercise.library.Parameter;
import dalrito.com.aiexercise.library.ProgressBarHelper;
import dalrito.com.aiexercise.moudle.AnalysisModule;
import dalrito.com.aiexercise.protocol.Global;
import dalrito.com.aiexercise.protocol.StringAnalysis;
import dalrito.com.aiexercise.service.AiExerciseIntentService;
import dalrito.com.aiexercise.service.ThirdPartyIdentifierIntentService;
import dalrito.com.aiexercise.service.apkInstallReceiver;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

  private static final String TAG = "BaseActivity";
  /**
   * Request code shared by the runtime permission request and the all-files-access settings
   * screen; both return paths lead back into the permission check or straight into setup.
   */
  private static final int REQUEST_PERMISSION_CODE = 1;

  /**
   * Checked one by one only below Android 11; on 11 and later getPermissions looks at all-files
   * access alone and never reads this list.
   */
  private static final String[] NEED_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.INTERNET };
  /**
   * A result with this code in onActivityResult simply re-runs setWebView.
   */
  private final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
  /**
   * Static, so one progress dialog is tracked per process; showDialog returns early while it is
   * non-null and closeDialog sets it back to null.
   */
  private static Dialog dialog = null;
  WebView webView;

  /**
   * When true, onDestroy wipes the WebView cache.
   */
  private boolean clearCache = false;
  /**
   * Last page URL that was not a command link; setWebView seeds it with the login URL or
   * Parameter.fromURL, onPageFinished updates it, and refresh and startWebView reload it.
   */
  private String nowURL_ = "";

  private MyReceiver receiver = null;
  /**
   * Lets the first logout=success page after launch pass without clearing login state; later ones
   * reset IsLogin and the SPOZ type.
   */
  private boolean IsFirstOpen = true;
  // 為了讓broadcast只被原本的appp收到，相較於broadcast，效能更高
  private LocalBroadcastManager mLocalBroadcastManager = null;

  /**
   * Holds the intent of whichever service was started last, either the update service or the
   * identifier service.
   */
  private Intent mIntent;
  ProgressBar progressBar;
  private SwipeRefreshLayout swipeRefresh;
  private TextView debugUpdate;

  /**
   * Receives package-added and package-install broadcasts; registered in onCreate and released in
   * onDestroy together with receiver.
   */
  private apkInstallReceiver br;
  /**
   * Set when the user cancels the loading dialog with back.
   */
  private boolean isCancelLoading;

  /**
   * Set true at each point where storage access is confirmed, just before the CSV tables are built
   * and the WebView is set up.
   */
  private boolean WritePermissions = false;
  /**
   * Set from the link prefix in shouldOverrideUrlLoading; the settings menu item clears it, as do
   * the camera, failed-CSV and plain-load command branches.
   */
  private boolean InDaily = false;

  /**
   * Sent under the "url" extra when openApp launches another app.
   */
  private String urlDaily = "";

  private int downCount = 0;

  /**
   * Only registers receivers and starts the permission check; webView is assigned in setWebView,
   * which runs after access is granted.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    // Records this activity as the current one in shared global state.
    Global.nowActivity = MainActivity.this;
    progressBar = findViewById(R.id.progressBar);

    swipeRefresh = findViewById(R.id.swipe_contain);
    // Pull-to-refresh reloads nowURL_, the last regular page, rather than the WebView's current
    // entry; onPageFinished stops the spinner.
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // Refresh the web page
        webView.loadUrl(nowURL_);
      }
    });
    // The swipe gesture only starts at the top of the page; any positive scrollY lets the WebView
    // scroll first.
    swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
      @Override
      public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        return webView.getScrollY() > 0;
      }
    });
    debugUpdate = findViewById(R.id.debugUpdate);
    debugUpdate.setVisibility(View.GONE);

    Global.IsCommunity = true;

    // Registered on the global broadcast channel for this custom action name.
    IntentFilter intentFilter = new IntentFilter(
      "com.example.Broadcast"); // Filter which switches broadcasts to receive
    receiver = new MyReceiver();
    registerReceiver(receiver, intentFilter); // register receiver

    // Package broadcasts carry a package: data URI, so the filter needs the package scheme to
    // match them at all.
    IntentFilter intentFilter2 = new IntentFilter();
    intentFilter2.addAction(Intent.ACTION_PACKAGE_ADDED);
    intentFilter2.addAction(Intent.ACTION_PACKAGE_INSTALL);
    intentFilter2.addDataScheme("package");
    br = new apkInstallReceiver();
    registerReceiver(br, intentFilter2);

    /**
     * 權限申請
     */
    getPermissions(getApplicationContext(), NEED_PERMISSIONS);

  }
  /**
   * Inflates the menu with the close-app and settings items handled below.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * Close-app kills the process outright; settings clears the command flag and loads the portal
   * login page.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    switch (id) {
    case R.id.action_close_app:
      KillProgram.killMySelf();
      return true;
    case R.id.action_settings:

      if (InDaily) {
        InDaily = false;
      }
      webView.loadUrl("https://portal.example/spoz/login/index/vi");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /*
   * 设置webview基本信息
   */
  private void setWebView() {

    // An empty Parameter.fromURL means no start page was handed in, so the login URL is built from
    // the api_url resource plus the login path and also stored in LoginUrl.
    if (Parameter.fromURL.contentEquals("")) {
      LoginUrl = getResources().getString(R.string.api_url) + ApiConstant.getLoginIn();
      nowURL_ = LoginUrl;
    } else {
      nowURL_ = Parameter.fromURL;
    }

    webView = findViewById(R.id.aiexerciseweb);
    WebSettings mWebSettings = webView.getSettings();

    mWebSettings.setJavaScriptEnabled(true);

    // Wide viewport together with overview mode fits pages to the screen width.
    mWebSettings.setUseWideViewPort(true);

    mWebSettings.setLoadWithOverviewMode(true);

    mWebSettings.setSupportZoom(true);

    // Pinch zoom stays on while the on-screen zoom buttons are hidden.
    mWebSettings.setBuiltInZoomControls(true);
    mWebSettings.setDisplayZoomControls(false);
    // Enables localStorage and sessionStorage for the loaded pages.
    mWebSettings.setDomStorageEnabled(true);

    // 如果不設定WebViewClient，請求會跳轉系統瀏覽器

    webView.setWebChromeClient(new MyWebChromeClient());

    webView.setWebViewClient(new WebViewClient() {

      // On API 23+ this fires for any failed resource, not only the main page, so one failing
      // sub-request also shows the Wi-Fi prompt.
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.e("20220117", "ErrorCode:" + error.toString());
        MyAlert.showPleaseOpenWifi(MainActivity.this);

      }

      // 使WebView从点击链接后不使用默认浏览器打开
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // A link whose first three characters are "com" is treated as an in-app command; any other
        // link loads in place.
        if (url.substring(0, 3).contentEquals("com")) {
          InDaily = true;
        } else {
          InDaily = false;
        }

        if (InDaily) {
          String[] strArray = url.split("//");
          if (strArray.length > 0) {
            StringAnalysis stringAnalysis = new StringAnalysis();
            String decodedUrl = Uri.decode(url);
            // Both the raw pieces and the percent-decoded URL go to the parser, which fills in the
            // result flag, error message, training and camera options.
            AnalysisModule analysisModule = stringAnalysis.AnalysisString(strArray, decodedUrl, MainActivity.this);
            // On a parse failure the toast shows the module's message resource, and returning true
            // stops the WebView from loading the link.
            if (!analysisModule.result) {
              Toast.makeText(MainActivity.this, analysisModule.ErrorMsgId, Toast.LENGTH_SHORT).show();
              return true;
            }

            boolean IsTraining = false;
            // Training is checked first; camera requests are only looked at when IsTraining is
            // false, and they always end here with a not-supported toast.
            if (analysisModule.IsTraining == true) {
              IsTraining = analysisModule.IsTraining;
            } else if (analysisModule.IsCamera == true) {
              InDaily = false;
              setCameraFunction(analysisModule);
              return true;
            }
            if (IsTraining) {
              // A training command writes a course table CSV; if that succeeds the process is
              // killed, so nothing after this line runs.
              boolean IsCorrect = getSystemTable.writeGoToCourseTableCSV(MainActivity.this, analysisModule, config);
              if (!IsCorrect) {
                InDaily = false;
                closeDialog();
                // When the CSV write fails, the return value depends on the platform: true on API
                // 23+, which keeps the WebView from loading the command link.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
              }
              KillProgram.killMySelf();

            } else {
              InDaily = false;
              // A non-training command loads its decoded URL rather than the raw one.
              view.loadUrl(decodedUrl);
            }

          } else {
            InDaily = false;
            view.loadUrl(url);
          }
        } else {
          view.loadUrl(url);// Other-type 交給WebViewClient執行
        }
        // Returns true below API 26, marking the link as handled by the loadUrl call above; on 26
        // and later it returns false, which lets the WebView go on with the request.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
      }

      @Override
      public void onPageFinished(WebView view, String url) {

        // Work is done on the percent-decoded URL so that checks on "#" and "?" see the plain
        // characters.
        String decodedUrl = Uri.decode(url);

        // A trailing "#" shows the loading dialog instead of closing it; for example ".../page#"
        // leaves the spinner up.
        if (decodedUrl.substring(decodedUrl.length() - 1).contentEquals("#")) {
          showDialog();
        } else {
          // Login state comes from the text between the first and any second "?": exactly
          // "logout=success" means logged out, and any other query or none means logged in.
          String[] strArray = decodedUrl.split("\\?");
          if (strArray.length >= 2) {
            if (strArray[1].contentEquals("logout=success")) {
              // The first logout page after launch only clears IsFirstOpen; later ones set IsLogin
              // false and reset the SPOZ type to 0.
              if (!IsFirstOpen) {
                IsLogin = false;
                config.setSPOZType(0);
              }
              IsFirstOpen = false;
            } else {
              IsLogin = true;
            }
          } else {
            IsLogin = true;
          }

          closeDialog();
        }
        // Command links never become nowURL_, so a refresh reloads the last real page.
        if (!decodedUrl.substring(0, 3).contentEquals("com")) {
          nowURL_ = decodedUrl;
        }

        swipeRefresh.setRefreshing(false);
      }

    });

    webView.setDownloadListener(new DownloadListener() {

      @Override
      public void onDownloadStart(
        String url,
        String userAgent,
        String contentDisposition,
        String mimeType,
        long length
      ) {

        // Below Android 10 the file is fetched by the in-app DownloaderFile task; from 10 on, the
        // system DownloadManager saves it to the public Downloads folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          downloadBySystem(url, contentDisposition, mimeType);
        } else {
          // The name guessed from the decoded URL, Content-Disposition and MIME type serves both
          // as the notification title and as the saved file name.
          String fileName = URLUtil.guessFileName(Uri.decode(url), contentDisposition, mimeType);
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
          request.setTitle(fileName);

          request.setMimeType(mimeType);

          request.allowScanningByMediaScanner();

          // Downloads may run over metered networks, and the notification stays visible after
          // completion.
          request.setAllowedOverMetered(true);
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

          DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
          // enqueue returns once the download is queued, and the toast is shown at that point.
          dm.enqueue(request);
          closeDialog();
          Toast.makeText(MainActivity.this, getString(R.string.downloadSucess) + fileName, Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Starts the network-check progress; the connection callbacks call setCompletingRun on success
    // and after the final failure.
    setStartingRunProgressDialog(getString(R.string.NetWorkCheck), false, false, MainActivity.this);

    checkNetworkState();

  }

  /**
   * Each of the three camera command types maps to its own not-supported toast; any other type
   * shows nothing, and the dialog is closed either way.
   */
  public void setCameraFunction(AnalysisModule analysisModule) {
    switch (analysisModule.type) {
    case CameraQRCode:
      Toast.makeText(MainActivity.this, getString(R.string.no_support_scan_qrcode), Toast.LENGTH_SHORT).show();
      break;
    case CameraIdentify:
      Toast.makeText(MainActivity.this, getString(R.string.no_support_scan_face), Toast.LENGTH_SHORT).show();
      break;
    case CameraNew:
      Toast.makeText(MainActivity.this, getString(R.string.no_support_scan_face_Identify), Toast.LENGTH_SHORT).show();
      break;

    }
    closeDialog();
  }

  /**
   * Failures retry every 500 ms until Global.FailCount_checkWifi reaches 3. Starting at 0, the
   * first two failures count 1 and 2 and retry, and the third counts 3 and shows the Wi-Fi prompt.
   * That gives three attempts, and since the counter is global and never reset here, it holds for
   * the whole process.
   */
  private void checkNetworkState() {

    ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
      @Override
      public void onRequestSuccess(String entityString) {

        // On the process's first boot the next steps wait one second; later runs continue at once.
        if (Global.IsFirstBoot) {
          Global.IsFirstBoot = false;

          // The no-argument Handler posts to the calling thread's Looper.
          Handler handler = new Handler();
          final Runnable runAction = new Runnable() {
            @Override
            public void run() {
              setCompletingRun();

              versionCodeCheck();
            }
          };
          handler.postDelayed(runAction, 1000);
        } else {
          setCompletingRun();
          versionCodeCheck();
        }
      }

      @Override
      public void onRequestFail(String entityString) {

        Handler handler = new Handler();
        final Runnable runAction = new Runnable() {
          @Override
          public void run() {
            Global.FailCount_checkWifi++;
            if (Global.FailCount_checkWifi < 3) {
              checkNetworkState();
            } else {
              setCompletingRun();
              MyAlert.showPleaseOpenWifi(MainActivity.this);
            }
          }
        };
        handler.postDelayed(runAction, 500);

      }
    });
  }

  /**
   * Only the first call per process registers the local update receiver and starts
   * AiExerciseIntentService; every call then loads nowURL_.
   */
  private void versionCodeCheck() {
    if (Global.firstOpen) {
      Global.firstOpen = false;
      mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("DalriToTableIntentService");
      intentFilter.addAction("AiExerciseIntentService");
      // Listens on the in-process LocalBroadcastManager for both service action names.
      mLocalBroadcastManager.registerReceiver(receiverUpdate, intentFilter);
      mIntent = new Intent(this, AiExerciseIntentService.class);
      startService(mIntent);

      startWebView();
    } else {
      startWebView();
    }

  }

  /**
   * Handles "needUpdate" results. The action name picks which app's name and download URL are
   * saved in Config, and when Global.apkFilePathExists reports true, that app's download folder is
   * created.
   */
  private BroadcastReceiver receiverUpdate = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String states = intent.getStringExtra("states");
      String VersionCode = intent.getStringExtra("VersionCode");

      // Any other states value is ignored.
      if (states.equals("needUpdate")) {
        String downLoadURL = intent.getStringExtra("URL");
        boolean IsInstallApk = false;
        Config config = Config.getInstance(MainActivity.this);
        String AppName = "";
        switch (action) {
        case "AiExerciseIntentService":
          AppName = "AIExercise";
          config.setAIExercise(AppName, downLoadURL);
          IsInstallApk = Global.apkFilePathExists(MainActivity.this, AppName);
          break;
        case "DalriToTableIntentService":
          AppName = "DalriToTable";
          config.setDalriToTable(AppName, downLoadURL);
          IsInstallApk = Global.apkFilePathExists(MainActivity.this, AppName);
          break;
        }

        if (IsInstallApk) {
          Global.getDownloadFolder(AppName).mkdir();
        }
      }

    }

  };

  /**
   * Starts the identifier service and replaces mIntent.
   */
  public void getThirdPartyIdentifier() {
    mIntent = new Intent(this, ThirdPartyIdentifierIntentService.class);
    startService(mIntent);
  }

  /**
   * Maps the current connection's RSSI onto five levels, returning 0 (weakest) to 4.
   */
  public int getWifiLevel() {
    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
  }

  private void startWebView() {
    webView.loadUrl(nowURL_);
  }

  /**
   * On Android 11+ only all-files access counts: if it is missing, a settings screen opens and
   * onActivityResult calls back here; if it is granted, setup runs. Below 11 each listed runtime
   * permission is checked.
   */
  public boolean getPermissions(Context context, String... permission) {
    boolean flag = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (!Environment.isExternalStorageManager()) {
        // The per-app settings screen is tried first; if no activity can open it, the general
        // all-files-access list opens instead.
        try {
          Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
          intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
          intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
          startActivityForResult(intent, REQUEST_PERMISSION_CODE);
        } catch (Exception e) {
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
          startActivityForResult(intent, REQUEST_PERMISSION_CODE);
        }
      } else {
        WritePermissions = true;
        getSystemTable.setBuildTableInitCSV(MainActivity.this, config);
        setWebView();
      }
    } else {
      List<String> noPermissionList = new ArrayList<>();
      // Null arguments return false without requesting anything or setting up.
      if (context == null || permission == null) {
        return false;
      }

      for (String str : permission) {
        if (ActivityCompat.checkSelfPermission(context, str) != PackageManager.PERMISSION_GRANTED) {
          noPermissionList.add(str);
        }
      }

      if (noPermissionList.isEmpty()) {
        WritePermissions = true;
        getSystemTable.setBuildTableInitCSV(MainActivity.this, config);
        setWebView();
        return true;
      }
      // Only the missing permissions are requested; the answer arrives in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(MainActivity.this, noPermissionList.toArray(new String[noPermissionList.size()]), REQUEST_PERMISSION_CODE);
    }
    // Below Android 11 the result is false only for null arguments; every other path returns true.
    return flag;
  }

  /**
   * Used below Android 10; passes the URL, Content-Disposition and MIME type to the DownloaderFile
   * task in that order.
   */
  private void downloadBySystem(String url, String contentDisposition, String mimeType) {
    Toast.makeText(MainActivity.this, getString(R.string.downloadStart), Toast.LENGTH_SHORT).show();
    closeDialog();
    new DownloaderFile().execute(url, contentDisposition, mimeType);
  }

  /**
   * 啟動已存在的APP
   *
   * @param context 實體
   * @param pkg   APP 套件名
   * @param value 傳值
   * @return true 啟動成功 false 啟動失敗
   */
  public boolean openApp(Context context, String pkg, String value) {
    PackageManager packageManager = context.getPackageManager();
    try {
      Intent intent = packageManager.getLaunchIntentForPackage(pkg);
      // getLaunchIntentForPackage gives null when the package is absent or has no launchable
      // activity, so the method reports failure.
      if (intent == null) {
        return false;
      }

      // The launched app receives the value under "data" and urlDaily under "url".
      intent.putExtra("data", value);
      intent.putExtra("url", urlDaily);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /**
   * 依套件名安裝已下載的APK，或開啟商店頁面
   */

  private void goToGooglePlayStoreDownload(String pkg) {

    // Four known package names install from a stored APK whose name ([0]) and URL ([1]) come from
    // Config. Any other package opens the store listing through a market: URI, and an alert
    // appears if no store app handles it.
    Config config = Config.getInstance(MainActivity.this);
    switch (pkg) {
    case "com.soda.health":
      String[] healthSoda = config.getHealthSoda();
      DownloadApkByUrl(healthSoda[0], healthSoda[1]);
      break;
    case "com.dalrito.spoz.community":

      String[] spoz = config.getSpoz();
      DownloadApkByUrl(spoz[0], spoz[1]);
      break;

    case "com.MemoryBillionaire.PR":
      String[] brainrich = config.getBrainrich();
      DownloadApkByUrl(brainrich[0], brainrich[1]);
      break;
    case "com.dalrito.mesoda.community":
      String[] meSoda = config.getMeSoda();
      DownloadApkByUrl(meSoda[0], meSoda[1]);

      break;
    default:
      try {
        startActivity(
          new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + pkg)));
      } catch (ActivityNotFoundException anf) {
        MyAlert.showNoInstallApk(MainActivity.this);
      }
      break;
    }
  }

  /**
   * When Global.apkFilePathExists reports the file, installs from getObbDir() + "/" + AppName +
   * ".apk"; for AppName "X" that is <obb dir>/X.apk. Otherwise it only records this activity as
   * current.
   */
  private void DownloadApkByUrl(String AppName, String DownloadUrl) {
    boolean isExistsAPK = Global.apkFilePathExists(this, AppName);
    if (isExistsAPK) {
      Global.startSystemInstallApk(getObbDir() + "/" + AppName + ".apk");
    } else {
      Global.nowActivity = MainActivity.this;
    }
  }

  /*
   * 操作onRequestPermissionsResult:這個方法在每次請求權限時都會被呼叫，不管是允許還是拒絕都會返回給使用者相應的權限申請結果
   * 這個方法裡，有兩個重要的引數： requestCode 這個請求碼是我們在呼叫 requestPermissions()方法時動態傳入的請求碼
   * permissions 這個字串陣列是我們在呼叫 requestPermissions請求權限時的字串陣列，裡面存放的就是我們申請的權限名稱
   * grantResults 這個整型陣列包含使用者授予或拒絕的權限
   * 在 onRequestPermissionsResult方法裡，我們使用if判斷來對使用者授予或拒絕的權限進行處理
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // A different request code or any denied entry shows the missing-permission dialog instead of
    // running setup.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_PERMISSION_CODE && hasAllPermissionsGranted(grantResults)) {
      WritePermissions = true;
      getSystemTable.setBuildTableInitCSV(MainActivity.this, config);
      setWebView();
    } else {
      MyAlert.showMissingPermissionDialog(MainActivity.this);
    }

  }

  //判斷是否獲得所有需要的權限
  public boolean hasAllPermissionsGranted(int[] grantResults) {
    // An empty grantResults array passes as all granted, since the loop never runs.
    for (int grantResult : grantResults) {
      if (grantResult == PackageManager.PERMISSION_DENIED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns false for back and menu; every other key is passed to the superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean result = false;
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:

      // With history, back walks to the previous page, except on the member-selection page, where
      // it asks whether to leave; with no history it always asks.
      if (webView.canGoBack()) {

        if (nowURL_.contentEquals("https://portal.example/spoz/login/sel_member/")) {
          showWarningDialog();
        } else {
          webView.goBack();// 返回前一個頁面
        }
        closeDialog();
      } else {
        showWarningDialog();
      }
      break;
    case KeyEvent.KEYCODE_MENU:

      break;
    default:
      result = super.onKeyDown(keyCode, event);
      break;
    }
    return result;
  }

  /**
   * Does nothing while a dialog is already shown; a BadTokenException from an invalid window is
   * logged and dialog stays null.
   */
  private void showDialog() {
    if (dialog != null) {
      return;
    }
    try {
      dialog = ProgressBarHelper.showProgressDialog(MainActivity.this, new ProgressBarHelper.OnBackPressedListener() {
        @Override
        public void onBackPressedCancel(Dialog dialog) {
          ProgressBarHelper.dismissProgressDialog(dialog);

          isCancelLoading = true;
          onBackPressed();
        }
      });
    } catch (WindowManager.BadTokenException e) {
      Log.e("AIExercise", "ProgressBar錯誤：" + e.getMessage());
    }

  }

  private void closeDialog() {

    if (dialog != null) {
      ProgressBarHelper.dismissProgressDialog(dialog);
      dialog = null;
    }
  }

  /**
   * Only the agree button acts: it clears the activity's intent and finishes; other buttons do
   * nothing here.
   */
  private void showWarningDialog() {

    MyAlert.showWarningLeaveApp(MainActivity.this, getString(R.string.exit), getString(R.string.leaveApp), getString(R.string.closeApp), getString(R.string.msg_cancel));
    MyAlert.setOnDialogClickListener(new MyAlert.OnWarningDialogClickListener() {
      @Override
      public void onDialogClick(View view, MyAlert.ButtonState buttonState) {
        switch (buttonState) {
        case IsAgree:
          setIntent(null);
          MainActivity.this.finish();
          break;
        default:
          break;
        }
      }
    });

  }

  /**
   * Drives the top progress bar and swallows page console output.
   */
  public class MyWebChromeClient extends WebChromeClient {

    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;// 表單的結果回呼

    /*
     * 顯示進度
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      progressBar.setProgress(newProgress);
      // The bar is visible while loading and hidden once progress reaches 100.
      progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);

      super.onProgressChanged(view, newProgress);
    }

    // 攔截網頁的console訊息，不再輸出
    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
      return true;
    }

  }

  /**
   * Clears cache and history, reloads the login URL, and then deletes all cookies.
   */
  public void setClearCookies() {
    webView.clearCache(true);
    webView.clearHistory();
    webView.loadUrl(getInitUrl());
    clearCookies(this);
  }

  @SuppressWarnings("deprecation")
  public static void clearCookies(Context context) {
    // API 22+ uses the CookieManager calls and flushes them to storage; older versions do the
    // removal inside a CookieSyncManager session and sync at the end.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
      cookieSyncMngr.startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }

  /**
   * Builds the same login URL that setWebView uses when no start page is given.
   */
  private String getInitUrl() {
    return getResources().getString(R.string.api_url) + ApiConstant.getLoginIn();
  }


  /**
   * Returning from camera permission or Wi-Fi settings re-runs setWebView; returning from
   * app-details or all-files settings re-checks permissions, which sets up the WebView once access
   * is granted.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case MY_PERMISSIONS_REQUEST_CALL_CAMERA: {
      setWebView();
      break;
    }
    case MyAlert.My_PICK_WIFI_NETWORK_SETTINGS: {

      setWebView();
      break;
    }
    case MyAlert.MY_PERMISSIONS_APPLICATION_DETAILS_SETTINGS:
    case REQUEST_PERMISSION_CODE: {
      getPermissions(getApplicationContext(), NEED_PERMISSIONS);
      break;
    }
    default:
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // receiver and br are unregistered together, guarded only by receiver being non-null.
    if (receiver != null) {
      unregisterReceiver(receiver);
      receiver = null;
      unregisterReceiver(br);
      br = null;
    }
    // Set only if versionCodeCheck's first-run branch ran in this instance.
    if (mLocalBroadcastManager != null) {
      mLocalBroadcastManager.unregisterReceiver(receiverUpdate);
      mLocalBroadcastManager = null;
    }
    if (clearCache) {
      webView.clearCache(true);
    }
    setIntent(null);
    finish();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
