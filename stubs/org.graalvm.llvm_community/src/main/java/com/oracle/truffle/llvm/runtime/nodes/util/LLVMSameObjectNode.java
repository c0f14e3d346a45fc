// Stand-in for the host's check whether two values are the same object.
package com.oracle.truffle.llvm.runtime.nodes.util;

import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;

public abstract class LLVMSameObjectNode extends LLVMNode {

    public boolean execute(Object a, Object b) {
        return a == b;
    }
}
