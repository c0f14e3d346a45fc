// Stand-in for the host module org.graalvm.polyglot: the option types and the sandbox policy.
module org.graalvm.polyglot {
    exports org.graalvm.options;
    exports org.graalvm.polyglot;
}
