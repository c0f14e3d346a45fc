// Stand-in for the host module org.graalvm.llvm_community: the LLVM runtime types the plug-in extends and calls.
module org.graalvm.llvm_community {
    requires transitive org.graalvm.truffle;

    uses com.oracle.truffle.llvm.runtime.config.ConfigurationFactory;

    exports com.oracle.truffle.llvm;

    exports com.oracle.truffle.llvm.parser.factories;
    exports com.oracle.truffle.llvm.parser.model.functions;
    exports com.oracle.truffle.llvm.runtime;
    exports com.oracle.truffle.llvm.runtime.config;
    exports com.oracle.truffle.llvm.runtime.datalayout;
    exports com.oracle.truffle.llvm.runtime.floating;
    exports com.oracle.truffle.llvm.runtime.interop;
    exports com.oracle.truffle.llvm.runtime.interop.convert;
    exports com.oracle.truffle.llvm.runtime.library.internal;
    exports com.oracle.truffle.llvm.runtime.memory;
    exports com.oracle.truffle.llvm.runtime.nodes.api;
    exports com.oracle.truffle.llvm.runtime.nodes.asm.syscall;
    exports com.oracle.truffle.llvm.runtime.nodes.asm.syscall.linux.amd64;
    exports com.oracle.truffle.llvm.runtime.nodes.intrinsics.interop;
    exports com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm;
    exports com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm.va;
    exports com.oracle.truffle.llvm.runtime.nodes.memory.load;
    exports com.oracle.truffle.llvm.runtime.nodes.memory.store;
    exports com.oracle.truffle.llvm.runtime.nodes.memory;
    exports com.oracle.truffle.llvm.runtime.nodes.op;
    exports com.oracle.truffle.llvm.runtime.nodes.util;
    exports com.oracle.truffle.llvm.runtime.pointer;
    exports com.oracle.truffle.llvm.runtime.types;
    exports com.oracle.truffle.llvm.runtime.types.symbols;
}
