package dalrito.com.aiexercise;

import dalrito.com.aiexercise.library.KillProgram;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps KillProgram.killMySelf from ending the test JVM, and records that it was called. */
@Implements(KillProgram.class)
public class ShadowKillProgram {

    public static boolean killed;

    @Implementation
    protected static void killMySelf() {
        killed = true;
    }
}
