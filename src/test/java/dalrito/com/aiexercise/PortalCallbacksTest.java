package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.library.DownloaderFile;
import dalrito.com.aiexercise.protocol.Global;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What reaches MainActivity from its page, its menu, its keys, the system. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowKillProgram.class,
        instrumentedPackages = "dalrito.com.aiexercise.library")
public class PortalCallbacksTest {

    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startPortal(AppHost.PORTAL_DATA);
        // The killed flag is static and one test sets it, so it is cleared before every test.
        ShadowKillProgram.killed = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.aiexerciseweb);
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
    }

    @After
    public void tearDown() {
        AppHost.stopPortal();
    }

    private void follow(String url) {
        // Calls shouldOverrideUrlLoading directly, as if the page had navigated to this URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void cameraLinksAreNotSupportedInThisVersion() {
        // Each of the three camera-style links only raises a toast naming the unsupported scan.
        follow("com.dalrito.camera://?data=" + Uri.encode("{\"data\":{\"account\":\"area01\",\"type\":\"face\"}}"));
        assertEquals(context().getString(R.string.no_support_scan_face), ShadowToast.getTextOfLatestToast());
        follow("com.dalrito.camera://?data=" + Uri.encode("{\"data\":{\"account\":\"area01\",\"type\":\"qrcode\"}}"));
        assertEquals(context().getString(R.string.no_support_scan_qrcode), ShadowToast.getTextOfLatestToast());
        follow("com.dalrito.faceapi://?data=" + Uri.encode("{\"data\":{\"account\":\"area01\",\"member_code\":\"M0001\"}}"));
        assertEquals(context().getString(R.string.no_support_scan_face_Identify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAfterFirstPageClearsLoginAndHashShowsProgress() {
        String api = context().getString(R.string.api_url);
        Config.getInstance(context()).setSPOZType(2);
        // After the first logout page and then a member page, IsLogin is true and SPOZType is
        // still 2. A logout page seen after that clears IsLogin and resets SPOZType to 0.
        shadowOf(web).getWebViewClient().onPageFinished(web, api + "/spoz/login/index/tw?logout=success");
        shadowOf(web).getWebViewClient().onPageFinished(web, api + "/spoz/login/member_list/tw");
        assertTrue(BaseActivity.IsLogin);
        assertEquals(2, Config.getInstance(context()).getSPOZType());

        shadowOf(web).getWebViewClient().onPageFinished(web, api + "/spoz/login/index/tw?logout=success");
        assertFalse(BaseActivity.IsLogin);
        assertEquals(0, Config.getInstance(context()).getSPOZType());

        // A URL ending in a hash brings up the spinner dialog, found as the latest dialog whose
        // content holds a ProgressBar.
        shadowOf(web).getWebViewClient().onPageFinished(web, api + "/spoz/login/member_list/tw#");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void downloadIsHandedToDownloadManager() throws Exception {
        String url = context().getString(R.string.api_url) + "/files/my%20report.pdf";
        // The name comes from the Content-Disposition header, so the toast shows the unescaped
        // name with its space.
        shadowOf(web).getDownloadListener().onDownloadStart(url,
                "agent", "attachment; filename=\"my report.pdf\"", "application/pdf", 100);
        DownloadManager dm = (DownloadManager) main.getSystemService(MainActivity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(context().getString(R.string.downloadSucess) + "my report.pdf", ShadowToast.getTextOfLatestToast());

        // below Android 10 the app downloads by itself: a file the server doesn't have is a failure
        Global.nowActivity = main;
        // Global.nowActivity is set just before this. The wait ends only when the latest alert's
        // message is the failure text for missing.pdf.
        new DownloaderFile().execute(context().getString(R.string.api_url) + "/files/missing.pdf", null, "application/pdf");
        runUntil(() -> "missing.pdf下載失敗".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void menuSettingsLoadsVietnameseLoginAndCloseEndsProcess() {
        // The settings item loads the login index with the vi suffix. The close item ends the
        // process, seen through the shadow's flag.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals("https://portal.example/spoz/login/index/vi", shadowOf(web).getLastLoadedUrl());
        shadowOf(main).clickMenuItem(R.id.action_close_app);
        assertTrue(ShadowKillProgram.killed);
    }

    @Test
    public void backGoesBackThenAsksBeforeLeaving() {
        // When the page has history, Back calls goBack once. Without history, Back shows a confirm
        // dialog whose agree button finishes the activity.
        shadowOf(web).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TextView agree = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree);
        assertEquals(context().getString(R.string.closeApp), agree.getText().toString());
        agree.performClick();
        assertTrue(main.isFinishing());

        // Keys other than Back are not consumed.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void packageAddedStartsNextQueuedInstallOrFreesTheLock() throws Exception {
        Global.nowActivity = main;
        // With one apk queued, the package-added broadcasts empty the queue. After the looper
        // clock moves 2 s, an install intent with the package-archive MIME type is started.
        Global.waitInstallApk.add("/sdcard/Android/obb/kada.apk");
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dalrito.kada"));
        context().sendBroadcast(added);
        context().sendBroadcast(added);
        runUntil(() -> Global.waitInstallApk.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With the lock held, one download counted and an empty queue, a package-added broadcast
        // releases the lock.
        Global.lockInstall = true;
        Global.downloadCount = 1;
        context().sendBroadcast(added);
        runUntil(() -> !Global.lockInstall);
    }
}
