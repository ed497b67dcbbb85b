package unnamed;

public final class BusHolder
{
  private static final MessageBus bus = new MessageBus(BusThreadPoster.INSTANCE);
  
  public static MessageBus getBus() {
    return bus;
  }
}
