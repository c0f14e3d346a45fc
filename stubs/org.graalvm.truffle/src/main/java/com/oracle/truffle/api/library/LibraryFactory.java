// Stand-in for the host's library factory: finds the export for a receiver and makes its libraries.
package com.oracle.truffle.api.library;

import java.util.concurrent.ConcurrentHashMap;

public abstract class LibraryFactory<T extends Library> {

    private static final ConcurrentHashMap<Class<?>, LibraryFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Class<T> libraryClass;
    // dispatch class -> export found for it, with the registration version it was found under
    private final ConcurrentHashMap<Class<?>, Resolved> resolved = new ConcurrentHashMap<>();
    private volatile T uncachedDispatch;

    // Each library class creates its factory in its static initializer.
    protected LibraryFactory(Class<T> libraryClass) {
        this.libraryClass = libraryClass;
        LibraryFactory<?> previous = FACTORIES.putIfAbsent(libraryClass, this);
        if (previous != null) {
            throw new IllegalStateException("Library " + libraryClass.getName() + " already has a factory: " + previous.getClass().getName());
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Library> LibraryFactory<T> resolve(Class<T> library) {
        LibraryFactory<?> factory = FACTORIES.get(library);
        if (factory == null) {
            try {
                Class.forName(library.getName(), true, library.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Library class " + library.getName() + " not found", e);
            }
            factory = FACTORIES.get(library);
            if (factory == null) {
                throw new IllegalArgumentException("Library " + library.getName() + " has no LibraryFactory; its static initializer must create one");
            }
        }
        return (LibraryFactory<T>) factory;
    }

    // A library that looks up the export for every receiver it is given; callers insert it.
    protected abstract T createDispatchImpl(int limit);

    // The same, shared and not adoptable; getUncached() returns one instance of it.
    protected abstract T createUncachedDispatch();

    // The cached library of the export found for receiver, adopted nowhere: callers insert it.
    public final T create(Object receiver) {
        return libraryClass.cast(lookup(receiver).createCached(receiver));
    }

    // The uncached library of the export found for receiver.
    public final T getUncached(Object receiver) {
        return libraryClass.cast(lookup(receiver).createUncached(receiver));
    }

    public final T createDispatched(int limit) {
        return createDispatchImpl(limit);
    }

    public final T getUncached() {
        T result = uncachedDispatch;
        if (result == null) {
            synchronized (this) {
                result = uncachedDispatch;
                if (result == null) {
                    result = createUncachedDispatch();
                    uncachedDispatch = result;
                }
            }
        }
        return result;
    }

    private LibraryExport<?> lookup(Object receiver) {
        if (receiver == null) {
            throw new NullPointerException("Library " + libraryClass.getName() + " used with a null receiver");
        }
        Class<?> key = receiver.getClass();
        if (libraryClass != DynamicDispatchLibrary.class) {
            Class<?> dispatched = DynamicDispatchLibrary.FACTORY.getUncached(receiver).dispatch(receiver);
            if (dispatched != null) {
                key = dispatched;
            }
        }
        LibraryExport<?> export = findExport(key);
        if (export == null) {
            throw new IllegalArgumentException("No export of library " + libraryClass.getName() + " for receiver class " + receiver.getClass().getName() +
                            (key != receiver.getClass() ? " (dispatched to " + key.getName() + ")" : ""));
        }
        return export;
    }

    // Looks under key and its superclasses; on a miss, initializes the eagerly named export classes
    // and key itself, whose static initializers may register exports, and looks again, this time
    // also taking a fallback registered under Object.class.
    private LibraryExport<?> findExport(Class<?> key) {
        int version = LibraryExport.version();
        Resolved known = resolved.get(key);
        if (known != null && known.version == version) {
            return known.export;
        }
        LibraryExport<?> export = LibraryExport.find(libraryClass, key, false);
        if (export == null) {
            LibraryExport.loadEagerExports();
            try {
                Class.forName(key.getName(), true, key.getClassLoader());
            } catch (ClassNotFoundException e) {
                // key is a loaded class; nothing to initialize if its loader cannot name it
            }
            export = LibraryExport.find(libraryClass, key, true);
        }
        if (export != null) {
            resolved.put(key, new Resolved(version, export));
        }
        return export;
    }

    private static final class Resolved {
        final int version;
        final LibraryExport<?> export;

        Resolved(int version, LibraryExport<?> export) {
            this.version = version;
            this.export = export;
        }
    }
}
