/*
 * Gives each of three ManagedMemoryNodes node types a pair of static methods typed by its
 * ManagedMemoryOperations interface: the first calls the node's create(), the second its
 * getUncached().
 */
package com.oracle.truffle.llvm.a.a;

import com.oracle.truffle.llvm.exports.ManagedMemoryNodes;
import com.oracle.truffle.llvm.exports.ManagedMemoryOperations;

// Twin of exports.ManagedMemoryNodes: a, b, c are ManagedForeignReadNode, ManagedAccessNode, MemmoveNode.
final class d {
    static final class a {
        /**
         * Return types are the ManagedMemoryOperations interfaces, so callers never handle the
         * concrete node classes.
         */
        static ManagedMemoryOperations.ManagedForeignRead t() { return ManagedMemoryNodes.ManagedForeignReadNode.create(); }
        static ManagedMemoryOperations.ManagedForeignRead u() { return ManagedMemoryNodes.ManagedForeignReadNode.getUncached(); }
    }

    static final class b {
        static ManagedMemoryOperations.ManagedAccess v() { return ManagedMemoryNodes.ManagedAccessNode.create(); }
        static ManagedMemoryOperations.ManagedAccess w() { return ManagedMemoryNodes.ManagedAccessNode.getUncached(); }
    }

    static final class c {
        static ManagedMemoryOperations.Memmove x() { return ManagedMemoryNodes.MemmoveNode.create(); }
        static ManagedMemoryOperations.Memmove y() { return ManagedMemoryNodes.MemmoveNode.getUncached(); }
    }
}
