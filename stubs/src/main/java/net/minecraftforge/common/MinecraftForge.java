// Stand-in for Forge's event bus: static @SubscribeEvent methods, called for every event their parameter accepts.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {

    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}

    public static final class EventBus {

        private final List<Method> listeners = new ArrayList<>();

        public void register(Class<?> subscriber) {
            for (Method method : subscriber.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    listeners.add(method);
                }
            }
        }

        /**
         * Calls listeners in registration order, ignoring priorities, and returns nothing, unlike
         * Forge's post, which sorts by priority and reports cancellation.
         */
        public void post(Object event) {
            for (Method listener : listeners) {
                if (!listener.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    listener.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Event listener " + listener + " failed", e);
                }
            }
        }
    }
}
