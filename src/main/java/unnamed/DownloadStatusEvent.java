/*
 * Immutable holder pairing a Context with a download progress array; the array reference is kept
 * as passed in, not copied.
 */
package unnamed;

import android.content.Context;

public final class DownloadStatusEvent {
    public final int[] progress;
    public final Context context;
    private static String logTag = "ROMdBDevTool:DRS";
    public DownloadStatusEvent (Context context, int[] progress) {
        this.progress = progress;
        this.context = context;
    }
}
