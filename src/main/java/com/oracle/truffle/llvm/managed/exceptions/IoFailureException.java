package com.oracle.truffle.llvm.managed.exceptions;

import com.oracle.truffle.api.nodes.Node;

/**
 * An I/O error of the host while serving guest memory.
 */
public final class IoFailureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    public IoFailureException(Node location, String message) {
        // The location is not kept; only the message is.
        super(message);
    }
}
