package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import dalrito.com.aiexercise.library.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch, and the README's start example: the launcher intent on a device with external
 * storage, the splash's 3 s, then MainActivity against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startPortal(AppHost.PORTAL_DATA);
    }

    @After
    public void tearDown() {
        AppHost.stopPortal();
    }

    @Test
    public void launcherShowsVersionThenOpensPortal() throws Exception {
        // An apk file is placed in the obb directory before launch, so the test can check that the
        // splash removes it.
        File leftover = new File(context().getObbDir(), "old.apk");
        assertTrue(leftover.createNewFile());
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
        String label = ((TextView) logo.findViewById(R.id.textVer)).getText().toString();
        System.out.println("LogoActivity shows: " + label);
        assertEquals("v5.3", label);
        // The file is already gone right after setup, so the cleanup happens during creation,
        // before the splash delay.
        assertFalse(leftover.exists());

        // The splash waits before moving on, so the looper is run until it finishes instead of
        // being checked at once.
        runUntil(logo::isFinishing);
        Intent next = shadowOf(logo).getNextStartedActivity();
        System.out.println("then opens: " + next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.aiexerciseweb);
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        System.out.println("MainActivity loads: " + shadowOf(web).getLastLoadedUrl());
        // Without a url extra, MainActivity loads the login index path with the tw suffix under
        // api_url.
        assertEquals(context().getString(R.string.api_url) + "/spoz/login/index/tw", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tableUploadStoresCheckFlagsAndFinishes() {
        ArrayList<String> table = new ArrayList<>(Arrays.asList("KADA", "SODA"));
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(context(), LogoActivity.class)
                .putExtra("uploadTable", 1).putStringArrayListExtra("TABLE", table)).setup().get();

        // With uploadTable set, the splash stores its flags and finishes during setup without any
        // delay.
        assertTrue(logo.isFinishing());
        Config config = Config.getInstance(context());
        // Listing KADA and SODA sets both check flags and soda mode to 1; apps left out of the
        // list, such as TAKA and SPOZ, stay at 0.
        assertEquals(1, config.getNEED_CheckKADA());
        assertEquals(1, config.getNEED_CheckSODA());
        assertEquals(1, config.getSodaMode());
        assertEquals(0, config.getNEED_CheckTAKA());
        assertEquals(0, config.getNEED_CheckSPOZ());
    }

    @Test
    public void urlExtraOpensMainActivityAtOnceWithThatUrl() throws Exception {
        String url = context().getString(R.string.api_url) + "/spoz/login/member_daily_task/M0001/tw";
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class,
                new Intent(context(), LogoActivity.class).putExtra("url", url)).setup().get();

        // A url extra skips the splash delay: the activity is already finishing after setup.
        assertTrue(logo.isFinishing());
        Intent next = shadowOf(logo).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.aiexerciseweb);
        // MainActivity loads exactly the URL it was passed, not the default login index.
        runUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
    }
}
