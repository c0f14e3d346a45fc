// Stand-in for the host's loop condition profile: plain, it returns the condition it is given.
package com.oracle.truffle.api.profiles;

public final class LoopConditionProfile {

    private static final LoopConditionProfile UNCACHED = new LoopConditionProfile();

    private LoopConditionProfile() {
    }

    public static LoopConditionProfile create() {
        return new LoopConditionProfile();
    }

    public static LoopConditionProfile getUncached() {
        return UNCACHED;
    }

    public boolean profile(boolean value) {
        return value;
    }

    public void reset() {
    }

    public void disable() {
    }
}
