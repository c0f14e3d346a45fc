// Stand-in for the host's node utilities: plain, as nothing is checked here.
package com.oracle.truffle.api.nodes;

public final class NodeUtil {

    private NodeUtil() {
    }

    /**
     * Always true here, without the depth check the public method makes.
     */
    public static boolean assertRecursion(Node node, int depth) {
        return true;
    }
}
