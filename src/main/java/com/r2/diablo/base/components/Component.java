/*
 * Holds an immutable description that ComponentRuntime reads: the provided types, the
 * dependencies, the factory and two flags. Builder collects these and checks each argument.
 * builder starts a lazy component that a factory will build, while of and intoSet wrap a value
 * that already exists, intoSet marking it as a set member.
 */
package com.r2.diablo.base.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a module puts into the app's container: the type(s) it provides, the types it depends on,
 * how its single instance is made and whether the default app makes it at start.
 */
public final class Component<T> {
    /**
     * Insertion-ordered: the builder's own type comes first, followed by any extra types that of
     * adds.
     */
    private final Set<Class<? super T>> providedInterfaces;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final boolean eagerInDefaultApp;
    /**
     * True only for components made by intoSet. ComponentRuntime then lists them per type instead
     * of registering them as that type's sole provider.
     */
    private final boolean setMember;

    private Component(Set<Class<? super T>> providedInterfaces, List<Dependency> dependencies,
                      ComponentFactory<T> factory, boolean eagerInDefaultApp, boolean setMember) {
        // build passes fresh copies, and they are wrapped read-only here, so later changes to the
        // Builder never reach a component that has already been built.
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
        this.eagerInDefaultApp = eagerInDefaultApp;
        this.setMember = setMember;
    }

    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<>(anInterface);
    }

    /** A component holding a ready instance, provided under every given type. */
    @SafeVarargs
    public static <T> Component<T> of(T value, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Builder<T> builder = new Builder<>(anInterface);
        // A type repeated in additionalInterfaces collapses in the set, but a type that another
        // component also provides still collides in ComponentRuntime.
        builder.interfaces.addAll(Arrays.asList(additionalInterfaces));
        // The factory ignores the container and returns the same value every time, so the runtime
        // stores that exact object. A component made by of has no dependencies and is never eager.
        return builder.factory(container -> value).build();
    }

    /**
     * A ready instance that is one member of a set: many components may provide such a type (one
     * library version per module), and {@link ComponentContainer#get} does not give it.
     */
    public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
        Builder<T> builder = new Builder<>(anInterface).factory(container -> value);
        // intoSet is the only path in this class that turns setMember on.
        builder.setMember = true;
        return builder.build();
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isEagerInDefaultApp() {
        return eagerInDefaultApp;
    }

    public boolean isSetMember() {
        return setMember;
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (Class<?> c : providedInterfaces) {
            names.add(c.getName());
        }
        // For example: Component<[com.r2.diablo.base.data.DiablobaseData]>{eager=false,
        // deps=[Dependency{required com.r2.diablo.base.DiablobaseApp}]}.
        return "Component<" + names + ">{eager=" + eagerInDefaultApp + ", deps=" + dependencies + "}";
    }

    public static final class Builder<T> {
        private final Set<Class<? super T>> interfaces = new LinkedHashSet<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;
        private boolean eager;
        private boolean setMember;

        private Builder(Class<T> anInterface) {
            interfaces.add(Preconditions.checkNotNull(anInterface, "Null interface"));
        }

        public Builder<T> add(Dependency dependency) {
            Preconditions.checkNotNull(dependency, "Null dependency");
            // Rejects self-dependency early, for example a DiablobaseData builder adding
            // Dependency.required(DiablobaseData.class). Only the builder's own types are checked
            // here; cycles through other components are caught by ComponentRuntime.
            if (interfaces.contains(dependency.getInterface())) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = Preconditions.checkNotNull(factory, "Null factory");
            return this;
        }

        /** The default app creates the instance at start instead of on first use. */
        public Builder<T> eagerInDefaultApp() {
            eager = true;
            return this;
        }

        public Component<T> build() {
            // factory is the only required property. A builder with no dependencies and eager
            // unset still builds a valid lazy component.
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(new LinkedHashSet<>(interfaces), new ArrayList<>(dependencies), factory, eager, setMember);
        }
    }
}
