// Stand-in for the host's language base class and its environment.
package com.oracle.truffle.api;

import org.graalvm.options.OptionValues;

public abstract class TruffleLanguage<C> {

    protected TruffleLanguage() {
    }

    public static final class Env {

        private final OptionValues options;

        /**
         * Public here; the host builds Env itself.
         */
        public Env(OptionValues options) {
            this.options = options;
        }

        public OptionValues getOptions() {
            return options;
        }
    }
}
