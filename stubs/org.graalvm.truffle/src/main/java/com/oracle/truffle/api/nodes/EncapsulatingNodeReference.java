// Stand-in for the host's per-thread reference to the node that encloses an uncached call.
package com.oracle.truffle.api.nodes;

public final class EncapsulatingNodeReference {

    private static final ThreadLocal<EncapsulatingNodeReference> CURRENT = ThreadLocal.withInitial(EncapsulatingNodeReference::new);

    private Node node;

    private EncapsulatingNodeReference() {
    }

    public static EncapsulatingNodeReference getCurrent() {
        return CURRENT.get();
    }

    public Node set(Node newNode) {
        Node previous = this.node;
        this.node = newNode;
        return previous;
    }

    public Node get() {
        return node;
    }
}
