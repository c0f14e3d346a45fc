package com.oracle.truffle.llvm.managed.exceptions;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;

/**
 * The errors of managed memory; callers throw what these return.
 */
public final class ManagedExceptions {

    private ManagedExceptions() {
    }

    /**
     * The boundary keeps message and exception construction out of compiled code. Callers throw
     * the result, so the compiler sees the path end.
     */
    @TruffleBoundary
    public static ManagedMemoryException doubleFree() {
        return new ManagedMemoryException("double free of a memory block");
    }

    @TruffleBoundary
    public static ManagedMemoryException useAfterFree() {
        return new ManagedMemoryException("access to a freed memory block");
    }

    /**
     * A pointer into a freed block read as a primitive value, under deadPointerProtection=ERROR.
     */
    @TruffleBoundary
    public static ManagedMemoryException deadPointer() {
        return new ManagedMemoryException("dead pointer read as a primitive value");
    }

    /**
     * free or realloc of a pointer that malloc didn't give: into a block, or a managed block's
     * value as a number.
     */
    @TruffleBoundary
    public static ManagedMemoryException invalidFree() {
        return new ManagedMemoryException("free of a pointer that is not the start of a memory block");
    }
}
