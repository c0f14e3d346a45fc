// Stand-in for the host's node factory: the nodes the host asks a runtime mode to build.
package com.oracle.truffle.llvm.runtime;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.llvm.runtime.memory.LLVMAllocateNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemMoveNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemSetNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMMemorySizedOpNode;
import com.oracle.truffle.llvm.runtime.memory.LLVMStack;
import com.oracle.truffle.llvm.runtime.memory.VarargsAreaStackAllocationNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.op.LLVMArithmeticNode;
import com.oracle.truffle.llvm.runtime.types.AggregateType;
import com.oracle.truffle.llvm.runtime.types.Type;
import com.oracle.truffle.llvm.runtime.types.symbols.Symbol;

public interface NodeFactory {

    LLVMExpressionNode createAlloca(Type type, int alignment);

    LLVMExpressionNode createAllocaArray(Type elementType, LLVMExpressionNode numElements, int alignment);

    VarargsAreaStackAllocationNode createVarargsAreaStackAllocation();

    LLVMExpressionNode createBitcast(LLVMExpressionNode fromNode, Type fromType, Type targetType);

    // null when the symbol is no builtin of this factory
    LLVMExpressionNode createLLVMBuiltin(Symbol target, LLVMExpressionNode[] args, Type.TypeArrayBuilder argsTypes, int callerArgumentCount);

    LLVMArithmeticNode createScalarArithmeticOp(ArithmeticOperation operation, Type resultType, LLVMExpressionNode lhs, LLVMExpressionNode rhs);

    LLVMStack.LLVMStackAccess createStackAccess();

    void addStackSlots(FrameDescriptor.Builder builder);

    LLVMMemSetNode createMemSet();

    LLVMMemMoveNode createMemMove();

    LLVMAllocateNode createAllocateGlobalsBlock(long size);

    LLVMMemorySizedOpNode createProtectGlobalsBlock();

    LLVMMemorySizedOpNode createFreeGlobalsBlock();

    LLVMMemorySizedOpNode getFreeGlobalsBlockUncached();

    // cmpxchg: the result is a pointer to the {old value, success flag} aggregate
    LLVMExpressionNode createCompareExchangeInstruction(AggregateType returnType, Type cmpType, LLVMExpressionNode address, LLVMExpressionNode cmp, LLVMExpressionNode value);

    LLVMExpressionNode createTypedElementPointer(long currentOffset, Type valueType, LLVMExpressionNode valueNode, LLVMExpressionNode target);
}
