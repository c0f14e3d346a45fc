// Stand-in for the host's memory intrinsics of native memory: realloc.
package com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

public final class LLVMMemoryIntrinsic {

    private LLVMMemoryIntrinsic() {
    }

    public static final class LLVMRealloc extends LLVMNode implements GenerateAOT.Provider {

        public static LLVMRealloc create() {
            return new LLVMRealloc();
        }

        // realloc of native memory through the language's memory
        public LLVMNativePointer executeWithTarget(LLVMNativePointer address, long size) {
            return getLanguage().getLLVMMemory().reallocateMemory(this, address, size);
        }

        /**
         * Empty in this stub; Truffle-generated nodes prepare their specializations for AOT here.
         */
        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        }
    }
}
