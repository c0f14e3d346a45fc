// Stand-in for the host module org.graalvm.shadowed.antlr4: empty, as no file here imports a package of it.
module org.graalvm.shadowed.antlr4 {
}
