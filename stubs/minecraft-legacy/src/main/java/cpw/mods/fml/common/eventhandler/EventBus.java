// Stand-in of FML's event bus (Forge 1.7.10; legacy group): each posted event goes to the @SubscribeEvent
// methods of the registered objects whose one parameter takes it. The 1.8 to 1.12.2 bus extends it.
package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final Class<? extends Annotation> subscribe;
    private final List<Object> targets = new CopyOnWriteArrayList<>();

    public EventBus() {
        this(SubscribeEvent.class);
    }

    /** A bus whose handler methods carry the given annotation. */
    protected EventBus(Class<? extends Annotation> subscribe) {
        this.subscribe = subscribe;
    }

    public void register(Object target) {
        // Registering the same object twice adds it twice here, so it gets every event twice;
        // FML's bus ignores the repeat.
        targets.add(target);
    }

    /** Calls every handler that takes the event; an exception from a handler is thrown on. */
    public void post(Object event) {
        // Nothing is returned here; FML's post returns whether the event was cancelled.
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(subscribe) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new IllegalStateException(cause);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
