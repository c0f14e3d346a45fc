// Stand-in for the host's condition profile: plain, it returns the condition it is given.
package com.oracle.truffle.api.profiles;

public final class ConditionProfile {

    private static final ConditionProfile UNCACHED = new ConditionProfile();

    private ConditionProfile() {
    }

    public static ConditionProfile create() {
        return new ConditionProfile();
    }

    public static ConditionProfile getUncached() {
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
