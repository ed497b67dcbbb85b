/*
 * Supplies the platform Notification.Builder that style helpers write into.
 */
package unnamed;

import android.app.Notification;

interface BuilderProvider {
    Notification.Builder createBuilder();
}
