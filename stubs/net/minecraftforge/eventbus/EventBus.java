// Stand-in for Forge 47, not the real loader.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Calls the static @SubscribeEvent methods of each registered class for every posted event their parameter takes. */
public class EventBus implements IEventBus {
    private final List<Class<?>> registered = new ArrayList<>();
    private final List<Method> listeners = new ArrayList<>();

    /** A class registered twice is listened to once. */
    @Override public void register(Object target) {
        // Takes only a Class and its static methods; Forge's bus also registers an object's
        // instance methods.
        Class<?> type = (Class<?>) target;
        if (registered.contains(type)) return;
        registered.add(type);
        for (Method m : type.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                listeners.add(m);
            }
        }
    }

    @Override public boolean post(Event event) {
        for (Method m : List.copyOf(listeners)) {
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Always false; Forge returns whether the event was canceled.
        return false;
    }
}
