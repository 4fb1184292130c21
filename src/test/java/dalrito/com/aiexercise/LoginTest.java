package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import dalrito.com.aiexercise.data.LoginData;
import dalrito.com.aiexercise.db.LoginDataDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The area login page and its callback. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void loadsAreaLoginThenSavesCallbackDataAndOpensMainActivity() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.aiexerciseweb);
        String areaLogin = context().getString(R.string.api_url) + "/spoz/app/area_index/AIExercise/0/tw";
        // Waiting for this exact URL makes sure the activity has started loading the area page
        // before the callback is simulated.
        runUntil(() -> areaLogin.equals(shadowOf(web).getLastLoadedUrl()));

        String data = "{\"data\":{\"account\":\"area01\",\"password\":\"pw\",\"name\":\"中和團區\",\"community_id\":\"7\"}}";
        // The callback goes straight to onPageFinished. Uri.encode percent-encodes the JSON, so
        // braces, quotes and non-ASCII text arrive as one query value.
        shadowOf(web).getWebViewClient().onPageFinished(web, "com.dalrito.login://?data=" + Uri.encode(data));

        // The fields under data map onto LoginData, and community_id comes back through
        // getCommunityId.
        LoginData saved = new LoginDataDB(context()).getData();
        assertEquals("area01", saved.getAccount());
        assertEquals("pw", saved.getPassword());
        assertEquals("中和團區", saved.getName());
        assertEquals("7", saved.getCommunityId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("OpenCamera", false));
        assertTrue(login.isFinishing());
    }
}
