package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.llvm.runtime.memory.LLVMStack;

/**
 * The stack access of native mode (globals not boxed). Allocas there are managed blocks of their
 * own, so a frame keeps no native stack; its two slots (objects at index 0, primitives at index 1)
 * are added by ManagedNodeFactory.addStackSlots.
 */
public final class ManagedStackAccess extends LLVMStack.LLVMStackAccess {
}
