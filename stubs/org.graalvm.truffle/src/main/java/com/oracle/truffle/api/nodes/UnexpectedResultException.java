// Stand-in for the host's exception carrying a result of an unexpected type.
package com.oracle.truffle.api.nodes;

public final class UnexpectedResultException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient Object result;

    public UnexpectedResultException(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
