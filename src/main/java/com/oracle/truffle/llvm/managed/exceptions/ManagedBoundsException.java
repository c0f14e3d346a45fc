package com.oracle.truffle.llvm.managed.exceptions;

import com.oracle.truffle.api.nodes.Node;

/**
 * An access of length bytes at offset that does not fit in a block of size bytes.
 */
public final class ManagedBoundsException extends ArrayIndexOutOfBoundsException {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    public ManagedBoundsException(Node location, long size, long offset, long length) {
        // Length 8, offset 4 and size 10 read as "8 bytes at offset 4 in a block of 10 bytes".
        super("out of bounds access of " + length + " bytes at offset " + offset + " in a block of " + size + " bytes");
    }
}
