// Stand-in for the host's option categories.
package org.graalvm.options;

public enum OptionCategory {
    USER,
    EXPERT,
    INTERNAL
}
