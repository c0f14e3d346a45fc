/**
 * Silences the listed Truffle DSL warning categories for every class in this package.
 */
@SuppressPackageWarnings({
        "truffle-inlining",
        "truffle-sharing",
        "truffle-neverdefault",
        "truffle-limit"
})
package com.oracle.truffle.llvm.managed.nodes.memory;

import com.oracle.truffle.api.dsl.SuppressPackageWarnings;
