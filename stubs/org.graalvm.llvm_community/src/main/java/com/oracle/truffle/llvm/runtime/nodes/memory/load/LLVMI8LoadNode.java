// Stand-in for the host's i8 load: reads the byte a pointer plus an offset names.
package com.oracle.truffle.llvm.runtime.nodes.memory.load;

import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public final class LLVMI8LoadNode {

    private LLVMI8LoadNode() {
    }

    public static final class LLVMI8OffsetLoadNode extends LLVMNode {

        public static LLVMI8OffsetLoadNode create() {
            return new LLVMI8OffsetLoadNode();
        }

        /**
         * Resolves the read library uncached on each call and, unlike the runtime node, treats
         * every non-managed pointer as a plain native address.
         */
        public byte executeWithTarget(LLVMPointer address, long offset) {
            if (address instanceof LLVMManagedPointer) {
                LLVMManagedPointer managed = (LLVMManagedPointer) address;
                Object object = managed.getObject();
                return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(object).readI8(object, managed.getOffset() + offset);
            }
            return LLVMLanguage.get(this).getLLVMMemory().getI8(this, ((LLVMNativePointer) address).asNative() + offset);
        }
    }
}
