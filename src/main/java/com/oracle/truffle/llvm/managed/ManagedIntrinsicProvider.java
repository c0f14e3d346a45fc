/*
 * Registers five intrinsic names, each with a lambda that builds its node from the call's argument
 * nodes. None of them passes args[0], the stack, on, so every node sees the arguments from args[1]
 * onward.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.llvm.managed.nodes.intrinsics.Float80IntrinsicNodes;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.ManagedIntrinsicFactory;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.ManagedMemoryNodeFactory;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;

/**
 * The intrinsics of managed mode. The foreign-access node is not registered: no file names the
 * function it stands for.
 */
public final class ManagedIntrinsicProvider extends AbstractIntrinsicProvider {

    public ManagedIntrinsicProvider(@SuppressWarnings("unused") LLVMLanguage language) {
        // A lambda runs only when generateIntrinsicNode is asked for its name, not here at
        // registration.
        add("sulong_native_identity", args -> ManagedIntrinsicFactory.createNativeIdentity(args[1]));
        // This entry and the next two read args[2], so such a call needs at least three argument
        // nodes, the stack included.
        add("modfl", args -> Float80IntrinsicNodes.Float80PointerOperandNode.create(args[1], args[2]));
        add("calloc", args -> ManagedMemoryNodeFactory.ManagedCallocNode.create(args[1], args[2]));
        add("realloc", args -> ManagedMemoryNodeFactory.ManagedReallocNode.create(args[1], args[2]));
        add("free", args -> ManagedMemoryNodeFactory.ManagedFreeNode.create(args[1]));
    }
}
