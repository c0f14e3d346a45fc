/*
 * Converts a value to the form named by a ForeignToLLVMType by calling one of
 * ManagedTypeCastNode's static doX helpers, chosen mainly by the target type and, for pointer
 * targets, also by the value. The int state_0_ records which cases have been used. execute tests
 * only those cases; when none applies, control drops to the interpreter, where
 * executeAndSpecialize picks a case, sets its bit and, for the six narrow or floating targets,
 * lazily inserts the shared toLong child. A final fallback takes whatever no other case accepts,
 * guarded by isAllowed. prepareForAOT presets every bit, and the uncached variant repeats the
 * selection without state.
 */
package com.oracle.truffle.llvm.managed.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GenerateAOT.Provider;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.llvm.runtime.interop.convert.ForeignToLLVM;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.ReentrantLock;

@GeneratedBy(ManagedTypeCastNode.class)
public final class ManagedTypeCastNodeGen extends ManagedTypeCastNode implements GenerateAOT.Provider {

    /**
     * Single shared instance returned by getUncached; it holds no state and no child.
     */
    private static final ManagedTypeCastNodeGen.ManagedTypeCastNodeUncached UNCACHED = new ManagedTypeCastNodeGen.ManagedTypeCastNodeUncached();

    /**
     * Bit 0 is the AOT marker. Bits 1 to 10 are doBoolean (I1), doByte (I8), doShort (I16), doInt
     * (I32), doFloat, doDouble, doLong (I64), doPointer, doLongAsPointer and doFallback. Because
     * the field is CompilationFinal and compiled code treats it as constant, each change is
     * preceded by invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * One child shared by the first six cases: it is created on first need and then reused, so a
     * node that has handled both I8 and I32 holds a single converter. Null means not yet created.
     */
    @Node.Child private ManagedToLongNode toLong;

    private ManagedTypeCastNodeGen() {
    }

