// Stand-in for the host's service that offers a runtime configuration for the options in force.
package com.oracle.truffle.llvm.runtime.config;

import com.oracle.truffle.llvm.runtime.ContextExtension;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.options.OptionValues;

public interface ConfigurationFactory<KEY> {

    OptionDescriptors getOptionDescriptors();

    KEY parseOptions(OptionValues options);

    // null when the options do not select this factory's configuration
    Configuration createConfiguration(LLVMLanguage language, ContextExtension.Registry ctxExtRegistry, KEY key);
}
