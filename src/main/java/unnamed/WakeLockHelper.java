package unnamed;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {
    /**
     * One lock is shared by all callers: acquire replaces it, and release drops it.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Release the wake lock.
     */
    public static void release() {
        if (wakeLock != null)
            wakeLock.release();

        // Clearing the field makes a second release() call do nothing.
        wakeLock = null;
    }

    /**
     * Immediately acquire a full wake lock that turns the screen on.
     */
    public static void acquire(final Context context) {
            /*
             * Release any old wake lock we might be still holding, before acquiring a new one.
             */
            if (wakeLock != null)
                wakeLock.release();
 
            // ACQUIRE_CAUSES_WAKEUP turns the screen on immediately, and ON_AFTER_RELEASE keeps it
            // lit briefly after release.
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
            		PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
            		"WakeLock");
            // Acquired with no timeout, so it is held until release() or the next acquire.
            wakeLock.acquire();
    }
}
