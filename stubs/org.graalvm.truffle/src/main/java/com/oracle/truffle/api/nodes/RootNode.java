// Stand-in for the host's root of an AST: owns the lock of the nodes adopted under it.
package com.oracle.truffle.api.nodes;

import java.util.concurrent.locks.ReentrantLock;

import com.oracle.truffle.api.TruffleLanguage;

public abstract class RootNode extends Node {

    final ReentrantLock lock = new ReentrantLock();

    /**
     * The language is dropped here; the public class keeps it for getLanguage.
     */
    protected RootNode(TruffleLanguage<?> language) {
    }
}
