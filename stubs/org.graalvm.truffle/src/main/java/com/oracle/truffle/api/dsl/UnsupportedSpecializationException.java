// Stand-in for the host's error of a node that has no specialization for the given values.
package com.oracle.truffle.api.dsl;

import java.util.Arrays;

import com.oracle.truffle.api.nodes.Node;

public final class UnsupportedSpecializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedSpecializationException(Node node, Node[] suppliedNodes, Object... suppliedValues) {
        // The node and values are not kept, unlike the host.
        super("Unexpected values provided for " + (node == null ? "null" : node.getClass().getName()) + ": " + Arrays.toString(suppliedValues));
    }
}
