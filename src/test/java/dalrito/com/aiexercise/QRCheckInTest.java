/*
 * Tests the QR check-in flow of CameraQRCodeActivity. open() starts the screen with a CameraData
 * extra for account area01; scan() answers the screen's request for CameraScanView with a code and
 * waits for the result dialog; press() clicks one of that dialog's buttons. Results are read from
 * the dialog texts, the next started activity, Parameter.fromURL, the table read through AppHost,
 * and whether the screen is finishing. setUp writes a table that lists com.dalrito.kada and
 * com.soda.health and calls AppHost.addIdentifiers; each test starts the portal itself, and some
 * stop it to force a failure.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.dialogText;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import dalrito.com.aiexercise.api.ApiEncrypt;
import dalrito.com.aiexercise.data.CameraData;
import dalrito.com.aiexercise.data.LoginData;
import dalrito.com.aiexercise.db.LoginDataDB;
import dalrito.com.aiexercise.library.Parameter;
import dalrito.com.aiexercise.protocol.Global;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** QR check-in against the portal stand-in (member area01/M0001 in stubs/portal-data.json). */
@RunWith(RobolectricTestRunner.class)
public class QRCheckInTest {

    private final String api = context().getString(R.string.api_url);
    /**
     * Set by open(), and scan() works on this same instance, so open() must run before any scan.
     */
    private CameraQRCodeActivity screen;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.writeTable("{\"Table\":[\"com.dalrito.kada\",\"com.soda.health\"],\"moreSPOZ\":0,\"OpenCourse\":0,\"TodayCourse\":[]}");
        AppHost.addIdentifiers();
    }

    @After
    public void tearDown() {
        AppHost.stopPortal();
    }

    private void open() {
        CameraData data = new CameraData();
        data.setAccount("area01");
        data.setType("qrcode");
        screen = Robolectric.buildActivity(CameraQRCodeActivity.class,
                new Intent(context(), CameraQRCodeActivity.class).putExtra("CameraData", data)).setup().get();
    }

    /** The capture screen is asked for, and answers with the scanned code. */
    private Dialog scan(String code) throws Exception {
        // Takes the next request from the shadow's queue, so each scan() needs a new request from
        // the screen; a second scan() after a dismissed dialog therefore shows that the screen
        // asked for the scanner again.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraScanView.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        // Clears older dialogs so that the wait below can end only on a dialog raised by this
        // result.
        ShadowDialog.reset();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        // A dialog is accepted only once it has message_tv, so the wait skips any other dialog
        // shown in the meantime.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_tv) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    @Test
    public void knownMemberGetsNextCourseByPriorityAndCanStartIt() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        open();
        Dialog dialog = scan("M0001");

        assertEquals(context().getString(R.string.msgSuccess), dialogText(R.id.title_tv));
        String message = dialogText(R.id.message_tv);
        // The regex accepts any of three greeting words rather than one fixed word, then the
        // member's name and the next course name.
        assertTrue(message, message.matches("(早安|午安|晚安)，王小明！\\s*下一堂課程：soda"));
        press(dialog, R.id.other_dialog);

        Intent course = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.soda.health", course.getComponent().getPackageName());
        JSONObject sent = new JSONObject(course.getStringExtra("data"));
        assertEquals("area01", sent.getString("account"));
        // Index 1 is read, so the forwarded course list keeps more than one entry, with s2 second.
        assertEquals("s2", sent.getJSONArray("data").getJSONObject(1).getString("course_id"));
        assertEquals("com.soda.health", new JSONObject(AppHost.readTable()).getString("TrainingAPP"));
        assertTrue(Global.CloseAppThanGotoCourse);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void successDialogOpensHealthPageOrScansAgain() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        open();
        press(scan("M0001"), R.id.cancel_dialog);
        press(scan("M0001"), R.id.agree_dialog);

        // Worked example: "1024" in UTF-8 without wrapping encodes to MTAyNA==, which is the form
        // PortalStub gives as area_member_id_base64 for an area_member_id of 1024.
        String id = Base64.encodeToString("1024".getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals(api + "/spoz/login/member_profile/" + id + "/soda/tw", Parameter.fromURL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void allCoursesFinishedLeadsToManualCheckIn() throws Exception {
        AppHost.startPortal(AppHost.PORTAL_DATA);
        open();
        press(scan("M0001"), R.id.cancel_dialog); // a member with a course, then one without
        // The second scan of the same code M0001 runs after startPortalWith is given "isFinished":
        // "0" and "isFinished": "1", and is expected to report that all of today's courses are
        // done.
        AppHost.startPortalWith("\"isFinished\": \"0\"", "\"isFinished\": \"1\"");
        Dialog dialog = scan("M0001");

        assertTrue(dialogText(R.id.message_tv).endsWith("今日課程已全部完成"));
        press(dialog, R.id.other_dialog);
        // This URL carries the plain member code M0001, while the success case builds its URL from
        // the Base64 area id.
        assertEquals(api + "/spoz/login/member_daily_task/M0001/tw", Parameter.fromURL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownMemberOrServerFailureGivesFailureDialogWithLoginPage() throws Exception {
        LoginDataDB logins = new LoginDataDB(context());
        // The password holds an ampersand and a space, so the login URL below shows it
        // percent-encoded: p&w 1 becomes p%26w%201.
        logins.insertData(new LoginData(ApiEncrypt.encryptData("area01"), ApiEncrypt.encryptData("p&w 1"), "", "7", ""));
        logins.close();
        AppHost.startPortal(AppHost.PORTAL_DATA);
        open();

        Dialog dialog = scan("M9999");
        assertEquals(context().getString(R.string.msgFail), dialogText(R.id.title_tv));
        assertEquals(context().getString(R.string.searchFaceFailMessage), dialogText(R.id.message_tv));
        press(dialog, R.id.cancel_dialog);

        // With the portal stopped, a code that is known also fails, so an unknown member and an
        // unreachable server both end in msgFail.
        AppHost.stopPortal();
        dialog = scan("M0001");
        assertEquals(context().getString(R.string.msgFail), dialogText(R.id.title_tv));
        press(dialog, R.id.agree_dialog);
        assertEquals(api + "/spoz/login/index/tw?account=area01&password=p%26w%201", Parameter.fromURL);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledScanClosesTheScreen() {
        open();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A RESULT_CANCELED answer with a null data Intent must be enough to finish the screen;
        // this test starts no portal.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
