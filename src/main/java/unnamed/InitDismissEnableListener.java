package unnamed;

import android.content.DialogInterface;

final class InitDismissEnableListener implements DialogInterface.OnClickListener {
    private DialogOwner owner;

    InitDismissEnableListener(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface w, int i) {
        AppInitializer.rememberChoice();
        this.owner.resultLatch.setValue(true);
        w.dismiss();
    }
}
