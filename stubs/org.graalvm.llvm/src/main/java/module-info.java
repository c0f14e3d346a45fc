// Stand-in for the host module org.graalvm.llvm: empty, as no file here imports a package of it.
module org.graalvm.llvm {
}
