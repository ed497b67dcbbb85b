// Stand-in for the event bus library the app was built against: register() collects an object's
// @Subscribe methods by argument type, post() calls them on the posting thread.
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EventBus {
	public final HandlerCache handlerCache = new HandlerCache();
	public final HandlerFinder finder = new HandlerFinder();
	// Producers by event type; nothing registers one, so it stays empty.
	public final Map<Class<?>, EventHandlerMethod> producers = new ConcurrentHashMap<Class<?>, EventHandlerMethod>();

	private final BusThreadPoster poster;
	private final ConcurrentMap<Class<?>, Set<EventHandlerMethod>> handlersByType = new ConcurrentHashMap<Class<?>, Set<EventHandlerMethod>>();

	public EventBus(BusThreadPoster poster) {
		this.poster = poster;
	}

	public void register(Object object) {
		for (Map.Entry<Class<?>, Set<EventHandlerMethod>> entry : finder.findHandlers(object).entrySet()) {
			Set<EventHandlerMethod> handlers = handlersByType.get(entry.getKey());
			if (handlers == null) {
				Set<EventHandlerMethod> created = new CopyOnWriteArraySet<EventHandlerMethod>();
				handlers = handlersByType.putIfAbsent(entry.getKey(), created);
				if (handlers == null) {
					handlers = created;
				}
			}
			handlers.addAll(entry.getValue());
		}
	}

	/**
	 * Calls every handler registered for exactly the event's class, on this thread. An event
	 * nobody handles is dropped.
	 */
	public void post(Object event) {
		// Otto also calls handlers of the event's supertypes and reposts an unhandled event as a
		// DeadEvent; this stub does neither.
		Set<EventHandlerMethod> handlers = handlersByType.get(event.getClass());
		if (handlers == null) {
			return;
		}
		// The set's iterator is a snapshot, so handlers may unregister while this runs.
		for (EventHandlerMethod handler : handlers) {
			handler.handleEvent(event);
		}
	}

	/**
	 * The live set of handlers for the type, or null if the type never had any.
	 */
	public Set<EventHandlerMethod> getHandlers(Class<?> type) {
		return handlersByType.get(type);
	}

	public static final class HandlerFinder {
		private final ConcurrentMap<Class<?>, List<Method>> methodsByClass = new ConcurrentHashMap<Class<?>, List<Method>>();

		HandlerFinder() {
		}

		/**
		 * Producers are not supported, so none are ever found.
		 */
		public Map<Class<?>, EventHandlerMethod> findProducers(Object object) {
			return new HashMap<Class<?>, EventHandlerMethod>();
		}

		public Map<Class<?>, Set<EventHandlerMethod>> findHandlers(Object object) {
			Map<Class<?>, Set<EventHandlerMethod>> found = new HashMap<Class<?>, Set<EventHandlerMethod>>();
			for (Method method : subscriberMethods(object.getClass())) {
				Class<?> type = method.getParameterTypes()[0];
				Set<EventHandlerMethod> handlers = found.get(type);
				if (handlers == null) {
					handlers = new HashSet<EventHandlerMethod>();
					found.put(type, handlers);
				}
				handlers.add(new EventHandlerMethod(object, method));
			}
			return found;
		}

		private List<Method> subscriberMethods(Class<?> type) {
			List<Method> methods = methodsByClass.get(type);
			if (methods == null) {
				List<Method> list = new ArrayList<Method>();
				for (Method method : type.getMethods()) {
					// Otto throws on a @Subscribe method without exactly one parameter; here it is
					// skipped.
					if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
						list.add(method);
					}
				}
				methods = Collections.unmodifiableList(list);
				methodsByClass.put(type, methods);
			}
			return methods;
		}

		void clear() {
			methodsByClass.clear();
		}
	}

	public static final class HandlerCache {
		HandlerCache() {
		}

		public void clearCache(EventBus bus) {
			bus.finder.clear();
		}
	}
}
