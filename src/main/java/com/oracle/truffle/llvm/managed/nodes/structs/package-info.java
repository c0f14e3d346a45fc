/**
 * Suppresses the listed Truffle DSL warnings for this package.
 */
@SuppressPackageWarnings({"truffle-inlining", "truffle-sharing", "truffle-neverdefault", "truffle-limit"})
package com.oracle.truffle.llvm.managed.nodes.structs;

import com.oracle.truffle.api.dsl.SuppressPackageWarnings;
