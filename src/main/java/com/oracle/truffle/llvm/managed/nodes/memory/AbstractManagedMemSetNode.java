/*
 * Picks the path a memset takes by the kind of pointer: a native address goes straight to
 * NativeMemSetNode, a managed pointer is split into its object and offset for the bulk access
 * library. Both helpers are static, so a node of this class only has to choose one by the
 * pointer's kind and pass in its cached node or library.
 */
package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.llvm.exports.ManagedBulkAccessLibrary;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemSetNode;
import com.oracle.truffle.llvm.runtime.nodes.memory.NativeMemSetNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMManagedPointer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMNativePointer;

/**
 * memset in managed mode: native memory directly, a block through its bulk access library.
 */
public abstract class AbstractManagedMemSetNode extends LLVMMemSetNode {

    static void doNative(LLVMNativePointer address, byte value, long length, NativeMemSetNode memSet) {
        memSet.executeWithTarget(address, value, length);
    }

    static void doManaged(LLVMManagedPointer address, byte value, long length, ManagedBulkAccessLibrary bulkLib) {
        // The library takes length before value, the reverse of this helper's order, so swapping
        // them would set the wrong number of bytes.
        bulkLib.memset(address.getObject(), address.getOffset(), length, value);
    }
}
