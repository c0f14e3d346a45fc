// Stand-in for the host's i8 store: writes a byte where a pointer names.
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

public final class LLVMI8StoreNode extends LLVMNode implements GenerateAOT.Provider {

    public static LLVMI8StoreNode create() {
        return new LLVMI8StoreNode();
    }

    /**
     * Unlike the runtime node, resolves the library uncached per call and writes non-managed
     * pointers as plain native addresses, with no handle case.
     */
    public void executeWithTarget(LLVMPointer address, byte value) {
        if (address instanceof LLVMManagedPointer) {
            LLVMManagedPointer managed = (LLVMManagedPointer) address;
            Object object = managed.getObject();
            LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(object).writeI8(object, managed.getOffset(), value);
        } else {
            LLVMLanguage.get(this).getLLVMMemory().putI8(this, ((LLVMNativePointer) address).asNative(), value);
        }
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }
}
