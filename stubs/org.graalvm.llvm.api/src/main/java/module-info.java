// Stand-in for the host module org.graalvm.llvm.api: empty, as no file here imports a package of it.
module org.graalvm.llvm.api {
}
