/*
 * Stores providers in one concurrent map under a combined bundle-and-type string, so registration
 * and lookup can run on any thread. get calls the provider on every lookup rather than keeping its
 * result.
 */
package com.r2.diablo.base.components;

import com.r2.diablo.base.inject.Provider;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Components that dynamic feature modules register once they are loaded, kept by module (bundle)
 * name and type.
 */
public class DynamicLoadingSupport {
    private final ConcurrentHashMap<String, Provider<?>> providers = new ConcurrentHashMap<>();

    private static String key(String bundleName, Class<?> anInterface) {
        // For example, bundle "feed" with java.lang.Runnable gives the key
        // "feed/java.lang.Runnable".
        return bundleName + "/" + anInterface.getName();
    }

    /** The module's component of that type, or null if the module registered none. */
    public <T> T get(String bundleName, Class<T> anInterface) {
        Provider<?> provider = providers.get(key(bundleName, anInterface));
        // cast throws ClassCastException if the provider returns an object of another type.
        return provider == null ? null : anInterface.cast(provider.get());
    }

    /** A later registration for the same module and type replaces the earlier one. */
    public <T> void registerDynamicComponent(String bundleName, Class<T> anInterface, Provider<T> provider) {
        providers.put(key(bundleName, anInterface), Preconditions.checkNotNull(provider, "Null provider"));
    }
}
