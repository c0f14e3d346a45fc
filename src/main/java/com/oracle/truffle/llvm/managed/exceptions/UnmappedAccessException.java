package com.oracle.truffle.llvm.managed.exceptions;

import com.oracle.truffle.api.nodes.Node;

/**
 * An access to memory that is no longer mapped.
 */
public final class UnmappedAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    public UnmappedAccessException(Node location, String message) {
        // The location is dropped; only the message is kept.
        super(message);
    }
}
