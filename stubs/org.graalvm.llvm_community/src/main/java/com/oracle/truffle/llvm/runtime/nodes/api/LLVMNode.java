// Stand-in for the host's base of all LLVM nodes.
package com.oracle.truffle.llvm.runtime.nodes.api;

import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;

public abstract class LLVMNode extends Node {

    public final LLVMLanguage getLanguage() {
        return LLVMLanguage.get(this);
    }
}
