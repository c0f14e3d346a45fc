/**
 * Declares the managed LLVM module: it re-exports its collections, native image, polyglot, word,
 * Truffle, NFI and LLVM dependencies to every module that reads it, and it uses three JDK modules
 * privately. It registers ManagedConfigurationFactory as a ConfigurationFactory service and
 * ManagedExportProvider as an EagerExportProvider, so ServiceLoader lookups can find them.
 */
module org.graalvm.llvm.managed {
    requires transitive org.graalvm.collections;
    requires transitive org.graalvm.nativeimage;
    requires transitive org.graalvm.polyglot;
    requires transitive org.graalvm.word;

    requires transitive org.graalvm.truffle;
    requires transitive com.oracle.truffle.truffle_nfi;

    requires transitive org.graalvm.llvm;
    requires transitive org.graalvm.llvm.api;
    requires transitive org.graalvm.llvm_community;
    requires transitive org.graalvm.shadowed.antlr4;

    // These are not transitive, so modules reading this one must require them on their own if they
    // use them.
    requires java.logging;
    requires java.management;
    requires jdk.unsupported;

    provides com.oracle.truffle.api.library.provider.EagerExportProvider with
        com.oracle.truffle.llvm.managed.support.exports.ManagedExportProvider;
    provides com.oracle.truffle.llvm.runtime.config.ConfigurationFactory with
        com.oracle.truffle.llvm.managed.ManagedConfigurationFactory;
}
