// Stand-in for the support library's NotificationCompatBase.Action.Factory: the type of
// Action.ACTION_FACTORY (the app calls no member of it).
package unnamed;

public interface ActionFactory {
}
