// Stand-in for the host's locator of the runtime's internal libraries: the resource folder of a mode, OS and CPU.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.InternalResource;
import com.oracle.truffle.llvm.runtime.config.LLVMCapability;

import java.util.Locale;

public final class InternalLibraryLocator implements LLVMCapability {

    private final String path;

    private InternalLibraryLocator(String path) {
        this.path = path;
    }

    public static InternalLibraryLocator create(String mode, @SuppressWarnings("unused") LLVMLanguage language, InternalResource.OS os, InternalResource.CPUArchitecture cpu) {
        return new InternalLibraryLocator(mode + "/" + os.name().toLowerCase(Locale.ROOT) + "-" + cpu.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return "internal libraries in " + path;
    }
}
