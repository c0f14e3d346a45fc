// Stand-in for the host module org.graalvm.nativeimage: empty, as no file here imports a package of it.
module org.graalvm.nativeimage {
}
