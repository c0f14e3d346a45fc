// Stand-in for the host's library export: makes the libraries of one receiver class and registers them.
package com.oracle.truffle.api.library;

import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.oracle.truffle.api.library.provider.EagerExportProvider;
import com.oracle.truffle.api.nodes.Node;

public abstract class LibraryExport<T extends Library> {

    // library class -> dispatch class -> export
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<Class<?>, LibraryExport<?>>> EXPORTS = new ConcurrentHashMap<>();
    // Bumped by every registration, so that cached lookups are redone.
    private static final AtomicInteger VERSION = new AtomicInteger();
    private static volatile boolean eagerExportsLoaded;

    private final Class<? extends Library> library;
    private final Class<?> receiverClass;

    // isDefaultExport, aot and aotPriority only matter to ahead-of-time preparation, which does not run here.
    protected LibraryExport(Class<? extends Library> library, Class<?> receiverClass, boolean isDefaultExport, boolean aot, int aotPriority) {
        this.library = library;
        this.receiverClass = receiverClass;
    }

    protected abstract Library createCached(Object receiver);

    protected abstract Library createUncached(Object receiver);

    // Records each export under dispatchClass for its library: the receiver's class, or the class
    // that the receiver's DynamicDispatchLibrary names.
    public static void register(Class<?> dispatchClass, LibraryExport<?>... exports) {
        for (LibraryExport<?> export : exports) {
            ConcurrentHashMap<Class<?>, LibraryExport<?>> byClass = EXPORTS.computeIfAbsent(export.library, k -> new ConcurrentHashMap<>());
            LibraryExport<?> previous = byClass.putIfAbsent(dispatchClass, export);
            if (previous != null && previous != export) {
                throw new IllegalStateException("Two exports of " + export.library.getName() + " for " + dispatchClass.getName() + ": " +
                                previous.getClass().getName() + " and " + export.getClass().getName());
            }
            VERSION.incrementAndGet();
        }
    }

    // Cached libraries keep per-site state, so they must be inserted into a node before use.
    protected static boolean assertAdopted(Node node) {
        if (node.isAdoptable() && node.getParent() == null) {
            throw new AssertionError("Invalid library usage: cached library " + node.getClass().getName() + " is used without being inserted into a node.");
        }
        return true;
    }

    @Override
    public String toString() {
        return "LibraryExport[" + library.getName() + " for " + receiverClass.getName() + "]";
    }

    static int version() {
        return VERSION.get();
    }

    // The export of library for key or its nearest superclass; Object.class only if withObject.
    static LibraryExport<?> find(Class<?> libraryClass, Class<?> key, boolean withObject) {
        ConcurrentHashMap<Class<?>, LibraryExport<?>> byClass = EXPORTS.get(libraryClass);
        if (byClass == null) {
            return null;
        }
        for (Class<?> c = key; c != null; c = c.getSuperclass()) {
            if (c == Object.class && !withObject) {
                break;
            }
            LibraryExport<?> export = byClass.get(c);
            if (export != null) {
                return export;
            }
        }
        return null;
    }

    // Initializes the export classes that the EagerExportProvider services name, once per run.
    static void loadEagerExports() {
        if (eagerExportsLoaded) {
            return;
        }
        synchronized (LibraryExport.class) {
            if (eagerExportsLoaded) {
                return;
            }
            eagerExportsLoaded = true;
            for (EagerExportProvider provider : ServiceLoader.load(EagerExportProvider.class)) {
                ClassLoader loader = provider.getClass().getClassLoader();
                for (String name : provider.getExportClassNames()) {
                    try {
                        Class.forName(name, true, loader);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException("Export class " + name + " named by " + provider.getClass().getName() + " not found", e);
                    }
                }
            }
        }
    }
}
