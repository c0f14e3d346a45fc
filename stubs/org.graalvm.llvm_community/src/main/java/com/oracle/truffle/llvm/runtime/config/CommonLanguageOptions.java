// Stand-in for the host's options common to all runtime modes.
package com.oracle.truffle.llvm.runtime.config;

import org.graalvm.options.OptionKey;
import org.graalvm.options.OptionValues;

public class CommonLanguageOptions {

    // llvm.loadC++Libraries: load the C++ runtime libraries with the bitcode
    public static final OptionKey<Boolean> LOAD_CXX_LIBRARIES = new OptionKey<>(true);

    public final boolean loadCxxLibraries;

    protected CommonLanguageOptions(OptionValues options) {
        this.loadCxxLibraries = options.get(LOAD_CXX_LIBRARIES);
    }
}
