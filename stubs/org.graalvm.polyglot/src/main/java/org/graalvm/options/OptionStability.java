// Stand-in for the host's option stability levels.
package org.graalvm.options;

public enum OptionStability {
    STABLE,
    EXPERIMENTAL
}
