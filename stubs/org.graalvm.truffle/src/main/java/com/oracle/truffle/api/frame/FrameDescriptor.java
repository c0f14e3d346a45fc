// Stand-in for the host's frame layout and its builder: slots are numbered in the order added.
package com.oracle.truffle.api.frame;

import java.util.ArrayList;
import java.util.List;

public final class FrameDescriptor {

    private final FrameSlotKind[] slotKinds;

    private FrameDescriptor(FrameSlotKind[] slotKinds) {
        this.slotKinds = slotKinds;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final List<FrameSlotKind> kinds = new ArrayList<>();

        private Builder() {
        }

        /**
         * name and info are dropped here, unlike the host.
         */
        public int addSlot(FrameSlotKind kind, Object name, Object info) {
            kinds.add(kind);
            return kinds.size() - 1;
        }

        public FrameDescriptor build() {
            return new FrameDescriptor(kinds.toArray(new FrameSlotKind[0]));
        }
    }
}
