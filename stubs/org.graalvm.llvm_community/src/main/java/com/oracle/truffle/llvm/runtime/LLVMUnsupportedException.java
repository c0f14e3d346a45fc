// Stand-in for the host's error for a feature or value the runtime does not support.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.nodes.Node;

public final class LLVMUnsupportedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum UnsupportedReason {
        UNSUPPORTED_VALUE_RANGE,
        UNSUPPORTED_SYSCALL
    }

    public LLVMUnsupportedException(@SuppressWarnings("unused") Node location, UnsupportedReason reason, Throwable cause) {
        super(reason + ": " + cause.getMessage(), cause);
    }

    public LLVMUnsupportedException(@SuppressWarnings("unused") Node location, UnsupportedReason reason, String message) {
        super(reason + ": " + message);
    }
}
