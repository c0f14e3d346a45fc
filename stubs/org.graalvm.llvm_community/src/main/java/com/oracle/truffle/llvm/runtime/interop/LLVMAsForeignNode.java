// Stand-in for the host's node that gives the foreign object an LLVM value stands for.
package com.oracle.truffle.llvm.runtime.interop;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMAsForeignLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;

public final class LLVMAsForeignNode extends LLVMNode {

    private LLVMAsForeignNode() {
    }

    public static LLVMAsForeignNode create() {
        return new LLVMAsForeignNode();
    }

    // The object of a managed pointer to a foreign object; null for any other value.
    public Object execute(Object value) {
        if (value instanceof LLVMManagedPointer) {
            Object object = ((LLVMManagedPointer) value).getObject();
            if (LibraryFactory.resolve(LLVMAsForeignLibrary.class).getUncached(object).isForeign(object)) {
                return object;
            }
        }
        return null;
    }
}
