package com.oracle.truffle.llvm.managed.exceptions;

/**
 * An access that managed memory refuses: a freed block, a second free, a dead pointer read as a
 * primitive value.
 */
public final class ManagedMemoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only this package, such as ManagedExceptions, creates these exceptions.
     */
    ManagedMemoryException(String message) {
        super(message);
    }
}
