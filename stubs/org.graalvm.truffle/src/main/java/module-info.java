// Stand-in for the host module org.graalvm.truffle: the language framework types the plug-in uses.
module org.graalvm.truffle {
    requires transitive org.graalvm.polyglot;

    exports com.oracle.truffle.api;
    exports com.oracle.truffle.api.dsl;
    exports com.oracle.truffle.api.nodes;
}
