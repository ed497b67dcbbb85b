/*
 * Dialog button handler that records true in the owner's result latch, releasing any waiting
 * thread, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissEnableListener implements DialogInterface.OnClickListener {
    private DialogOwner owner;

    DismissEnableListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        this.owner.resultLatch.setValue(true);
        dialog.dismiss();
    }
}
