// Stand-in for the host's option descriptor and its builder.
package org.graalvm.options;

/**
 * Holds an option key with its name, help, usage syntax, category, stability and deprecation flag.
 * These are set through a builder whose category starts as INTERNAL and stability as EXPERIMENTAL,
 * and which copies its fields into each built descriptor.
 */
public final class OptionDescriptor {

    private final OptionKey<?> key;
    private final String name;
    private final boolean deprecated;
    private final String help;
    private final String usageSyntax;
    private final OptionCategory category;
    private final OptionStability stability;

    private OptionDescriptor(Builder b) {
        this.key = b.key;
        this.name = b.name;
        this.deprecated = b.deprecated;
        this.help = b.help;
        this.usageSyntax = b.usageSyntax;
        this.category = b.category;
        this.stability = b.stability;
    }

    public static Builder newBuilder(OptionKey<?> key, String name) {
        return new Builder(key, name);
    }

    public OptionKey<?> getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public String getHelp() {
        return help;
    }

    public String getUsageSyntax() {
        return usageSyntax;
    }

    public OptionCategory getCategory() {
        return category;
    }

    public OptionStability getStability() {
        return stability;
    }

    public static final class Builder {
        private final OptionKey<?> key;
        private final String name;
        private boolean deprecated;
        private String help = "";
        private String usageSyntax;
        private OptionCategory category = OptionCategory.INTERNAL;
        private OptionStability stability = OptionStability.EXPERIMENTAL;

        Builder(OptionKey<?> key, String name) {
            this.key = key;
            this.name = name;
        }

        public Builder deprecated(boolean value) {
            this.deprecated = value;
            return this;
        }

        public Builder help(String value) {
            this.help = value;
            return this;
        }

        public Builder usageSyntax(String value) {
            this.usageSyntax = value;
            return this;
        }

        public Builder category(OptionCategory value) {
            this.category = value;
            return this;
        }

        public Builder stability(OptionStability value) {
            this.stability = value;
            return this;
        }

        public OptionDescriptor build() {
            return new OptionDescriptor(this);
        }
    }
}
