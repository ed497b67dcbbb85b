// Stand-in for the event bus library the app was built against: one @Subscribe method bound to
// the object it was found on.
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class EventHandlerMethod {
	private final Object target;
	private final Method method;

	EventHandlerMethod(Object target, Method method) {
		this.target = target;
		this.method = method;
		method.setAccessible(true);
	}

	void handleEvent(Object event) {
		try {
			method.invoke(target, event);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Could not call " + method, e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Event handler " + method + " failed", e.getCause());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EventHandlerMethod)) {
			return false;
		}
		EventHandlerMethod other = (EventHandlerMethod) o;
		return target == other.target && method.equals(other.method);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(target) + method.hashCode();
	}
}
