package com.oracle.truffle.llvm.managed.support.exports;

import com.oracle.truffle.api.library.provider.EagerExportProvider;

import java.util.List;

/**
 * Names the generated export classes, so that their exports are registered before the first
 * library lookup.
 */
public final class ManagedExportProvider implements EagerExportProvider {

    @Override
    public List<String> getExportClassNames() {
        // The names are plain strings, so the compiler does not catch a renamed or moved class; it
        // fails only when the classes are loaded.
        return List.of("com.oracle.truffle.llvm.exports.DispatchLibraryExports",
                        "com.oracle.truffle.llvm.exports.ManagedMemoryBlockExports",
                        "com.oracle.truffle.llvm.exports.NativeMemoryBlockExports",
                        "com.oracle.truffle.llvm.a.b.a.b.MappedBufferGen",
                        "com.oracle.truffle.llvm.a.a.e");
    }
}
