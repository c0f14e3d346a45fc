/*
 * Each method here passes its arguments unchanged, in the same order, to one GetrandomSyscall
 * method and returns that result, so no logic lives in this class and any change of a parameter
 * list must match the parent method.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVMI8StoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.security.SecureRandom;

/**
 * GetrandomSyscall under the names that its generated node RandomFillNode calls.
 */
public abstract class SysCallNode extends GetrandomSyscall {

    /**
     * Forwards to doCached, the only variant with a cachedBufLen.
     */
    protected long fillCached(LLVMPointer buf, long bufLen, long flags, Object arg3, Object arg4, Object arg5, long cachedBufLen, SecureRandom rng, LLVMI8StoreNode storeNode) {
        return doCached(buf, bufLen, flags, arg3, arg4, arg5, cachedBufLen, rng, storeNode);
    }

    /**
     * Forwards to doOptimized, which takes no cached length.
     */
    protected long fillOptimized(LLVMPointer buf, long bufLen, long flags, Object arg3, Object arg4, Object arg5, SecureRandom rng, LLVMI8StoreNode storeNode) {
        return doOptimized(buf, bufLen, flags, arg3, arg4, arg5, rng, storeNode);
    }

    /**
     * Of the three forwarding methods, only this one passes a BranchProfile, handing invalidBufLen
     * on to fill.
     */
    protected long doGeneric(LLVMPointer buf, long bufLen, long flags, Object arg3, Object arg4, Object arg5, SecureRandom rng, BranchProfile invalidBufLen, LLVMI8StoreNode storeNode) {
        return fill(buf, bufLen, flags, arg3, arg4, arg5, rng, invalidBufLen, storeNode);
    }

    /**
     * Package-private; the SecureRandom is whatever getSecureRandom of the parent gives.
     */
    SecureRandom createRandom() {
        return getSecureRandom();
    }
}
