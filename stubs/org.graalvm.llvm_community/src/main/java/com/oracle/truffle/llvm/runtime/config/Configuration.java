// Stand-in for the host's configuration: hands out the capabilities and the node factory of a runtime mode.
package com.oracle.truffle.llvm.runtime.config;

import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;

public interface Configuration {

    NodeFactory createNodeFactory(LLVMLanguage language, DataLayout targetDataLayout);

    <C extends LLVMCapability> C getCapability(Class<C> capabilityType);
}
