/*
 * Builds the allocation, cast, arithmetic and stack nodes that this runtime's node factories
 * share, using the language and data layout given at construction. Sizes and element offsets come
 * from the data layout. Allocas, alloca arrays and varargs areas all become managed allocation
 * nodes. When a size overflows, the factory returns the node that Type.handleOverflowExpression
 * gives instead of throwing. A bitcast to a primitive kind becomes a private node that
 * reinterprets bits at run time, and scalar arithmetic goes to the host's arithmetic node factory.
 */
package com.oracle.truffle.llvm.enterprise;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedAllocaNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedArrayAllocation;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedMallocNode;
import com.oracle.truffle.llvm.managed.nodes.alloc.ManagedVarargsAreaAllocationNode;
import com.oracle.truffle.llvm.managed.nodes.memory.ManagedStackAccess;
import com.oracle.truffle.llvm.runtime.ArithmeticOperation;
import com.oracle.truffle.llvm.runtime.LLVMLanguage;
import com.oracle.truffle.llvm.runtime.NodeFactory;
import com.oracle.truffle.llvm.runtime.config.CommonLanguageOptions;
import com.oracle.truffle.llvm.runtime.datalayout.DataLayout;
import com.oracle.truffle.llvm.runtime.memory.LLVMStack;
import com.oracle.truffle.llvm.runtime.memory.VarargsAreaStackAllocationNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNodeFactory;
import com.oracle.truffle.llvm.runtime.types.AggregateType;
import com.oracle.truffle.llvm.runtime.types.ArrayType;
import com.oracle.truffle.llvm.runtime.types.PrimitiveType;
import com.oracle.truffle.llvm.runtime.types.StructureType;
import com.oracle.truffle.llvm.runtime.types.Type;
import com.oracle.truffle.llvm.runtime.types.symbols.Symbol;

/**
 * Base of the node factories of this runtime: type sizes from the target's data layout, and the
 * base nodes a subclass falls back on. Allocations here are managed blocks too, as there is no
 * native stack to put them on, so the stack of a frame holds nothing.
 */
public abstract class EnterpriseNodeFactory implements NodeFactory {

    // x86-64: a va_list is [1 x %struct.__va_list_tag]
    private static final String VA_LIST_TAG = "struct.__va_list_tag";

    /**
     * Given once in the constructor; subclasses read both fields directly.
     */
    protected final LLVMLanguage language;
    protected final DataLayout dataLayout;

    /**
     * The options are accepted for the NodeFactory construction signature but are not read here.
     */
    protected EnterpriseNodeFactory(LLVMLanguage language, DataLayout dataLayout, @SuppressWarnings("unused") CommonLanguageOptions options) {
        this.language = language;
        this.dataLayout = dataLayout;
    }

    /**
     * Matches only a one-element array whose element is a structure named exactly VA_LIST_TAG. An
     * array of any other length, or any other element type, gives false.
     */
    protected boolean isManagedVAListType(Type type) {
        if (type instanceof ArrayType && ((ArrayType) type).getNumberOfElements() == 1) {
            Type element = ((ArrayType) type).getElementType(0);
            return element instanceof StructureType && VA_LIST_TAG.equals(((StructureType) element).getName());
        }
        return false;
    }

    /**
     * Throws TypeOverflowException when the size does not fit. Callers below catch it and turn it
     * into an overflow expression node.
     */
    protected long getByteSize(Type type) throws Type.TypeOverflowException {
        return dataLayout.getSize(type);
    }

    /**
     * The byte offset of element index of an aggregate.
     */
    protected long getIndexOffset(long index, AggregateType type) throws Type.TypeOverflowException {
        // For a struct this includes the layout's padding, so it can differ from the sum of the
        // earlier elements' sizes.
        return dataLayout.getOffsetOf(type, index);
    }

    /**
     * Each alloca becomes a fresh managed block of exactly size bytes, allocated when the node
     * runs.
     */
    private static LLVMExpressionNode alloca(long size) {
        return ManagedAllocaNode.ConstantSize.create(null, new ManagedMallocNode.ConstantSize(size));
    }

