// Stand-in for the host's compiler assertions: plain, as nothing runs compiled here.
package com.oracle.truffle.api;

public final class CompilerAsserts {

    private CompilerAsserts() {
    }

    public static void neverPartOfCompilation() {
    }
}
