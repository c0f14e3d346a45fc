// Stand-in for the host's option descriptor table: lookup by name and iteration.
package org.graalvm.options;

public interface OptionDescriptors extends Iterable<OptionDescriptor> {

    OptionDescriptor get(String optionName);
}
