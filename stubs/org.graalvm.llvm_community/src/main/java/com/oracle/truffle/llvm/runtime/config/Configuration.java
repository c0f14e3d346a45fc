// Stand-in for the host's configuration: hands out the capabilities of a runtime mode.
package com.oracle.truffle.llvm.runtime.config;

public interface Configuration {

    <C extends LLVMCapability> C getCapability(Class<C> capabilityType);
}
