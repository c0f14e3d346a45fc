// Stand-in for the host's service naming the export classes to initialize before library lookups.
package com.oracle.truffle.api.library.provider;

import java.util.List;

public interface EagerExportProvider {

    // Binary names of classes whose static initializers call LibraryExport.register.
    List<String> getExportClassNames();
}
