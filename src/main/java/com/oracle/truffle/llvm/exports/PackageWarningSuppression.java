package com.oracle.truffle.llvm.exports;

import com.oracle.truffle.api.dsl.SuppressPackageWarnings;

// CheckStyle: stop
@SuppressPackageWarnings({"truffle-inlining", "truffle-sharing", "truffle-neverdefault", "truffle-limit"})
interface PackageWarningSuppression {
}
// CheckStyle: resume
