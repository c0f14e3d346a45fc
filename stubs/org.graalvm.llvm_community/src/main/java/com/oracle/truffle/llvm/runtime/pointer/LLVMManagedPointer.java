// Stand-in for the host's managed pointer: an object and a byte offset into it.
package com.oracle.truffle.llvm.runtime.pointer;

/**
 * Holds an object and an offset as a final class; in the runtime, LLVMManagedPointer is an
 * interface.
 */
public final class LLVMManagedPointer implements LLVMPointer {

    private final Object object;
    private final long offset;

    private LLVMManagedPointer(Object object, long offset) {
        this.object = object;
        this.offset = offset;
    }

    public static LLVMManagedPointer create(Object object, long offset) {
        return new LLVMManagedPointer(object, offset);
    }

    public Object getObject() {
        return object;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public LLVMManagedPointer increment(long delta) {
        return new LLVMManagedPointer(object, offset + delta);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LLVMManagedPointer && ((LLVMManagedPointer) obj).object == object && ((LLVMManagedPointer) obj).offset == offset;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(object) * 31 + Long.hashCode(offset);
    }

    @Override
    public String toString() {
        return object + "+" + offset;
    }
}
