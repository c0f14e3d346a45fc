// Stand-in for the host's managed pointer: an object and a byte offset into it.
package com.oracle.truffle.llvm.runtime.pointer;

public final class LLVMManagedPointer {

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
}
