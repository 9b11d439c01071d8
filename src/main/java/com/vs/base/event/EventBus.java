package com.vs.base.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-wide event bus. Handlers are the public one-argument methods marked with {@link Subscribe}; each
 * posted message goes to every such method of every registered object whose parameter type accepts
 * it, always on the main thread (posts from other threads are handed to the main looper).
 * Registering an object twice or unregistering an unknown object does nothing.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Keyed by identity, so two distinct objects that are equal() are still registered separately.
     */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread posts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscribers) {
            if (subscribers.containsKey(subscriber)) {
                return;
            }
            List<Method> handlers = new ArrayList<>();
            // getMethods also returns the public methods inherited from superclasses.
            for (Method method : subscriber.getClass().getMethods()) {
                // Methods marked @Subscribe with any other number of parameters are ignored
                // without notice.
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    // Needed to invoke a public method declared in a non-public class, which would
                    // otherwise throw IllegalAccessException.
                    method.setAccessible(true);
                    handlers.add(method);
                }
            }
            subscribers.put(subscriber, handlers);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            // Removing an object that is not registered leaves the map unchanged.
            subscribers.remove(subscriber);
        }
    }

    public void post(final EventMessage message) {
        // On the main thread the message is delivered before post returns. From any other thread
        // it is queued, and post returns first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }

    private void dispatch(EventMessage message) {
        List<Object> targets;
        synchronized (subscribers) {
            // Handlers run on a copy of the keys and without the lock held, so they may register
            // or unregister during delivery.
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object target : targets) {
            List<Method> handlers;
            synchronized (subscribers) {
                handlers = subscribers.get(target);
            }
            // A handler may unregister another subscriber while this message is being delivered;
            // that subscriber then gets nothing more.
            if (handlers == null) {
                continue;
            }
            for (Method method : handlers) {
                // A parameter of type EventMessage or a supertype takes every message. A subclass
                // parameter takes only messages of that subclass.
                if (method.getParameterTypes()[0].isInstance(message)) {
                    invoke(method, target, message);
                }
            }
        }
    }

    private static void invoke(Method method, Object subscriber, EventMessage message) {
        try {
            method.invoke(subscriber, message);
        } catch (InvocationTargetException e) {
            // The handler's own exception is rethrown unwrapped. It stops delivery of this message
            // to the remaining handlers.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // Checked exceptions are wrapped, since invoke declares none.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
