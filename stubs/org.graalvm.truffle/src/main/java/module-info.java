// Stand-in for the host module org.graalvm.truffle: the language framework types the plug-in uses.
module org.graalvm.truffle {
    requires transitive org.graalvm.polyglot;
    // Node adopts children in private fields of other modules through field offsets.
    requires jdk.unsupported;

    exports com.oracle.truffle.api;
    exports com.oracle.truffle.api.dsl;
    exports com.oracle.truffle.api.frame;
    exports com.oracle.truffle.api.interop;
    exports com.oracle.truffle.api.library;
    exports com.oracle.truffle.api.library.provider;
    exports com.oracle.truffle.api.memory;
    exports com.oracle.truffle.api.nodes;
    exports com.oracle.truffle.api.profiles;

    uses com.oracle.truffle.api.library.provider.EagerExportProvider;
}
