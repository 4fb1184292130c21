/*
 * Follows training links by calling the WebViewClient's shouldOverrideUrlLoading with a scheme,
 * then ://?data=, then the encoded COURSE JSON. It checks what MainActivity does with each link:
 * the app it starts, the table it rewrites, the dialog or toast it shows, and whether killMySelf
 * was reached. Registering ShadowKillProgram and instrumenting the app's library package lets
 * Robolectric replace that method on the app's own class. Each test writes a table with table(),
 * builds the activity through openPortal and installs the packages it needs.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.library.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Training links from the portal, through the table, to the training app. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowKillProgram.class,
        instrumentedPackages = "dalrito.com.aiexercise.library")
public class TrainingLinkTest {

    /**
     * One course, k1, for member M0001 of area01; the started app must get exactly this string as
     * its data extra.
     */
    private static final String COURSE = "{\"account\":\"area01\",\"memberCode\":\"M0001\",\"data\":[{\"course_id\":\"k1\"}]}";

    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startPortal(AppHost.PORTAL_DATA);
        // A static flag that outlives each test, so it is cleared here; otherwise a kill in one
        // test would show up in the next.
        ShadowKillProgram.killed = false;
    }

    @After
    public void tearDown() {
        AppHost.stopPortal();
    }

    private void openPortal(String table) throws Exception {
        AppHost.writeTable(table);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.aiexerciseweb);
    }

    private void follow(String scheme) {
        // Uri.encode escapes the JSON, for example { becomes %7B, so the activity has to decode it
        // to hand COURSE on unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, scheme + "://?data=" + Uri.encode(COURSE));
    }

    /**
     * Example: table(0, "a", "b") gives
     * {"Table":["a","b"],"moreSPOZ":0,"OpenCourse":0,"TodayCourse":[]}; with no packages at all
     * the list becomes [""], one empty name.
     */
    private static String table(int moreSPOZ, String... apps) {
        return "{\"Table\":[\"" + String.join("\",\"", apps) + "\"],\"moreSPOZ\":" + moreSPOZ
                + ",\"OpenCourse\":0,\"TodayCourse\":[]}";
    }

    @Test
    public void linkWritesTableStartsAppAndEndsProcess() throws Exception {
        AppHost.installApp("com.dalrito.kada", 5);
        openPortal(table(0, "com.dalrito.kada"));

        follow("com.dalrito.kada.training");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.dalrito.kada", next.getComponent().getPackageName());
        assertEquals(COURSE, next.getStringExtra("data"));
        assertTrue(ShadowKillProgram.killed);
        // Following the link also rewrites the table: OpenCourse becomes 1, the account,
        // memberCode and TodayCourse come from COURSE, presetSPOZ is copied from Config, and
        // TrainingAPP is set to the started package.
        JSONObject table = new JSONObject(AppHost.readTable());
        assertEquals(1, table.getInt("OpenCourse"));
        assertEquals("area01", table.getString("account"));
        assertEquals("M0001", table.getString("memberCode"));
        assertEquals("k1", table.getJSONArray("TodayCourse").getJSONObject(0).getString("course_id"));
        assertEquals(Config.getInstance(context()).getSPOZType(), table.getInt("presetSPOZ"));
        assertEquals("com.dalrito.kada", table.getString("TrainingAPP"));
    }

    @Test
    public void appNotInTableOrNotInstalledIsRefused() throws Exception {
        AppHost.installApp("com.dalrito.kada", 5);
        // kada is installed but left out of the table, while soda is in the table but not
        // installed, so the two links meet the two refusals in turn.
        openPortal(table(0, "com.soda.health"));

        follow("com.dalrito.kada.training");
        assertEquals(context().getString(R.string.table_not_open), dialogText(R.id.dialog_message));

        follow("com.soda.health.training");
        assertEquals(context().getString(R.string.table_no_instal), dialogText(R.id.dialog_message));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(ShadowKillProgram.killed);
    }

    @Test
    public void unknownSchemeIsLookedUpByCourseBeginning() throws Exception {
        AppHost.installApp("com.dalrito.smat", 1);
        openPortal(table(0, "com.dalrito.smat"));

        follow("com.dalrito.smat.training");
        // With no AppIdentifierDB row for this scheme, the link gives the wrongFormat toast and
        // starts nothing; once a row whose course_beginning matches the link's prefix is inserted,
        // the same link starts the app.
        assertEquals(context().getString(R.string.wrongFormat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        AppIdentifierData row = new AppIdentifierData();
        row.setApp_name("smat");
        row.setApp_identifier("com.dalrito.smat");
        row.setCourse_beginning("com.dalrito.smat.training://?data=");
        row.setIs_enable("1");
        AppIdentifierDB db = new AppIdentifierDB(context());
        db.insertData(row);
        db.close();
        follow("com.dalrito.smat.training");
        assertEquals("com.dalrito.smat", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tableThatIsNotJsonIsReported() throws Exception {
        AppHost.installApp("com.dalrito.kada", 5);
        // A table that is not JSON must give the table_cancel_encode dialog and must not end the
        // process.
        openPortal("Table=com.dalrito.kada");

        follow("com.dalrito.kada.training");
        assertEquals(context().getString(R.string.table_cancel_encode), dialogText(R.id.title_tv));
        assertFalse(ShadowKillProgram.killed);
    }

    @Test
    public void spozEditionFollowsTableAndStoredType() throws Exception {
        AppHost.installApp("com.dalrito.spoz.community", 3);
        AppHost.installApp("com.dalrito.spoz.multiplayer", 3);
        Config config = Config.getInstance(context());

        // With moreSPOZ 1 and only the multiplayer edition in the table, the community link still
        // starts multiplayer.
        openPortal(table(1, "com.dalrito.spoz.multiplayer"));
        follow("com.dalrito.spoz-community.training");
        assertEquals("com.dalrito.spoz.multiplayer", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // The table is rewritten after the activity was built, so the activity must read it again
        // on each link; with moreSPOZ 2, Config's SPOZ type picks the edition: 1 gives community,
        // 2 gives multiplayer, and 0 starts nothing and asks the user to choose.
        AppHost.writeTable(table(2, "com.dalrito.spoz.community", "com.dalrito.spoz.multiplayer"));
        config.setSPOZType(1);
        follow("com.dalrito.spoz-community.training");
        assertEquals("com.dalrito.spoz.community", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        config.setSPOZType(2);
        follow("com.dalrito.spoz-community.training");
        assertEquals("com.dalrito.spoz.multiplayer", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        config.setSPOZType(0);
        follow("com.dalrito.spoz-community.training");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("請選擇之後要開起的SPOZ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
