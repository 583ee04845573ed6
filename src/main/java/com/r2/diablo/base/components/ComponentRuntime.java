/*
 * Indexes components at construction: a sole provider under each of its types in byInterface, and
 * a set member in that type's list in setMembers. The dependency and cycle checks that follow run
 * before any instance exists, so a bad registration throws from the constructor. get, setOf and
 * initializeEagerComponents all reach instances through instanceOf, which caches them per
 * component.
 */
package com.r2.diablo.base.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's container. At construction it checks that every dependency is provided and that no
 * components depend on each other in a circle, and fails loudly otherwise. Each component gets
 * one instance, made on first use (or at start when eager); the components it depends on are
 * made before it.
 */
public class ComponentRuntime implements ComponentContainer {
    private final List<Component<?>> components;
    private final Map<Class<?>, Component<?>> byInterface = new HashMap<>();
    private final Map<Class<?>, List<Component<?>>> setMembers = new HashMap<>();
    /**
     * Keyed by component rather than by type, so a component provided under two types is made
     * once, and lookups by either type return the same object.
     */
    private final Map<Component<?>, Object> instances = new HashMap<>();

    public ComponentRuntime(List<Component<?>> components) {
        this.components = new ArrayList<>(components);
        for (Component<?> component : this.components) {
            for (Class<?> anInterface : component.getProvidedInterfaces()) {
                if (component.isSetMember()) {
                    List<Component<?>> members = setMembers.get(anInterface);
                    if (members == null) {
                        members = new ArrayList<>();
                        setMembers.put(anInterface, members);
                    }
                    members.add(component);
                } else if (byInterface.put(anInterface, component) != null) {
                    throw new IllegalArgumentException("Multiple components provide " + anInterface.getName() + ".");
                }
            }
        }
        for (Component<?> component : this.components) {
            for (Dependency dependency : component.getDependencies()) {
                Class<?> needed = dependency.getInterface();
                // A type offered only by set members satisfies a dependency, yet get on that type
                // returns null, because it has no byInterface entry.
                if (!byInterface.containsKey(needed) && !setMembers.containsKey(needed)) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, needed.getName()));
                }
            }
        }
        Set<Component<?>> done = new HashSet<>();
        for (Component<?> component : this.components) {
            checkNoCycle(component, new LinkedHashSet<>(), done);
        }
    }

    private void checkNoCycle(Component<?> component, LinkedHashSet<Component<?>> path, Set<Component<?>> done) {
        if (done.contains(component)) {
            return;
        }
        // path is the chain currently being walked, and reaching a component already on it closes
        // a circle. For example, if A needs B and B needs A, path becomes [A, B], and A then fails
        // to be added.
        if (!path.add(component)) {
            throw new IllegalStateException("Dependency cycle detected: " + path);
        }
        for (Dependency dependency : component.getDependencies()) {
            Component<?> next = byInterface.get(dependency.getInterface());
            // Types provided only by set members have no byInterface entry and are not followed,
            // so set members never take part in the cycle check.
            if (next != null) {
                checkNoCycle(next, path, done);
            }
        }
        path.remove(component);
        done.add(component);
    }

    /** Makes the eager components in the order they were registered (each after its dependencies). */
    public void initializeEagerComponents() {
        for (Component<?> component : components) {
            if (component.isEagerInDefaultApp()) {
                instanceOf(component);
            }
        }
    }

    @Override
    public <T> T get(Class<T> anInterface) {
        Component<?> component = byInterface.get(anInterface);
        if (component == null) {
            return null;
        }
        return anInterface.cast(instanceOf(component));
    }

    /** The instances of every set member providing {@code anInterface} (e.g. the library versions). */
    public <T> Set<T> setOf(Class<T> anInterface) {
        List<Component<?>> members = setMembers.get(anInterface);
        if (members == null) {
            return Collections.emptySet();
        }
        Set<T> values = new LinkedHashSet<>();
        for (Component<?> member : members) {
            values.add(anInterface.cast(instanceOf(member)));
        }
        return values;
    }

    /**
     * Synchronized on the runtime, so concurrent first requests for a component yield a single
     * instance. The lock is reentrant, which lets the dependency loop and a factory's own get
     * calls re-enter it.
     */
    private synchronized Object instanceOf(Component<?> component) {
        if (instances.containsKey(component)) {
            return instances.get(component);
        }
        // Sole-provider dependencies are made before the factory runs, so the factory's
        // container.get calls find them already cached. Set-member dependencies are not made here.
        for (Dependency dependency : component.getDependencies()) {
            if (byInterface.containsKey(dependency.getInterface())) {
                get(dependency.getInterface());
            }
        }
        Object instance = component.getFactory().create(this);
        instances.put(component, instance);
        return instance;
    }
}
