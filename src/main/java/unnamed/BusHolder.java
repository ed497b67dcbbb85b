/*
 * Holds the app's single event bus, created once when the class loads.
 */
package unnamed;

public final class BusHolder
{
  private static final EventBus bus = new EventBus(BusThreadPoster.INSTANCE);
  
  public static EventBus getBus() {
    return bus;
  }
}
