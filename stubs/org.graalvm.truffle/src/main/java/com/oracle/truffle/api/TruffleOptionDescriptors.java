// Stand-in for the host's option descriptor table with sandbox policies.
package com.oracle.truffle.api;

import org.graalvm.options.OptionDescriptors;
import org.graalvm.polyglot.SandboxPolicy;

public interface TruffleOptionDescriptors extends OptionDescriptors {

    SandboxPolicy getSandboxPolicy(String optionName);
}
