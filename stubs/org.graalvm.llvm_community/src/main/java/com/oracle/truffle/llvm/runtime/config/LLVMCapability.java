// Stand-in for the host's marker of the capabilities a configuration hands out.
package com.oracle.truffle.llvm.runtime.config;

public interface LLVMCapability {
}
