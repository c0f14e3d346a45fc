// Stand-in for the host's toolchain capability.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.llvm.runtime.config.LLVMCapability;

public interface ToolchainConfig extends LLVMCapability {

    String getToolchainRootOverride();

    String getToolchainSubdir();

    boolean enableCXX();

    boolean enableCL();
}
