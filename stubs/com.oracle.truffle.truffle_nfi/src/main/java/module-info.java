// Stand-in for the host module com.oracle.truffle.truffle_nfi: empty, as no file here imports a package of it.
module com.oracle.truffle.truffle_nfi {
}
