package dalrito.com.aiexercise;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.library.BaseActivity;
import dalrito.com.aiexercise.library.Config;
import dalrito.com.aiexercise.library.Parameter;
import dalrito.com.aiexercise.protocol.Global;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import portalstub.PortalStub;

/**
 * What the device and a fresh app process give the app under Robolectric: an external volume,
 * statics as a new process has them, the portal stand-in, other installed apps, the table file.
 */
public final class AppHost {

    public static final Path PORTAL_DATA = Paths.get("stubs/portal-data.json");
    private static PortalStub portal;

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process on a device with external storage. */
    public static void newProcess() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Field config = Config.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        Global.IsFirstBoot = false;
        Global.firstOpen = false;
        Global.FailCount_checkWifi = 0;
        Global.lockInstall = false;
        Global.downloadCount = 0;
        Global.waitInstallApk.clear();
        Global.IsEngineering = false;
        Global.nowActivity = null;
        Parameter.fromURL = "";
        Field progress = MainActivity.class.getDeclaredField("dialog");
        progress.setAccessible(true);
        progress.set(null, null);
        BaseActivity.IsLogin = false;
    }

    public static void startPortal(Path data) throws IOException {
        stopPortal();
        portal = PortalStub.start(Uri.parse(context().getString(R.string.api_url)).getPort(), data);
    }

    /** The stand-in with the default data file, one value changed. */
    public static void startPortalWith(String from, String to) throws IOException {
        String data = new String(Files.readAllBytes(PORTAL_DATA), StandardCharsets.UTF_8);
        if (!data.contains(from)) {
            throw new IllegalArgumentException(from);
        }
        Path file = Files.createTempFile("portal-data", ".json");
        Files.write(file, data.replace(from, to).getBytes(StandardCharsets.UTF_8));
        startPortal(file);
    }

    public static void stopPortal() {
        if (portal != null) {
            portal.stop();
            portal = null;
        }
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Text of a view in the dialog shown last. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Another app on the device, with a launcher activity. */
    public static void installApp(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        shadowOf(context().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Identifier rows as the update check stores them, with the custom_update that engineering mode
     * sets: kada (on) and soda (off) installed, smat (on) not installed, brainrich (on) disabled.
     */
    public static void addIdentifiers() {
        AppIdentifierDB db = new AppIdentifierDB(context());
        addIdentifier(db, "kada", "com.dalrito.kada", "1", 1);
        addIdentifier(db, "soda", "com.soda.health", "1", 0);
        addIdentifier(db, "smat", "com.dalrito.smat", "1", 1);
        addIdentifier(db, "brainrich", "com.MemoryBillionaire.PR", "0", 1);
        db.close();
        installApp("com.dalrito.kada", 5);
        installApp("com.soda.health", 1);
        installApp("com.MemoryBillionaire.PR", 1);
    }

    private static void addIdentifier(AppIdentifierDB db, String name, String identifier, String enabled, int customUpdate) {
        AppIdentifierData row = new AppIdentifierData();
        row.setApp_name(name);
        row.setApp_identifier(identifier);
        row.setIs_enable(enabled);
        db.insertData(row);
        row.setCustom_update(customUpdate);
        db.updateData(row);
    }

    /** The table file that the table app writes. */
    public static File tableFile() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "DalritoTable/dalritoTable.csv");
    }

    public static void writeTable(String json) throws IOException {
        tableFile().getParentFile().mkdirs();
        Files.write(tableFile().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public static String readTable() throws IOException {
        return new String(Files.readAllBytes(tableFile().toPath()), StandardCharsets.UTF_8);
    }
}
