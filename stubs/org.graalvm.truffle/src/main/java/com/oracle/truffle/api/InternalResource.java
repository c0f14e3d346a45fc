// Stand-in for the host's internal resource platform names.
package com.oracle.truffle.api;

public interface InternalResource {

    /**
     * Only LINUX and AMD64 here; the host names more of each.
     */
    enum OS {
        LINUX
    }

    enum CPUArchitecture {
        AMD64
    }
}
