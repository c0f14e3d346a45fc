// Stand-in for the host's field accessors of generated node code.
package com.oracle.truffle.api.dsl;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

import com.oracle.truffle.api.nodes.Node;

/**
 * ReferenceField wraps a VarHandle on a field of the lookup's class; a missing field gives
 * IllegalArgumentException.
 */
public final class InlineSupport {

    private InlineSupport() {
    }

    public static final class ReferenceField<T> {

        private final VarHandle handle;
        private final Class<T> type;

        private ReferenceField(VarHandle handle, Class<T> type) {
            this.handle = handle;
            this.type = type;
        }

        // The field is looked up in the lookup's class, with the lookup's own access.
        public static <T> ReferenceField<T> create(MethodHandles.Lookup lookup, String field, Class<T> type) {
            try {
                return new ReferenceField<>(lookup.findVarHandle(lookup.lookupClass(), field, type), type);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No field " + field + " of type " + type.getName() + " in " + lookup.lookupClass().getName(), e);
            }
        }

        public T getVolatile(Node node) {
            return type.cast(handle.getVolatile(node));
        }

        public boolean compareAndSet(Node node, T expect, T value) {
            return handle.compareAndSet(node, expect, value);
        }
    }
}
