// Stand-in for the host's support members of generated node code.
package com.oracle.truffle.api.dsl;

public final class DSLSupport {

    private DSLSupport() {
    }

    // A cached guard must still hold when its cache entry is used again.
    public static boolean assertIdempotence(boolean guard) {
        return guard;
    }

    public interface SpecializationDataNode {
    }
}
