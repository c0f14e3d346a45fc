// Stand-in for the host's frame slot kinds.
package com.oracle.truffle.api.frame;

public enum FrameSlotKind {
    /**
     * Only Object here; the host also has primitive kinds.
     */
    Object
}
