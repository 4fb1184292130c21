/*
 * Drives MainActivity through Robolectric, from creation to the portal's login page. Each test
 * calls AppHost.newProcess, starts the portal with AppHost.PORTAL_DATA where it needs one, and
 * creates the activity through openPortal. It then waits with runUntil for the WebView's last
 * loaded URL, or reads a dialog's text. tearDown calls AppHost.stopPortal after every test,
 * including the ping test, which never starts the portal.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.dialogText;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dalrito.com.aiexercise.protocol.Global;
import dalrito.com.aiexercise.service.AiExerciseIntentService;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity from creation to the portal's login page, and what stops it on the way. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    /**
     * Every check compares the WebView's last loaded URL to this with equals, so a loaded URL with
     * any extra query string would not match.
     */
    private final String loginUrl = context().getString(R.string.api_url) + "/spoz/login/index/tw";

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @After
    public void tearDown() {
        AppHost.stopPortal();
    }

    private MainActivity openPortal() {
        // Set before building because setup() runs the activity through create, start and resume
        // at once, so onCreate reads the flag within this call.
        Global.firstOpen = true; // as the splash leaves it
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void resetsTableChecksNetworkStartsUpdateCheckAndLoadsLogin() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        // The table starts with OpenCourse 1 and one TodayCourse entry, so the assertions below
        // can see MainActivity reset them to 0 and an empty array.
        AppHost.writeTable("{\"Table\":[\"com.dalrito.kada\"],\"moreSPOZ\":0,\"OpenCourse\":1,\"TodayCourse\":[{\"id\":1}]}");

        MainActivity main = openPortal();
        JSONObject table = new JSONObject(AppHost.readTable());
        assertEquals(0, table.getInt("OpenCourse"));
        assertEquals(0, table.getJSONArray("TodayCourse").length());

        WebView web = main.findViewById(R.id.aiexerciseweb);
        // The load is awaited with runUntil instead of asserted straight after setup, so the test
        // does not depend on it happening inside onCreate.
        runUntil(() -> loginUrl.equals(shadowOf(web).getLastLoadedUrl()));
        // Only the first queued started service is read, so the update check has to be the first
        // service MainActivity starts.
        assertEquals(AiExerciseIntentService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void swipeReloadsTheCurrentPage() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        MainActivity main = openPortal();
        WebView web = main.findViewById(R.id.aiexerciseweb);
        runUntil(() -> loginUrl.equals(shadowOf(web).getLastLoadedUrl()));
        String page = context().getString(R.string.api_url) + "/spoz/login/member_list/tw";
        // Reports a finished load of member_list straight to the WebViewClient, so the page the
        // activity treats as current differs from the login URL; the refresh must reload this
        // page, not the login page.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);

        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, with no
        // getter, so reflection reads it; if the library renamed that field, this line would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_contain))).onRefresh();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pingFailingThreeTimesShowsTheWifiAlert() throws Exception {
        // No AppHost.startPortal call comes before this, and the wait ends only when
        // FailCount_checkWifi equals exactly 3, so a count that skipped past 3 would never satisfy
        // it.
        openPortal();
        runUntil(() -> Global.FailCount_checkWifi == 3);
        assertEquals(context().getString(R.string.please_open_wifi), dialogText(R.id.dialog_message));
    }

    @Test
    public void grantedPermissionsOpenThePortal() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        AppOpsManager appOps = context().getSystemService(AppOpsManager.class);
        // The mode is keyed by the app's own uid and package name, so both must match what the
        // activity queries, or the shadow keeps its default mode.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context().getApplicationInfo().uid,
                context().getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = openPortal(); // no access yet: the portal waits for the permissions
        // The callback is called by hand with request code 1 and one granted
        // WRITE_EXTERNAL_STORAGE result; the wait below shows this alone is enough to go on to the
        // login page.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        WebView web = main.findViewById(R.id.aiexerciseweb);
        runUntil(() -> loginUrl.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void deniedPermissionShowsItsDialog() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        MainActivity main = openPortal();
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // No runUntil comes first, so the denied result must put up the missing_permission dialog
        // within onRequestPermissionsResult itself.
        assertEquals(context().getString(R.string.missing_permission), dialogText(R.id.dialog_message));
    }
}
