package com.oracle.truffle.llvm.managed.inlineasm;

import com.oracle.truffle.llvm.runtime.config.LLVMCapability;

/**
 * The inline assembly capability that each managed platform capability is built with.
 */
public final class InlineAsmCapability implements LLVMCapability {
}
