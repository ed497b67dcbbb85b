/*
 * Dialog button handler that records false in the owner's result latch, releasing any waiting
 * thread, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissDisableListener implements DialogInterface.OnClickListener {
    private DialogOwner owner;

    DismissDisableListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        this.owner.resultLatch.setValue(false);
        dialog.dismiss();
    }
}
