// CheckStyle: stop
@SuppressPackageWarnings({"truffle-inlining", "truffle-sharing", "truffle-neverdefault", "truffle-limit"})
package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.dsl.SuppressPackageWarnings;
// CheckStyle: resume
