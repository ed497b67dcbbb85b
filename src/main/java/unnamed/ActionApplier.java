/*
 * Callback that receives each action item while a notification is built.
 */
package unnamed;

interface ActionApplier {
    void apply(NotificationItem notificationitem);
}
