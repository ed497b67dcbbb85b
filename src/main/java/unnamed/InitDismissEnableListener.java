/*
 * Dialog button handler that calls AppInitializer.rememberChoice before recording true in the
 * owner's result latch and dismissing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class InitDismissEnableListener implements DialogInterface.OnClickListener {
    private DialogOwner owner;

    InitDismissEnableListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        AppInitializer.rememberChoice();
        this.owner.resultLatch.setValue(true);
        dialog.dismiss();
    }
}
