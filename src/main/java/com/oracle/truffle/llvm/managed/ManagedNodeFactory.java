/*
 * Node factory for managed mode: allocas, array and varargs allocations, memset, memmove, globals
 * blocks, compare-exchange, i64 arithmetic and element pointers get managed nodes, while
 * everything else goes to the parent factory. The nativeMode flag picks one of two layouts. When
 * it is false (boxGlobals true), each allocation also builds the parent's alloca and passes it
 * along with the managed malloc, and stack access and frame slots come from the parent. When it is
 * true, the parent parts are skipped, and the factory uses its own stack access and two object
 * frame slots. Sizes pass through ManagedForeignCheck.checkedSize, and an overflow becomes the
 * parent's overflow node instead of an exception.
 */
package com.oracle.truffle.llvm.managed;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.FrameSlotKind;
import com.oracle.truffle.llvm.enterprise.EnterpriseNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedAllocaNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedArrayAllocation;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedVarargsAreaAllocationNode;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.ManagedMemoryNodeFactory;
import com.oracle.truffle.llvm.managed.nodes.intrinsics.ManagedIntrinsicFactory;
import com.oracle.truffle.llvm.managed.nodes.memory.CompareExchange;
import com.oracle.truffle.llvm.managed.nodes.memory.ManagedMemMoveNode;
import com.oracle.truffle.llvm.managed.nodes.memory.ManagedMemSetNode;
import com.oracle.truffle.llvm.managed.nodes.memory.ManagedStackAccess;
import com.oracle.truffle.llvm.managed.nodes.memory.ManagedTypedElementPointerNode;
import com.oracle.truffle.llvm.managed.nodes.op.PointerArithmeticNode;
import com.oracle.truffle.llvm.managed.support.ManagedForeignCheck;
import com.oracle.truffle.llvm.parser.model.functions.FunctionDefinition;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.PlatformCapability;
import com.oracle.truffle.llvm.runtime.config.CommonLanguageOptions;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.memory.LLVMAllocateNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemMoveNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemSetNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemorySizedOpNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMStack;
import com.oracle.truffle.llvm.runtime.memory.VarargsAreaStackAllocationNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.intrinsics.llvm.va.LLVMVAListNodeGen;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;
import com.oracle.truffle.llvm.runtime.types.AggregateType;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.Type;
import com.oracle.truffle.llvm.runtime.types.VectorType;
import com.oracle.truffle.llvm.runtime.types.symbols.Symbol;

public final class ManagedNodeFactory extends EnterpriseNodeFactory {

    // globals are boxed unless this is set
    private final boolean nativeMode;

    public ManagedNodeFactory(LLVMLanguage language, DataLayout targetDataLayout, boolean nativeMode, CommonLanguageOptions options) {
        super(language, targetDataLayout, options);
        this.nativeMode = nativeMode;
    }

    @Override
    protected LLVMExpressionNode createAlloca(long size, int alignment) {
        // If the size overflows against the alignment, the node from Type.handleOverflowExpression
        // is returned instead, so node creation does not throw.
        long byteSize;
        try {
            byteSize = ManagedForeignCheck.checkedSize(size, alignment);
        } catch (Type.TypeOverflowException e) {
            // EXPLANATION: Cannot allocate bytes because a type is too large
            return Type.handleOverflowExpression(e);
        }
        // The parent's alloca is built from the checked byte size only when globals are boxed; in
        // native mode it is null and only the managed malloc of byteSize bytes remains.
        return ManagedAllocaNode.ConstantSize.create(
                        boxGlobals() ? super.createAlloca(byteSize, alignment) : null,
                        new ManagedMallocNode.ConstantSize(byteSize));
    }

    /**
     * Asks the active configuration's platform capability, so it needs the language to have an
     * active configuration while nodes are created.
     */
    boolean isVaListTypeForNative(Type type) {
        return language.getActiveConfiguration().getCapability(PlatformCapability.class).isVAListTypeInstanceForToNative(type);
    }

