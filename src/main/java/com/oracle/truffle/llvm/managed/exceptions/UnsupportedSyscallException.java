package com.oracle.truffle.llvm.managed.exceptions;

import com.oracle.truffle.api.nodes.Node;

/**
 * A syscall that managed mode has no implementation for.
 */
public final class UnsupportedSyscallException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    public UnsupportedSyscallException(Node location, String message) {
        // The location is dropped, and the message alone describes the syscall.
        super(message);
    }
}
