// Stand-in for the host's AST node.
package com.oracle.truffle.api.nodes;

public abstract class Node {
}
