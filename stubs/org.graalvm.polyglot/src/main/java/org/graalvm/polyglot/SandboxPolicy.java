// Stand-in for the host's sandbox policy levels.
package org.graalvm.polyglot;

public enum SandboxPolicy {
    /**
     * Only TRUSTED here; the host also has stricter levels.
     */
    TRUSTED
}