    /**
     * The alignment is ignored because a managed block is not placed at an address that alignment
     * could constrain.
     */
    protected LLVMExpressionNode createAlloca(long size, @SuppressWarnings("unused") int alignment) {
        return alloca(size);
    }

    @Override
    public LLVMExpressionNode createAlloca(Type type, int alignment) {
        try {
            return alloca(getByteSize(type));
        } catch (Type.TypeOverflowException e) {
            // Overflow does not throw out of the factory; the returned node reports the overflow
            // when it executes.
            return Type.handleOverflowExpression(e);
        }
    }

    @Override
    public LLVMExpressionNode createAllocaArray(Type type, LLVMExpressionNode nrElements, int alignment) {
        try {
            // Only the element size is fixed here; nrElements is evaluated at run time, and the
            // total size is worked out by the array allocation node.
            return ManagedAllocaNode.createArray(nrElements, getByteSize(type), alignment, null, ManagedArrayAllocation.create());
        } catch (Type.TypeOverflowException e) {
            return Type.handleOverflowExpression(e);
        }
    }

    @Override
    public VarargsAreaStackAllocationNode createVarargsAreaStackAllocation() {
        return ManagedVarargsAreaAllocationNode.create(null);
    }

    /**
     * Same bits, read as the target type: i32 and float, i64 and double swap their bits; any other
     * value (pointers) stays as it is.
     */
    @Override
    public LLVMExpressionNode createBitcast(LLVMExpressionNode fromAddress, Type fromType, Type toType) {
        // Only a primitive target needs a node. For any other target type the input node itself is
        // returned, so no node is added.
        if (toType instanceof PrimitiveType) {
            return new BitcastNode(fromAddress, ((PrimitiveType) toType).getPrimitiveKind());
        }
        return fromAddress;
    }

    // no builtins of its own
    @Override
    public LLVMExpressionNode createLLVMBuiltin(Symbol target, LLVMExpressionNode[] args, Type.TypeArrayBuilder argsTypes, int callerArgumentCount) {
        // Returning null tells the caller that this factory supplies no builtin for the symbol.
        return null;
    }

    @Override
    public LLVMArithmeticNode createScalarArithmeticOp(ArithmeticOperation operation, Type resultType, LLVMExpressionNode lhs, LLVMExpressionNode rhs) {
        // the host's arithmetic; ManagedNodeFactory takes i64 itself
        return LLVMArithmeticNodeFactory.create(operation, (PrimitiveType) resultType, lhs, rhs);
    }

    @Override
    public LLVMStack.LLVMStackAccess createStackAccess() {
        return new ManagedStackAccess();
    }

    @Override
    public void addStackSlots(FrameDescriptor.Builder frame) {
        // allocas are blocks of their own: no stack slots
    }

    /**
     * Reinterprets bits between the four primitive kinds listed in createBitcast. Any other pair
     * of value and target kind passes the value through unchanged.
     */
    private static final class BitcastNode extends LLVMExpressionNode {

        @Child private LLVMExpressionNode from;
        private final PrimitiveType.PrimitiveKind to;

        BitcastNode(LLVMExpressionNode from, PrimitiveType.PrimitiveKind to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public Object executeGeneric(VirtualFrame frame) {
            Object value = from.executeGeneric(frame);
            // Each branch tests both the target kind and the runtime box type. For example,
            // Integer 0x3F800000 with target FLOAT gives 1.0f.
            if (to == PrimitiveType.PrimitiveKind.FLOAT && value instanceof Integer) {
                return Float.intBitsToFloat((int) value);
            } else if (to == PrimitiveType.PrimitiveKind.DOUBLE && value instanceof Long) {
                return Double.longBitsToDouble((long) value);
            } else if (to == PrimitiveType.PrimitiveKind.I32 && value instanceof Float) {
                // The raw-bits conversions keep a NaN's exact payload, so converting int to float
                // and back returns the original bits.
                return Float.floatToRawIntBits((float) value);
            } else if (to == PrimitiveType.PrimitiveKind.I64 && value instanceof Double) {
                return Double.doubleToRawLongBits((double) value);
            }
            return value;
        }
    }
}
