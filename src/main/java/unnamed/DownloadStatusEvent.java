package unnamed;

import android.content.Context;

public final class DownloadStatusEvent {
    public final int[] ids;
    public final Context context;
    private static String logTag = "ROMdBDevTool:DRS";
    public DownloadStatusEvent (Context context, int[] ids) {
        // The array is stored by reference, so later changes by the sender show through.
        this.ids = ids;
        this.context = context;
    }
}
