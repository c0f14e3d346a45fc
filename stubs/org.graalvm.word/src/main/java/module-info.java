// Stand-in for the host module org.graalvm.word: empty, as no file here imports a package of it.
module org.graalvm.word {
}
