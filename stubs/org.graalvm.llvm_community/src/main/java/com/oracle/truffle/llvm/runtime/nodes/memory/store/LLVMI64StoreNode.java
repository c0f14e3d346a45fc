// Stand-in for the host's i64 store: writes an 8-byte word where a pointer plus an offset names.
package com.oracle.truffle.llvm.runtime.nodes.memory.store;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public final class LLVMI64StoreNode {

    private LLVMI64StoreNode() {
    }

    public static final class LLVMI64OffsetStoreNode extends LLVMNode implements GenerateAOT.Provider {

        public static LLVMI64OffsetStoreNode create() {
            return new LLVMI64OffsetStoreNode();
        }

        /**
         * Unlike the runtime node, resolves the write library uncached on each call and writes any
         * non-managed pointer as a plain native address, with no handle case.
         */
        public void executeWithTarget(LLVMPointer address, long offset, long value) {
            if (address instanceof LLVMManagedPointer) {
                LLVMManagedPointer managed = (LLVMManagedPointer) address;
                Object object = managed.getObject();
                LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(object).writeI64(object, managed.getOffset() + offset, value);
            } else {
                LLVMLanguage.get(this).getLLVMMemory().putI64(this, ((LLVMNativePointer) address).asNative() + offset, value);
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        }
    }
}