    /**
     * Guard for the fallback: returns false when some case whose bit is still clear would accept
     * this value and type, so execute respecializes into that case instead of letting the fallback
     * take it. Active cases are tried earlier in execute, which returns before reaching the
     * fallback. Example: with only the fallback bit set (0b10000000000) and an I32 type, bit 4 is
     * clear and isI32 holds, so the result is false and executeAndSpecialize then activates doInt.
     */
    private boolean isAllowed(int state_0, Object value, ForeignToLLVM.ForeignToLLVMType type) {
        if ((state_0 & 0b10) == 0 /* is-inactive doBoolean(Object, ForeignToLLVMType, ManagedToLongNode) */) {
            if (type.isI1()) {
                return false;
            }
        }
        if ((state_0 & 0b100) == 0 /* is-inactive doByte(Object, ForeignToLLVMType, ManagedToLongNode) */) {
            if (type.isI8()) {
                return false;
            }
        }
        if ((state_0 & 0b1000) == 0 /* is-inactive doShort(Object, ForeignToLLVMType, ManagedToLongNode) */) {
            if (type.isI16()) {
                return false;
            }
        }
        if ((state_0 & 0b10000) == 0 /* is-inactive doInt(Object, ForeignToLLVMType, ManagedToLongNode) */) {
            if (type.isI32()) {
                return false;
            }
        }
        if ((state_0 & 0b100000) == 0 /* is-inactive doFloat(Object, ForeignToLLVMType, ManagedToLongNode) */) {
            if (type.isFloat()) {
                return false;
            }
        }
        if ((state_0 & 0b1000000) == 0 /* is-inactive doDouble(Object, ForeignToLLVMType, ManagedToLongNode) */) {
            if (type.isDouble()) {
                return false;
            }
        }
        if ((state_0 & 0b10000000) == 0 /* is-inactive doLong(Object, ForeignToLLVMType) */) {
            if (type.isI64()) {
                return false;
            }
        }
        // Mirrors doPointer's two guards: the value must be a pointer and the type a pointer type.
        if ((state_0 & 0b100000000) == 0 /* is-inactive doPointer(LLVMPointer, ForeignToLLVMType) */) {
            if (LLVMTypes.isPointer(value)) {
                if (type.isPointer()) {
                    return false;
                }
            }
        }
        // A Long with a pointer target belongs to doLongAsPointer; any other non-pointer value
        // with a pointer target may still go to the fallback.
        if ((state_0 & 0b1000000000) == 0 /* is-inactive doLongAsPointer(long, ForeignToLLVMType) */) {
            if (value instanceof Long) {
                if (type.isPointer()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Object execute(Object value, ForeignToLLVM.ForeignToLLVMType type) {
        // Read once, so every guard below tests the same snapshot.
        int state_0 = this.state_0_;
        // In the interpreter an AOT-preset node first clears its preset bits through
        // executeAndSpecialize; compiled code skips this test and runs with the full preset mask.
        if ((CompilerDirectives.inInterpreter())) {
            if ((state_0 & 0b1) != 0 /* is-active Uninitialized(Object,ForeignToLLVMType) */) {
                return executeAndSpecialize(value, type);
            }
        }
        if ((state_0 & 0b11111111110) != 0 /* is-set any specialization */) {
            // Bits 1 to 7 select only on the target type, so these tests never look at the value;
            // doLong is the one case in this group without the child.
            if ((state_0 & 0b11111110) != 0 /* is-set doBoolean(Object, ForeignToLLVMType, ManagedToLongNode) || doByte(Object, ForeignToLLVMType, ManagedToLongNode) || doShort(Object, ForeignToLLVMType, ManagedToLongNode) || doInt(Object, ForeignToLLVMType, ManagedToLongNode) || doFloat(Object, ForeignToLLVMType, ManagedToLongNode) || doDouble(Object, ForeignToLLVMType, ManagedToLongNode) || doLong(Object, ForeignToLLVMType) */) {
                if ((state_0 & 0b10) != 0 /* is-active doBoolean(Object, ForeignToLLVMType, ManagedToLongNode) */) {
                    ManagedToLongNode toLongNodeValue = this.toLong;
                    // A case runs only with an inserted child; if the field is still null, control
                    // falls through and ends in respecialization rather than passing null on.
                    if (toLongNodeValue != null) {
                        if (type.isI1()) {
                            return ManagedTypeCastNode.doBoolean(value, type, toLongNodeValue);
                        }
                    }
                }
                if ((state_0 & 0b100) != 0 /* is-active doByte(Object, ForeignToLLVMType, ManagedToLongNode) */) {
                    ManagedToLongNode toLongNodeValue = this.toLong;
                    if (toLongNodeValue != null) {
                        if (type.isI8()) {
                            return ManagedTypeCastNode.doByte(value, type, toLongNodeValue);
                        }
                    }
                }
                if ((state_0 & 0b1000) != 0 /* is-active doShort(Object, ForeignToLLVMType, ManagedToLongNode) */) {
                    ManagedToLongNode toLongNodeValue = this.toLong;
                    if (toLongNodeValue != null) {
                        if (type.isI16()) {
                            return ManagedTypeCastNode.doShort(value, type, toLongNodeValue);
                        }
                    }
                }
                if ((state_0 & 0b10000) != 0 /* is-active doInt(Object, ForeignToLLVMType, ManagedToLongNode) */) {
                    ManagedToLongNode toLongNodeValue = this.toLong;
                    if (toLongNodeValue != null) {
                        if (type.isI32()) {
                            return ManagedTypeCastNode.doInt(value, type, toLongNodeValue);
                        }
                    }
                }
                if ((state_0 & 0b100000) != 0 /* is-active doFloat(Object, ForeignToLLVMType, ManagedToLongNode) */) {
                    ManagedToLongNode toLongNodeValue = this.toLong;
                    if (toLongNodeValue != null) {
                        if (type.isFloat()) {
                            return ManagedTypeCastNode.doFloat(value, type, toLongNodeValue);
                        }
                    }
                }
                if ((state_0 & 0b1000000) != 0 /* is-active doDouble(Object, ForeignToLLVMType, ManagedToLongNode) */) {
                    ManagedToLongNode toLongNodeValue = this.toLong;
                    if (toLongNodeValue != null) {
                        if (type.isDouble()) {
                            return ManagedTypeCastNode.doDouble(value, type, toLongNodeValue);
                        }
                    }
                }
                // doLong takes no child, so the I64 test is its only guard.
                if ((state_0 & 0b10000000) != 0 /* is-active doLong(Object, ForeignToLLVMType) */) {
                    if (type.isI64()) {
                        return ManagedTypeCastNode.doLong(value, type);
                    }
                }
            }
            // The pointer cases sit outside the type-only group because they also test the value;
            // a pointer target whose value is neither a pointer nor a Long can only be handled by
            // the fallback.
            if ((state_0 & 0b100000000) != 0 /* is-active doPointer(LLVMPointer, ForeignToLLVMType) */) {
                if (LLVMTypes.isPointer(value)) {
                    LLVMPointer value1 = LLVMTypes.asPointer(value);
                    if (type.isPointer()) {
                        return ManagedTypeCastNode.doPointer(value1, type);
                    }
                }
            }
            if ((state_0 & 0b1000000000) != 0 /* is-active doLongAsPointer(long, ForeignToLLVMType) */) {
                if (value instanceof Long) {
                    long value1 = (long) value;
                    if (type.isPointer()) {
                        return ManagedTypeCastNode.doLongAsPointer(value1, type);
                    }
                }
            }
            // The fallback runs only if isAllowed finds no clear case that fits; otherwise control
            // drops to respecialization, which sets the bit of the case that does.
            if ((state_0 & 0b10000000000) != 0 /* is-active doFallback(Object, ForeignToLLVMType) */) {
                if (isAllowed(state_0, value, type)) {
                    return ManagedTypeCastNode.doFallback(value, type);
                }
            }
        }
        // Reached when no active case matched, e.g. an I16 target at a node whose state is 0b10
        // (I1 only); compiled code assumed the old state, so it is invalidated before the new bit
        // is added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(value, type);
    }

    private Object executeAndSpecialize(Object value, ForeignToLLVM.ForeignToLLVMType type) {
        int state_0 = this.state_0_;
        // AOT marker present: reset zeroes the state and drops toLong, and the state is reread, so
        // the node starts over from real inputs and rebuilds its child on demand.
        if ((state_0 & 0b1) != 0 /* is-active Uninitialized(Object,ForeignToLLVMType) */) {
            reset();
            state_0 = this.state_0_;
        }
        // Cases are tried in the same order as in the uncached variant; for I1 through I64 only
        // the target type is tested, so the value's kind never changes which of these runs.
        if (type.isI1()) {
            ManagedToLongNode toLongNodeValue = this.toLong;
            // The child is inserted at most once; every later narrow or floating case finds it set
            // and reuses it, whichever case created it.
            if (toLongNodeValue == null) {
                toLongNodeValue = insert(ManagedToLongNodeFactory.create());
                // Null is the field's 'not created' marker, so a factory returning null could not
                // be told apart from an empty field and is rejected.
                if ((toLongNodeValue) == null) {
                    throw new IllegalStateException("Specialization 'doBoolean(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                // The fence orders the child's construction before the field write, so another
                // thread that reads a non-null toLong sees a fully built node.
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue;
            }
            // Bits are added, never removed, so after I1 and then I32 the state is 0b10010 and
            // both cases stay active.
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active doBoolean(Object, ForeignToLLVMType, ManagedToLongNode) */;
            return ManagedTypeCastNode.doBoolean(value, type, toLongNodeValue);
        } else if (type.isI8()) {
            ManagedToLongNode toLongNodeValue1 = this.toLong;
            if (toLongNodeValue1 == null) {
                toLongNodeValue1 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue1) == null) {
                    throw new IllegalStateException("Specialization 'doByte(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue1;
            }
            this.state_0_ = state_0 = state_0 | 0b100 /* add-active doByte(Object, ForeignToLLVMType, ManagedToLongNode) */;
            return ManagedTypeCastNode.doByte(value, type, toLongNodeValue1);
        } else if (type.isI16()) {
            ManagedToLongNode toLongNodeValue2 = this.toLong;
            if (toLongNodeValue2 == null) {
                toLongNodeValue2 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue2) == null) {
                    throw new IllegalStateException("Specialization 'doShort(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue2;
            }
            this.state_0_ = state_0 = state_0 | 0b1000 /* add-active doShort(Object, ForeignToLLVMType, ManagedToLongNode) */;
            return ManagedTypeCastNode.doShort(value, type, toLongNodeValue2);
        } else if (type.isI32()) {
            ManagedToLongNode toLongNodeValue3 = this.toLong;
            if (toLongNodeValue3 == null) {
                toLongNodeValue3 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue3) == null) {
                    throw new IllegalStateException("Specialization 'doInt(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue3;
            }
            this.state_0_ = state_0 = state_0 | 0b10000 /* add-active doInt(Object, ForeignToLLVMType, ManagedToLongNode) */;
            return ManagedTypeCastNode.doInt(value, type, toLongNodeValue3);
        } else if (type.isFloat()) {
            ManagedToLongNode toLongNodeValue4 = this.toLong;
            if (toLongNodeValue4 == null) {
                toLongNodeValue4 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue4) == null) {
                    throw new IllegalStateException("Specialization 'doFloat(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue4;
            }
            this.state_0_ = state_0 = state_0 | 0b100000 /* add-active doFloat(Object, ForeignToLLVMType, ManagedToLongNode) */;
            return ManagedTypeCastNode.doFloat(value, type, toLongNodeValue4);
        } else if (type.isDouble()) {
            ManagedToLongNode toLongNodeValue5 = this.toLong;
            if (toLongNodeValue5 == null) {
                toLongNodeValue5 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue5) == null) {
                    throw new IllegalStateException("Specialization 'doDouble(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue5;
            }
            this.state_0_ = state_0 = state_0 | 0b1000000 /* add-active doDouble(Object, ForeignToLLVMType, ManagedToLongNode) */;
            return ManagedTypeCastNode.doDouble(value, type, toLongNodeValue5);
        } else if (type.isI64()) {
            // I64 needs no child; doLong gets only the value and the type.
            this.state_0_ = state_0 = state_0 | 0b10000000 /* add-active doLong(Object, ForeignToLLVMType) */;
            return ManagedTypeCastNode.doLong(value, type);
        } else if (LLVMTypes.isPointer(value)) {
            LLVMPointer value1 = LLVMTypes.asPointer(value);
            if (type.isPointer()) {
                this.state_0_ = state_0 = state_0 | 0b100000000 /* add-active doPointer(LLVMPointer, ForeignToLLVMType) */;
                return ManagedTypeCastNode.doPointer(value1, type);
            }
        }
        // Reached both from the pointer branch when the target is not a pointer type and when
        // nothing above matched; a Long with a pointer target becomes doLongAsPointer.
        if (value instanceof Long) {
            long value1 = (long) value;
            if (type.isPointer()) {
                this.state_0_ = state_0 = state_0 | 0b1000000000 /* add-active doLongAsPointer(long, ForeignToLLVMType) */;
                return ManagedTypeCastNode.doLongAsPointer(value1, type);
            }
        }
        {
            // Whatever reaches this point gets the fallback, so this node never throws for an
            // unmatched case; the bit is added beside the others, and execute then guards it with
            // isAllowed.
            this.state_0_ = state_0 = state_0 | 0b10000000000 /* add-active doFallback(Object, ForeignToLLVMType) */;
            return ManagedTypeCastNode.doFallback(value, type);
        }
    }

    @Override
    public NodeCost getCost() {
        // Same counting as before over bits 1 to 10: state 0b10000000010 (I1 plus fallback) leaves
        // 0b10000000000 after x & (x - 1), which is non-zero, so the node reports polymorphic.
        int state_0 = this.state_0_;
        if ((state_0 & 0b11111111110) == 0 /* is-not-set any specialization */) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (((state_0 & 0b11111111110) & ((state_0 & 0b11111111110) - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
        // A node that can belong to a tree may only be changed here while the tree lock is held.
        assert !this.isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
        int state_0 = this.state_0_;
        // Bit 0 already set means the node was prepared before, so a second call changes nothing.
        if (((state_0) & 0b1) != 0 /* is-active Uninitialized(Object,ForeignToLLVMType) */) {
            return;
        }
        {
            // Only the first block can insert the child; the five blocks after it find the field
            // set, so all six cases share one converter.
            ManagedToLongNode toLongNodeValue = this.toLong;
            if (toLongNodeValue == null) {
                toLongNodeValue = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue) == null) {
                    throw new IllegalStateException("Specialization 'doBoolean(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue;
            }
            // The child is asked to prepare as well, so its code is ready ahead of time together
            // with this node's.
            assert NodeUtil.assertRecursion(this.toLong, 1);
            ((Provider) toLongNodeValue).prepareForAOT(language, root);
            this.state_0_ = state_0 = state_0 | 0b10 /* add-active doBoolean(Object, ForeignToLLVMType, ManagedToLongNode) */;
        }
        {
            ManagedToLongNode toLongNodeValue1 = this.toLong;
            if (toLongNodeValue1 == null) {
                toLongNodeValue1 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue1) == null) {
                    throw new IllegalStateException("Specialization 'doByte(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue1;
            }
            assert NodeUtil.assertRecursion(this.toLong, 1);
            ((Provider) toLongNodeValue1).prepareForAOT(language, root);
            this.state_0_ = state_0 = state_0 | 0b100 /* add-active doByte(Object, ForeignToLLVMType, ManagedToLongNode) */;
        }
        {
            ManagedToLongNode toLongNodeValue2 = this.toLong;
            if (toLongNodeValue2 == null) {
                toLongNodeValue2 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue2) == null) {
                    throw new IllegalStateException("Specialization 'doShort(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue2;
            }
            assert NodeUtil.assertRecursion(this.toLong, 1);
            ((Provider) toLongNodeValue2).prepareForAOT(language, root);
            this.state_0_ = state_0 = state_0 | 0b1000 /* add-active doShort(Object, ForeignToLLVMType, ManagedToLongNode) */;
        }
        {
            ManagedToLongNode toLongNodeValue3 = this.toLong;
            if (toLongNodeValue3 == null) {
                toLongNodeValue3 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue3) == null) {
                    throw new IllegalStateException("Specialization 'doInt(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue3;
            }
            assert NodeUtil.assertRecursion(this.toLong, 1);
            ((Provider) toLongNodeValue3).prepareForAOT(language, root);
            this.state_0_ = state_0 = state_0 | 0b10000 /* add-active doInt(Object, ForeignToLLVMType, ManagedToLongNode) */;
        }
        {
            ManagedToLongNode toLongNodeValue4 = this.toLong;
            if (toLongNodeValue4 == null) {
                toLongNodeValue4 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue4) == null) {
                    throw new IllegalStateException("Specialization 'doFloat(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue4;
            }
            assert NodeUtil.assertRecursion(this.toLong, 1);
            ((Provider) toLongNodeValue4).prepareForAOT(language, root);
            this.state_0_ = state_0 = state_0 | 0b100000 /* add-active doFloat(Object, ForeignToLLVMType, ManagedToLongNode) */;
        }
        {
            ManagedToLongNode toLongNodeValue5 = this.toLong;
            if (toLongNodeValue5 == null) {
                toLongNodeValue5 = insert(ManagedToLongNodeFactory.create());
                if ((toLongNodeValue5) == null) {
                    throw new IllegalStateException("Specialization 'doDouble(Object, ForeignToLLVMType, ManagedToLongNode)' contains a shared cache with name 'toLong' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.toLong = toLongNodeValue5;
            }
            assert NodeUtil.assertRecursion(this.toLong, 1);
            ((Provider) toLongNodeValue5).prepareForAOT(language, root);
            this.state_0_ = state_0 = state_0 | 0b1000000 /* add-active doDouble(Object, ForeignToLLVMType, ManagedToLongNode) */;
        }
        // Cases without a child need no preparation, so only their bits are set.
        this.state_0_ = state_0 = state_0 | 0b10000000 /* add-active doLong(Object, ForeignToLLVMType) */;
        this.state_0_ = state_0 = state_0 | 0b100000000 /* add-active doPointer(LLVMPointer, ForeignToLLVMType) */;
        this.state_0_ = state_0 = state_0 | 0b1000000000 /* add-active doLongAsPointer(long, ForeignToLLVMType) */;
        this.state_0_ = state_0 = state_0 | 0b10000000000 /* add-active doFallback(Object, ForeignToLLVMType) */;
        // The final value is 0b11111111111: every case active, plus the marker that makes the
        // interpreter reset on first use.
        this.state_0_ = state_0 | 1 /* add-active Uninitialized(Object,ForeignToLLVMType) */;
    }

    /**
     * Acts only on an AOT-preset node: it clears every bit and drops the shared child, so the next
     * specialization inserts a fresh toLong.
     */
    private void reset() {
        if ((this.state_0_ & 0b1) == 0) {
            return;
        }
        this.state_0_ = 0;
        this.toLong = null;
        this.toLong = null;
        this.toLong = null;
        this.toLong = null;
        this.toLong = null;
        this.toLong = null;
    }

    /**
     * Each call returns a new node with state 0 and no child; the child appears on the first
     * narrow or floating target.
     */
    public static ManagedTypeCastNode create() {
        return new ManagedTypeCastNodeGen();
    }

    /**
     * Returns the one shared uncached instance rather than building a node.
     */
    public static ManagedTypeCastNode getUncached() {
        return ManagedTypeCastNodeGen.UNCACHED;
    }

    /**
     * Stateless variant that follows executeAndSpecialize's selection order on every call and
     * takes the uncached converter from ManagedToLongNodeFactory instead of holding a child.
     */
    @GeneratedBy(ManagedTypeCastNode.class)
    @DenyReplace
    private static final class ManagedTypeCastNodeUncached extends ManagedTypeCastNode {

        /**
         * The boundary keeps this whole selection chain from being inlined into compiled callers
         * of the shared uncached node.
         */
        @Override
        @CompilerDirectives.TruffleBoundary
        public Object execute(Object value, ForeignToLLVM.ForeignToLLVMType type) {
            if (type.isI1()) {
                return ManagedTypeCastNode.doBoolean(value, type, ManagedToLongNodeFactory.getUncached());
            } else if (type.isI8()) {
                return ManagedTypeCastNode.doByte(value, type, ManagedToLongNodeFactory.getUncached());
            } else if (type.isI16()) {
                return ManagedTypeCastNode.doShort(value, type, ManagedToLongNodeFactory.getUncached());
            } else if (type.isI32()) {
                return ManagedTypeCastNode.doInt(value, type, ManagedToLongNodeFactory.getUncached());
            } else if (type.isFloat()) {
                return ManagedTypeCastNode.doFloat(value, type, ManagedToLongNodeFactory.getUncached());
            } else if (type.isDouble()) {
                return ManagedTypeCastNode.doDouble(value, type, ManagedToLongNodeFactory.getUncached());
            } else if (type.isI64()) {
                return ManagedTypeCastNode.doLong(value, type);
            } else if (LLVMTypes.isPointer(value)) {
                LLVMPointer value1 = LLVMTypes.asPointer(value);
                if (type.isPointer()) {
                    return ManagedTypeCastNode.doPointer(value1, type);
                }
            }
            if (value instanceof Long) {
                long value1 = (long) value;
                if (type.isPointer()) {
                    return ManagedTypeCastNode.doLongAsPointer(value1, type);
                }
            }
            {
                // As in the cached node, unmatched input ends in the fallback rather than in an
                // exception.
                return ManagedTypeCastNode.doFallback(value, type);
            }
        }

        @Override
        public NodeCost getCost() {
            // Reported as megamorphic because it accepts every case on every call and never
            // narrows.
            return NodeCost.MEGAMORPHIC;
        }

        @Override
        public boolean isAdoptable() {
            // Not adoptable, so the shared instance is never inserted as a child and never gets a
            // parent.
            return false;
        }
    }
}
