/*
 * Covers the way into engineering mode from the splash screen, and the per-app update toggles.
 * screenAfterPassword long-presses the engineeringMode view on a fresh LogoActivity, types a
 * password into the dialog and reports which activity the splash starts next. Because each call
 * builds its own LogoActivity, one test can call it several times. The toggle test seeds
 * identifier rows and installed apps through AppHost, flips two toggles and checks the database
 * after OK.
 */
package dalrito.com.aiexercise;

import static dalrito.com.aiexercise.AppHost.context;
import static dalrito.com.aiexercise.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import dalrito.com.aiexercise.db.AppIdentifierDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The way into engineering mode, and its toggles. */
@RunWith(RobolectricTestRunner.class)
public class EngineeringTest {

    @Before
    public void setUp() throws Exception {
        // Statics are reset before each test, so state left by one test does not reach the next.
        AppHost.newProcess();
    }

    private String screenAfterPassword(String password) throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
        logo.findViewById(R.id.engineeringMode).performLongClick();
        // Older dialogs are cleared first, so the wait below ends only on the password dialog from
        // this long press.
        ShadowAlertDialog.reset();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logo.isFinishing());
        return shadowOf(logo).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void longPressWithTableAppAsksForThePassword() throws Exception {
        AppHost.installApp("a.i.taiwantable", 12);
        // Only the right password leads to EngineeringActivity; a wrong or empty one falls through
        // to MainActivity. The splash finishes in each case.
        assertEquals(EngineeringActivity.class.getName(), screenAfterPassword("123456"));
        assertEquals(MainActivity.class.getName(), screenAfterPassword("654321"));
        assertEquals(MainActivity.class.getName(), screenAfterPassword(""));
    }

    @Test
    public void togglesChangeCustomUpdateAndOkWritesThem() {
        AppHost.addIdentifiers();

        EngineeringActivity engineering = Robolectric.buildActivity(EngineeringActivity.class).setup().get();
        LinearLayout list = engineering.findViewById(R.id.listMachine);
        // There are three buttons for four seeded rows: the disabled brainrich row gets none.
        assertEquals(3, list.getChildCount());
        Button kada = (Button) list.getChildAt(0);
        Button soda = (Button) list.getChildAt(1);
        Button smat = (Button) list.getChildAt(2);
        assertTrue(kada.getText().toString().startsWith("kada"));
        // smat is seeded but not installed, so its button is shown but cannot be pressed.
        assertFalse(smat.isEnabled());

        // Each click flips that app's custom_update: kada goes from 1 to 0, soda from 0 to 1, and
        // smat keeps 1.
        kada.performClick();
        soda.performClick();
        engineering.findViewById(R.id.btnOk).performClick();

        AppIdentifierDB db = new AppIdentifierDB(context());
        assertEquals(0, db.getIdentifierByAppName("kada").getCustom_update());
        assertEquals(1, db.getIdentifierByAppName("soda").getCustom_update());
        assertEquals(1, db.getIdentifierByAppName("smat").getCustom_update());
        db.close();
        assertEquals(MainActivity.class.getName(), shadowOf(engineering).getNextStartedActivity().getComponent().getClassName());
        assertTrue(engineering.isFinishing());
    }
}
