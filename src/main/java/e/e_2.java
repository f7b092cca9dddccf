package e;

import java.util.concurrent.TimeUnit;

/** Names Process.waitFor with a time limit (C) and Process.destroy (A). */
public final class e_2 {

    public static boolean C(Process process) throws InterruptedException {
        return process.waitFor(5, TimeUnit.SECONDS);
    }

    public static void A(Process process) {
        process.destroy();
    }
}
