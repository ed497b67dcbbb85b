/*
 * Holds one notification action: a title, an icon and a PendingIntent plus an extras Bundle,
 * exposed to NotificationItem through overridden getters. Both constructors end in the private
 * one, so the public path always supplies a new Bundle and remoteInputs is always null.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import com.solmeno.romdb.devtool.R;

public final class Action extends NotificationItem {
    public static final ActionFactory ACTION_FACTORY = new DefaultActionFactory();
    public PendingIntent actionIntent;
    /**
     * Defaults to the launcher icon; icon, title and actionIntent are public and can change after
     * construction.
     */
    public int icon = R.drawable.ic_launcher;
    public CharSequence title;

    private final Bundle extras;
    private final RemoteInput[] remoteInputs;

    public Action(final CharSequence title, final PendingIntent pendingIntent) {
        this(title, pendingIntent, new Bundle());
    }

    private Action(final CharSequence title, final PendingIntent pendingIntent, final Bundle extras) {
        this.title = title;
        this.actionIntent = pendingIntent;
        this.extras = extras;
        this.remoteInputs = null;
    }

    @Override
    protected final int getIcon() {
        return this.icon;
    }

    @Override
    protected final PendingIntent getActionIntent() {
        return this.actionIntent;
    }

    @Override
    public final Bundle getExtras() {
        return this.extras;
    }

    @Override
    protected final CharSequence getTitle() {
        return this.title;
    }

    @Override
    public final RemoteInputSpec[] getRemoteInputs() {
        return this.remoteInputs;
    }
}
