// Stand-in for the host's error of a message that the receiver does not support.
package com.oracle.truffle.api.interop;

public final class UnsupportedMessageException extends Exception {

    private static final long serialVersionUID = 1L;

    private UnsupportedMessageException() {
        super("Unsupported message");
    }

    public static UnsupportedMessageException create() {
        return new UnsupportedMessageException();
    }
}
