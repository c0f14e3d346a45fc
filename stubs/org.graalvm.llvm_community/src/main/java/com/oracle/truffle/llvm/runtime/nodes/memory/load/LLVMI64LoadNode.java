// Stand-in for the host's i64 load: reads the 8-byte word a pointer plus an offset names.
package com.oracle.truffle.llvm.runtime.nodes.memory.load;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypesGen;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public final class LLVMI64LoadNode {

    private LLVMI64LoadNode() {
    }

    public static final class LLVMI64OffsetLoadNode extends LLVMNode implements GenerateAOT.Provider {

        public static LLVMI64OffsetLoadNode create() {
            return new LLVMI64OffsetLoadNode();
        }

        // A Long, or the pointer that a managed block holds in that word.
        public Object executeWithTargetGeneric(LLVMPointer address, long offset) {
            if (address instanceof LLVMManagedPointer) {
                LLVMManagedPointer managed = (LLVMManagedPointer) address;
                Object object = managed.getObject();
                return LibraryFactory.resolve(LLVMManagedReadLibrary.class).getUncached(object).readGenericI64(object, managed.getOffset() + offset);
            }
            return LLVMLanguage.get(this).getLLVMMemory().getI64(this, ((LLVMNativePointer) address).asNative() + offset);
        }

        public long executeWithTarget(LLVMPointer address, long offset) throws UnexpectedResultException {
            return LLVMTypesGen.expectLong(executeWithTargetGeneric(address, offset));
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        }
    }
}