    @Override
    public LLVMExpressionNode createAlloca(Type type, int alignment) {
        // Managed va_list types are tested first, so they become LLVMVAListNodeGen nodes and never
        // reach the native va_list check.
        if (isManagedVAListType(type)) {
            return LLVMVAListNodeGen.create(type);
        } else if (isVaListTypeForNative(type)) {
            // A native va_list type gets the parent's alloca only when globals are boxed; in
            // native mode this returns null and no alloca node is created.
            return boxGlobals() ? super.createAlloca(type, alignment) : null;
        } else {
            try {
                // Other types go through the size-based overload above, after getByteSize, which
                // can overflow as well.
                return createAlloca(getByteSize(type), alignment);
            } catch (Type.TypeOverflowException e) {
                // EXPLANATION: Cannot allocate because type is too large
                return Type.handleOverflowExpression(e);
            }
        }
    }

    @Override
    public LLVMExpressionNode createAllocaArray(Type type, LLVMExpressionNode nrElements, int alignment) {
        try {
            // The parent array alloca is built with a null element count only to obtain its
            // frame-slot instruction; the managed node gets the real count and the element byte
            // size. The cast passes null through unchanged in native mode.
            LLVMExpressionNode globalFrameSlot = boxGlobals() ? super.createAllocaArray(type, null, alignment) : null;
            return ManagedAllocaNode.createArray(nrElements, getByteSize(type), alignment, (LLVMStack.LLVMAllocaInstruction) globalFrameSlot, ManagedArrayAllocation.create());
        } catch (Type.TypeOverflowException e) {
            // EXPLANATION: Cannot allocate because type is too large
            return Type.handleOverflowExpression(e);
        }
    }

    @Override
    public VarargsAreaStackAllocationNode createVarargsAreaStackAllocation() {
        // As with the allocas, the parent's varargs node is built only when globals are boxed and
        // is then wrapped by the managed varargs allocation.
        VarargsAreaStackAllocationNode globalFrameSlot = boxGlobals() ? super.createVarargsAreaStackAllocation() : null;
        return ManagedVarargsAreaAllocationNode.create(globalFrameSlot);
    }

    @Override
    public LLVMExpressionNode createBitcast(LLVMExpressionNode fromAddress, Type fromType, Type toType) {
        return super.createBitcast(fromAddress, fromType, toType);
    }

    @Override
    public LLVMExpressionNode createLLVMBuiltin(Symbol target, LLVMExpressionNode[] args, Type.TypeArrayBuilder argsTypes, int callerArgumentCount) {
        // The name is checked only outside native mode and only for defined functions; a match on
        // sulong_native_identity builds its node from args[1], and every other name falls through
        // to the parent.
        if (!nativeMode && target instanceof FunctionDefinition) {
            switch (((FunctionDefinition) target).getName()) {
                case "sulong_native_identity":
                    return ManagedIntrinsicFactory.createNativeIdentity(args[1]);
            }

        }
        return super.createLLVMBuiltin(target, args, argsTypes, callerArgumentCount);
    }

    public LLVMMemSetNode createMemSet() {
        return ManagedMemSetNode.create();
    }

    public LLVMMemMoveNode createMemMove() {
        return ManagedMemMoveNode.create(dataLayout);
    }

    public LLVMAllocateNode createAllocateGlobalsBlock(long size) {
        try {
            // Globals blocks are size-checked with a fixed alignment of 8; an overflow returns the
            // parent's overflow allocate node in place of a managed malloc.
            long byteSize = ManagedForeignCheck.checkedSize(size, 8L);
            return new ManagedMallocNode.ConstantSize(byteSize);
        } catch (Type.TypeOverflowException e) {
            return Type.handleOverflowAllocate(e);
        }
    }

    /**
     * Execute accepts every address and size and does nothing, so the protect step for globals
     * blocks has no effect here.
     */
    private static class NoOpProtectNode extends LLVMMemorySizedOpNode {
        @SuppressWarnings("unused")
        @Override
        public void execute(LLVMPointer addr, long size) {
            // ignored
        }
    }

