/*
 * Concrete node for ManagedAMD64TimespecReadNode. It holds one TimespecReadNode child, creates it
 * on first use, and hands it to the specialization on every read.
 */
package com.oracle.truffle.llvm.managed.nodes.structs;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

@GeneratedBy(ManagedAMD64TimespecReadNode.class)
public final class b extends ManagedAMD64TimespecReadNode implements GenerateAOT.Provider {

    @Child private TimespecReadNode read;

    private b() {
    }

    @Override
    public a_2 a(LLVMPointer address, int index) {
        return a(address, index, read());
    }

    /**
     * The child is inserted on first use, so it is adopted into this tree before it runs; later
     * calls reuse the same node.
     */
    private TimespecReadNode read() {
        TimespecReadNode cached = this.read;
        if (cached == null) {
            cached = insert(TimespecReadNodeGen.create());
            this.read = cached;
        }
        return cached;
    }

    /**
     * Calling read() creates the child if it is missing, so ahead-of-time preparation always
     * reaches it.
     */
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        ((GenerateAOT.Provider) read()).prepareForAOT(language, root);
    }

    /**
     * The constructor is private, so this method is the only way to get an instance.
     */
    public static ManagedAMD64TimespecReadNode bW() {
        return new b();
    }
}
