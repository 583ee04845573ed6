/*
 * Keeps one process-wide default app in sDefaultApp, created under LOCK and read without it by
 * getInstance. The constructor turns the built-in components and those of every discovered
 * registrar into a ComponentRuntime; initializeApp then fills the options' start time, uuid and
 * setup duration around it, and get and getDynamicComponent look components up in that runtime.
 * initializeApp must finish before getInstance or any lookup.
 */
package com.r2.diablo.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.r2.diablo.arch.adapter.KeyValueStorage;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.ComponentRuntime;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.components.DynamicLoadingSupport;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.events.Subscriber;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.r2.diablo.base.platforminfo.LibraryVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Diablobase app: the application, its options and the container of every module's
 * components. {@link #initializeApp} makes the default app: it gathers the components of the
 * registrars named in the manifest (meta-data {@value #REGISTRAR_KEY_PREFIX}&lt;class&gt; with value
 * {@code ComponentRegistrar}; a named class that is not in this build is skipped) together with
 * the app's own ones (Context, DiablobaseApp, EventBus/Subscriber, DiablobaseLocalStorage,
 * DynamicLoadingSupport), checks their dependencies (a missing one fails the start) and creates
 * the eager ones. It also hands the application and its key-value storage to
 * EnvironmentSettings.
 */
public class DiablobaseApp {
    /**
     * The name every app made by initializeApp carries.
     */
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    /**
     * The part of a meta-data key after this prefix is the registrar class name.
     */
    static final String REGISTRAR_KEY_PREFIX = "com.r2.diablo.base.components:";
    /**
     * The meta-data value must equal this class name; other values under the prefix are skipped.
     */
    private static final String REGISTRAR_VALUE = ComponentRegistrar.class.getName();
    private static final String TAG = "DiablobaseApp";
    /**
     * Local storage key of the installation uuid, created once and reused on later starts.
     */
    private static final String KEY_UUID = "diablobase_uuid";

    private static final Object LOCK = new Object();
    /**
     * volatile so getInstance, which reads without LOCK, sees the app that initializeApp assigned.
     */
    private static volatile DiablobaseApp sDefaultApp;

    private final Application mApplication;
    private final String mName;
    private final DiablobaseOptions mOptions;
    private final ComponentRuntime mComponentRuntime;

    private DiablobaseApp(Application application, String name, DiablobaseOptions options) {
        mApplication = application;
        mName = name;
        mOptions = options;
        List<Component<?>> components = new ArrayList<>();
        // Built-ins go in ahead of registrar components; the Application is offered as Context,
        // which the local storage component declares as required.
        components.add(Component.of(application, Context.class));
        components.add(Component.of(this, DiablobaseApp.class));
        // One EventBus instance serves both the EventBus and the Subscriber interface.
        components.add(Component.of(new EventBus(), EventBus.class, Subscriber.class));
        components.add(Component.builder(DiablobaseLocalStorage.class)
                .add(Dependency.required(Context.class))
                .factory(container -> DiablobaseLocalStorage.getDefaultInstance())
                .build());
        components.add(Component.of(new DynamicLoadingSupport(), DynamicLoadingSupport.class));
        // A discovery failure that throws (a class that is not a registrar, or one that cannot be
        // instantiated) leaves the constructor, so initializeApp fails before sDefaultApp is
        // assigned.
        for (ComponentRegistrar registrar : discoverRegistrars(application)) {
            components.addAll(registrar.getComponents());
        }
        mComponentRuntime = new ComponentRuntime(components);
    }

    /**
     * Makes the default app. Called again with the same Application it returns the app it made;
     * with another Application (a new process image, as under test) it makes a new one.
     */
    public static DiablobaseApp initializeApp(Application application, DiablobaseOptions options) {
        if (application == null || options == null) {
            throw new NullPointerException("initializeApp needs an Application and DiablobaseOptions");
        }
        synchronized (LOCK) {
            // Compared by identity: a second call with the same Application returns the existing
            // app and ignores the new options.
            if (sDefaultApp != null && sDefaultApp.mApplication == application) {
                L.w(TAG + " already initialized");
                return sDefaultApp;
            }
            // start is taken before construction, so the recorded duration covers building the
            // runtime, the uuid step and eager init.
            long start = System.currentTimeMillis();
            options.setInitStartTime(start);
            // Order: the Application goes to EnvironmentSettings before the app is constructed,
            // the key-value storage only after sDefaultApp is assigned.
            EnvironmentSettings.getInstance().setApplication(application);
            DiablobaseApp app = new DiablobaseApp(application, DEFAULT_APP_NAME, options);
            // Assigned before the uuid and eager init steps, so code reached from them can already
            // call getInstance.
            sDefaultApp = app;
            EnvironmentSettings.getInstance().setKeyValueStorage(new KeyValueStorage());
            // Resolved through the runtime, which yields the storage registered by the
            // constructor.
            DiablobaseLocalStorage storage = app.get(DiablobaseLocalStorage.class);
            String uuid = storage.getString(KEY_UUID);
            // isEmpty covers both a missing and an empty stored value; either makes a fresh random
            // UUID, stored for later starts.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                storage.put(KEY_UUID, uuid);
            }
            options.setUuid(uuid);
            // Eager components are created last, once the options already carry the uuid, so they
            // can read it through getOptions.
            app.mComponentRuntime.initializeEagerComponents();
            // Elapsed milliseconds since start, e.g. a start of 1000 and a current time of 1250
            // store 250.
            options.setInitComponentDurationTime(System.currentTimeMillis() - start);
            // libraryVersions builds its list only for this log line.
            L.d(TAG + " initialized %s, libraries %s", app.mName, app.libraryVersions());
            return app;
        }
    }

    /** The default app; it fails when initializeApp has not run in this process. */
    public static DiablobaseApp getInstance() {
        // One volatile read into a local, so the null check and the return see the same app.
        DiablobaseApp app = sDefaultApp;
        if (app == null) {
            throw new IllegalStateException("Default DiablobaseApp is not initialized in this process. "
                    + "Make sure to call DiablobaseApp.initializeApp(Application, DiablobaseOptions) first.");
        }
        return app;
    }

    private static List<ComponentRegistrar> discoverRegistrars(Application application) {
        List<ComponentRegistrar> registrars = new ArrayList<>();
        Bundle metaData = null;
        try {
            // GET_META_DATA is required; without it info.metaData is null.
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged and yields no registrars, leaving just the built-in
            // components.
            L.w(e);
        }
        if (metaData == null) {
            return registrars;
        }
        for (String key : metaData.keySet()) {
            if (!key.startsWith(REGISTRAR_KEY_PREFIX) || !REGISTRAR_VALUE.equals(metaData.get(key))) {
                continue;
            }
            // e.g. the prefix followed by a.b.FooRegistrar gives className a.b.FooRegistrar.
            String className = key.substring(REGISTRAR_KEY_PREFIX.length());
            Class<?> clazz;
            try {
                // true runs the class's static initializers as it loads, through the app's class
                // loader.
                clazz = Class.forName(className, true, application.getClassLoader());
            } catch (ClassNotFoundException e) {
                L.w(TAG + " registrar %s is not in this build, skipped", className);
                continue;
            }
            // A class that exists but is not a ComponentRegistrar fails the start, unlike an
            // absent class, which is skipped.
            if (!ComponentRegistrar.class.isAssignableFrom(clazz)) {
                throw new IllegalStateException(className + " is not a " + REGISTRAR_VALUE);
            }
            try {
                // Needs a public-or-not no-argument constructor; any reflective failure, a
                // throwing constructor included, becomes IllegalStateException with the cause.
                registrars.add((ComponentRegistrar) clazz.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not instantiate " + className, e);
            }
        }
        return registrars;
    }

    private List<String> libraryVersions() {
        List<String> names = new ArrayList<>();
        // Collects every LibraryVersion component as a name/version string.
        for (LibraryVersion version : mComponentRuntime.setOf(LibraryVersion.class)) {
            names.add(version.getLibraryName() + "/" + version.getVersion());
        }
        return names;
    }

    public Context getApplicationContext() {
        // Hands back the Application itself rather than calling its getApplicationContext.
        return mApplication;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getName() {
        return mName;
    }

    public DiablobaseOptions getOptions() {
        return mOptions;
    }

    /** The one instance of the component providing {@code anInterface}, or null if none does. */
    public <T> T get(Class<T> anInterface) {
        // Delegates to the runtime; the built-in types added by the constructor always resolve.
        return mComponentRuntime.get(anInterface);
    }

    /** A component that the dynamic feature module {@code moduleName} registered, or null. */
    public <T> T getDynamicComponent(String moduleName, Class<T> anInterface) {
        // Two steps: find the DynamicLoadingSupport component, then ask it for the module; with no
        // support component the answer is null rather than an exception.
        DynamicLoadingSupport support = get(DynamicLoadingSupport.class);
        return support == null ? null : support.get(moduleName, anInterface);
    }
}
