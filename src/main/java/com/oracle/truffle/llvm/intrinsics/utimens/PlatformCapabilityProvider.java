/*
 * Base for platform capability sets keyed by a syscall enum. It always passes a new
 * InlineAsmCapability to its parent. Subclasses register their entries and add any errors to a
 * list that the caller supplies.
 */
package com.oracle.truffle.llvm.intrinsics.utimens;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.llvm.managed.inlineasm.InlineAsmCapability;
import com.oracle.truffle.llvm.parser.factories.PlatformCapabilityBase;
import com.oracle.truffle.llvm.runtime.LLVMSyscallEntry;

import java.util.ArrayList;

public abstract class PlatformCapabilityProvider<S extends Enum<S> & LLVMSyscallEntry> extends PlatformCapabilityBase<S> {

    protected PlatformCapabilityProvider(Class<S> enumType, boolean optional) {
        super(enumType, optional, new InlineAsmCapability());
    }

    public abstract void registerEntries(TruffleLanguage.Env env, ArrayList<? super LLVMSyscallErrors> errors);
}
