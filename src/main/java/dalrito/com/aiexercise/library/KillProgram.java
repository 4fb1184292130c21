/*
 * Force-stops another app's package through a root shell. kill first calls upgradeRootPermission,
 * which starts its own short su process to run chmod on the given name. Only when that returns
 * true does kill open a long-lived su shell in the static process field, write an am force-stop
 * command to it, and close the shell's input. killMySelf ends the current app's process.
 */
package dalrito.com.aiexercise.library;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class KillProgram {

    /**
     * Shared su shell: initProcess reuses it while it is non-null, and close resets it to null.
     */
    private static Process process;

    public static void kill(String pkgName) {
        if (upgradeRootPermission(pkgName)) {
            initProcess("su");
            killProcess(pkgName);
            close();
        }
    }

    public static void killMySelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static boolean upgradeRootPermission(String pkgName) {
        DataOutputStream os = null;
        // This local variable hides the static field, so this su process is separate from the
        // shell used by killProcess.
        Process process = null;
        try {
            String command = "chmod 777 " + pkgName;
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Waits for the shell to exit after the exit command, so the chmod has finished before
            // kill continues.
            process.waitFor();
        } catch (Exception e) {
            // Returns false only when an exception is thrown; a non-zero exit status from su still
            // yields true.
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }

    private static void initProcess(String type) {
        if (process == null) {
            try {
                process = Runtime.getRuntime().exec(type);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void killProcess(String pkgName) {
        //关闭进程
        OutputStream outputStream = process.getOutputStream();
        String str = "am force-stop " + pkgName + " \n";
        try {
            outputStream.write(str.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void killChromeData() {
        // 清除 Chrome 的分頁資料
        OutputStream outputStream = process.getOutputStream();
        String str ="rm -rf /data/data/com.android.chrome/app_tabs/* \n";
        try {
            outputStream.write(str.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void close() {
        if (process != null) {
            try {
                // Closing stdin sends end of input to the shell, so it runs the commands already
                // written and exits. The field is cleared only if the close succeeds.
                process.getOutputStream().close();
                process = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
