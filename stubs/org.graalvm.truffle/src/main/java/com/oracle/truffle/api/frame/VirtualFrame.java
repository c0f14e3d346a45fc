// Stand-in for the host's frame handed to executing nodes; nothing in the plug-in reads it.
package com.oracle.truffle.api.frame;

public interface VirtualFrame {
}
