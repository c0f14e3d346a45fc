// Stand-in for the host's store node of an 80-bit float: writes its ten bytes through a pointer.
package com.oracle.truffle.llvm.runtime.nodes.memory.store;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.floating.LLVM80BitFloat;
import com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedWriteLibrary;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

public final class LLVM80BitFloatStoreNode extends LLVMNode implements GenerateAOT.Provider {

    private LLVM80BitFloatStoreNode() {
    }

    public static LLVM80BitFloatStoreNode create() {
        return new LLVM80BitFloatStoreNode();
    }

    // Little-endian x87 layout: the 64-bit fraction at +0, sign and exponent in the 16 bits at +8.
    public void executeWithTarget(LLVMPointer address, LLVM80BitFloat value) {
        short signAndExponent = (short) ((value.getSign() ? 0x8000 : 0) | value.getExponent());
        if (LLVMTypes.isManagedPointer(address)) {
            LLVMManagedPointer managed = LLVMTypes.asManagedPointer(address);
            Object object = managed.getObject();
            LLVMManagedWriteLibrary write = LibraryFactory.resolve(LLVMManagedWriteLibrary.class).getUncached(object);
            write.writeI64(object, managed.getOffset(), value.getFraction());
            write.writeI16(object, managed.getOffset() + 8, signAndExponent);
        } else {
            long nativeAddress = LLVMTypes.asNativePointer(address).asNative();
            getLanguage().getLLVMMemory().putI64(this, nativeAddress, value.getFraction());
            getLanguage().getLLVMMemory().putI16(this, nativeAddress + 8, signAndExponent);
        }
    }

    // Nothing to prepare: the store keeps no specialization state.
    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
    }
}
