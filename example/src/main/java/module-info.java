// The example: the host's part, reaching the plug-in only through the host's types and ServiceLoader.
module managed.example {
    // This is the only module required; everything else is reached through its types.
    requires org.graalvm.llvm_community;
}
