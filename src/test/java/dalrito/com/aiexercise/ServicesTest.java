/*
 * Runs the app's IntentServices on the test thread and collects the local broadcasts they send.
 * listen() registers one LocalBroadcastManager receiver per action, and every receiver appends
 * "appName:states" to the shared list heard. Tests wait with runUntil until heard, or a list of
 * their own, reaches the expected size, then compare the entries. Each test starts with
 * AppHost.newProcess and stops the portal afterwards.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dalrito.com.aiexercise.api.ApiConnection;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.protocol.Global;
import dalrito.com.aiexercise.service.DalriToTableIntentService;
import dalrito.com.aiexercise.service.HealthSodaIntentService;
import dalrito.com.aiexercise.service.KadaIntentService;
import dalrito.com.aiexercise.service.SPOZIntentService;
import dalrito.com.aiexercise.service.SPOZMultiplayerIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The version checks against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Shared by all receivers in order of delivery; the assertions index into it, so the order of
     * the run() calls fixes where each answer lands.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @After
    public void tearDown() {
        AppHost.stopPortal();
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // String concatenation turns a missing extra into the text null, which is why some
                // expected entries begin with null:.
                heard.add(intent.getStringExtra("appName") + ":" + intent.getStringExtra("states"));
            }
        }, new IntentFilter(action));
    }

    private void run(Intent intent, Class<? extends IntentService> service) {
        // handleIntent calls onHandleIntent at once on the test thread, so the service's own work
        // starts before run() returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    @Test
    public void updateCheckStoresIdentifiersAndNewerVersionUrl() throws Exception {
        AppHost.startPortalWith("\"version\": \"49\"", "\"version\": \"50\"");
        Global.firstOpen = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = main.findViewById(R.id.aiexerciseweb);
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The first service MainActivity started is run by hand as AiExerciseIntentService, which
        // assumes the update check is the first one started.
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        run(started, dalrito.com.aiexercise.service.AiExerciseIntentService.class);
        AppIdentifierDB db = new AppIdentifierDB(context());
        // Waits for both results together: four third-party identifier rows in AppIdentifierDB,
        // and element 1 of Config.getAIExercise() holding the APK address.
        runUntil(() -> db.getThirdPartyIdentifier().size() == 4 && Config.getInstance(context()).getAIExercise()[1]
                .equals("http://localhost:18080/apk/ai-exercise-pro_49.apk"));
        assertEquals("com.dalrito.kada", db.getIdentifierByAppName("kada").getApp_identifier());
        db.close();
    }

    @Test
    public void versionCheckServicesAnswerByBroadcast() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        ApiConnection.init(context()); // done by the app's first activity
        // kada is installed with 5 and taiwantable with 12, and soda is not installed at all,
        // which gives the three different states checked below.
        AppHost.installApp("com.dalrito.kada", 5);
        AppHost.installApp("a.i.taiwantable", 12);
        listen("KadaIntentService");
        listen("DalriToTableIntentService");
        listen("HealthSodaIntentService");
        listen("SPOZIntentService");

        // Each service is run and awaited before the next, so heard grows by exactly one each time
        // and its index matches the service.
        run(new Intent(context(), KadaIntentService.class), KadaIntentService.class);
        runUntil(() -> heard.size() == 1);
        assertEquals("null:needUpdate", heard.get(0));

        run(new Intent(context(), DalriToTableIntentService.class), DalriToTableIntentService.class);
        runUntil(() -> heard.size() == 2);
        assertEquals("dalritoTable:isNewest", heard.get(1));

        run(new Intent(context(), HealthSodaIntentService.class), HealthSodaIntentService.class);
        runUntil(() -> heard.size() == 3);
        assertEquals("null:noInstallApp", heard.get(2));

        // The portal is stopped before the SPOZ check, and the expected answer for
        // spoz_dalritoTable is noNetworkOrFail.
        AppHost.stopPortal();
        run(new Intent(context(), SPOZIntentService.class), SPOZIntentService.class);
        runUntil(() -> heard.size() == 4);
        assertEquals("spoz_dalritoTable:noNetworkOrFail", heard.get(3));
    }

    @Test
    public void multiplayerUpdateWithoutAddressGetsTheHttpsDefault() throws Exception {
        AppHost.startPortalWith("http://localhost:18080/apk/spozMultiplayer_5.apk", "");
        ApiConnection.init(context());
        AppHost.installApp("com.dalrito.spoz.multiplayer", 1);
        List<String> urls = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                urls.add(intent.getStringExtra("URL"));
            }
        }, new IntentFilter("SPOZMultiplayerIntentService"));

        run(new Intent(context(), SPOZMultiplayerIntentService.class), SPOZMultiplayerIntentService.class);
        runUntil(() -> urls.size() == 1);
        // The URL is also passed as the assertion message, so a failure prints what was broadcast.
        assertTrue(urls.get(0), urls.get(0).startsWith("https://"));
    }

    @Test
    public void thirdPartyCheckAsksOnlyEnabledInstalledRowsMarkedForUpdate() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        AppHost.addIdentifiers();
        listen("ThirdPartyIdentifierIntentService");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called by hand after setup; the next started service is then run as
        // ThirdPartyIdentifierIntentService.
        main.getThirdPartyIdentifier();
        run(shadowOf(main.getApplication()).getNextStartedService(),
                dalrito.com.aiexercise.service.ThirdPartyIdentifierIntentService.class);
        runUntil(() -> heard.size() == 1);
        // After the first answer, the test sleeps 300 ms and drains the main looper so that any
        // later broadcast also reaches heard; the exact list comparison then shows that kada was
        // the only app reported.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[kada:needUpdate]", heard.toString());
    }
}