    public LLVMMemorySizedOpNode createProtectGlobalsBlock() {
        return new NoOpProtectNode();
    }

    public LLVMMemorySizedOpNode createFreeGlobalsBlock() {
        // The cached node is placed in a node tree; getFreeGlobalsBlockUncached below returns the
        // uncached form for calls made outside one.
        return ManagedMemoryNodeFactory.ManagedFreeWithSizeNode.create();
    }

    public LLVMMemorySizedOpNode getFreeGlobalsBlockUncached() {
        return ManagedMemoryNodeFactory.ManagedFreeWithSizeNode.getUncached();
    }

    public LLVMExpressionNode createCompareExchangeInstruction(AggregateType returnType, Type cmpType, LLVMExpressionNode address, LLVMExpressionNode cmp, LLVMExpressionNode value) {
        try {
            // Builds scratch space for the result aggregate: the parent's alloca of returnType
            // when globals are boxed, then a managed malloc of its byte size, checked with
            // alignment 8.
            LLVMExpressionNode globalFrameSlot = boxGlobals() ? super.createAlloca(returnType, 8) : null;
            long byteSize = ManagedForeignCheck.checkedSize(getByteSize(returnType), 8L);
            LLVMExpressionNode stackPointer = ManagedAllocaNode.ConstantSize.create(
                            globalFrameSlot, new ManagedMallocNode.ConstantSize(byteSize));
            // Byte offset of element index 1 within returnType, handed to CompareExchange along
            // with the scratch pointer.
            long indexOffset = getIndexOffset(1L, returnType);
            return CompareExchange.create(stackPointer, indexOffset, address, cmp, value);
        } catch (Type.TypeOverflowException e) {
            return Type.handleOverflowExpression(e);
        }
    }

    @Override
    public LLVMArithmeticNode createScalarArithmeticOp(ArithmeticOperation operation, Type resultType, LLVMExpressionNode lhs, LLVMExpressionNode rhs) throws AssertionError {
        // Vector results must not reach here. Only results of primitive kind I64 get
        // PointerArithmeticNode; every other scalar type, such as I32 or a floating kind, uses the
        // parent implementation.
        assert !(resultType instanceof VectorType);
        if (resultType instanceof PrimitiveType && ((PrimitiveType) resultType).getPrimitiveKind() == PrimitiveType.PrimitiveKind.I64) {
            return PointerArithmeticNode.createArithmetic(operation, lhs, rhs);
        } else {
            return super.createScalarArithmeticOp(operation, resultType, lhs, rhs);
        }
    }

    public LLVMExpressionNode createTypedElementPointer(long currentOffset, Type valueType, LLVMExpressionNode valueNode, LLVMExpressionNode target) {
        return ManagedTypedElementPointerNode.create(currentOffset, valueType, valueNode, target);
    }

    public boolean boxGlobals() {
        // True exactly when nativeMode is false; factories from
        // ManagedConfiguration.createNodeFactory have nativeMode true, so for them this returns
        // false.
        return !nativeMode;
    }

    @Override
    public LLVMStack.LLVMStackAccess createStackAccess() {
        if (boxGlobals()) {
            return super.createStackAccess();
        } else {
            // Native mode uses its own stack access, which fits the two frame slots added in
            // addStackSlots below.
            return new ManagedStackAccess();
        }
    }

    @Override
    public void addStackSlots(FrameDescriptor.Builder frame) {
        if (boxGlobals()) {
            super.addStackSlots(frame);
        } else {
            // Native mode adds exactly two slots of kind Object, at indices 0 and 1; the asserts
            // fail if the builder already held a slot before this call.
            int objectsSlot = frame.addSlot(FrameSlotKind.Object, null, null);
            assert objectsSlot == 0;
            int primitivesSlot = frame.addSlot(FrameSlotKind.Object, null, null);
            assert primitivesSlot == 1;
        }
    }
}
