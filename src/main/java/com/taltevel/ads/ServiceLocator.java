package com.taltevel.ads;

import android.content.Context;

import com.taltevel.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per service class, made on first request by the factory registered for the class
 * (or else the default factory) with the args {context}.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, ServiceFactory> factories = new HashMap<Class<?>, ServiceFactory>();
    private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
    private static ServiceFactory defaultFactory = null;

    private ServiceLocator() {
    }

    public static synchronized void register(Class<?> cls, ServiceFactory factory) {
        factories.put(cls, factory);
        instances.remove(cls);
    }

    /**
     * The factory for every class no factory is registered for. Setting it starts afresh: the
     * instances made before are dropped.
     */
    public static synchronized void setDefaultFactory(ServiceFactory factory) {
        defaultFactory = factory;
        instances.clear();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<T> cls, Context context) {
        Object service = instances.get(cls);
        if (service == null) {
            ServiceFactory factory = factories.containsKey(cls) ? factories.get(cls) : defaultFactory;
            if (factory != null) {
                service = factory.create(cls, new Object[] { context });
                if (service != null) {
                    instances.put(cls, service);
                }
            }
        }
        return (T) service;
    }
}
