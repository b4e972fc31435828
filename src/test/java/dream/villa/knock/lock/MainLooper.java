package dream.villa.knock.lock;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the main looper what other threads post to it (Volley replies, AsyncTask results).
 */
public final class MainLooper {

    /** Idles the main looper until done holds, for five seconds at most; returns done. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idleFor(50);
        }
        return done.getAsBoolean();
    }

    /** Lets other threads work for millis, then runs the main looper's clock that far on. */
    public static void idleFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
