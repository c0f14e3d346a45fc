// Stand-in for the host's option values: the value of each option key.
package org.graalvm.options;

public interface OptionValues {

    <T> T get(OptionKey<T> optionKey);
}
