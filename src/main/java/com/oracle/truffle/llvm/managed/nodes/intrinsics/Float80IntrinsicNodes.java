package com.oracle.truffle.llvm.managed.nodes.intrinsics;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GenerateAOT;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.llvm.runtime.floating.LLVM80BitFloat;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMExpressionNode;
import com.oracle.truffle.llvm.runtime.nodes.api.LLVMTypes;
import com.oracle.truffle.llvm.runtime.nodes.memory.store.LLVM80BitFloatStoreNode;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;
import java.util.concurrent.locks.ReentrantLock;

// In every node the state bit 0b1 marks an AOT-prepared node; the higher bits mark active specializations.
@GeneratedBy(Float80Intrinsics.class)
public final class Float80IntrinsicNodes {

    /**
     * Unary node with a single specialization: the operand must evaluate to an LLVM80BitFloat, and
     * the value is passed to the inherited compute. specializationState moves from 0 to
     * COMPUTE_FLAG on the first matching execution, or to COMPUTE_FLAG | AOT_PREPARED_FLAG (0b11)
     * through prepareForAOT. It returns to COMPUTE_FLAG on the first interpreted call after AOT
     * preparation.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic1.class)
    public static final class Float80UnaryNode1 extends Float80Intrinsics.Float80UnaryIntrinsic1 implements GenerateAOT.Provider {

        /**
         * While this bit is set, the interpreter does not trust the preset specialization and
         * re-specializes on the next call.
         */
        static final int AOT_PREPARED_FLAG = 0b1;
        /**
         * Set once compute has been selected; the fast path in executeGeneric tests this bit
         * before it casts the operand.
         */
        static final int COMPUTE_FLAG = 0b10;
        /**
         * Child expression that produces the operand; as a Node.Child it is adopted into this
         * node's AST.
         */
        @Node.Child private LLVMExpressionNode operand;
        /**
         * Compilation-final, so compiled code folds it to a constant; compiled code that relies on
         * it must be invalidated before the field changes.
         */
        @CompilerDirectives.CompilationFinal private int specializationState;

        /**
         * Private, so instances are created only through create.
         */
        private Float80UnaryNode1(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            // The state is read before the operand is evaluated, and this one snapshot is used for
            // every test below, so the branch decision rests on one consistent value.
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // inInterpreter is false in compiled code, so this test folds away there and
            // AOT-compiled code runs the preset fast path. In the interpreter, the first call
            // after prepareForAOT goes to specialize, which drops the preset state.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                // The cast is guarded by the instanceof test in the condition above.
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                // Reached with state 0 on the first call, or when the operand is not an
                // LLVM80BitFloat. Compiled code that assumed the old state is discarded before
                // specialize may change the state.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        /**
         * Chooses the specialization for the concrete operand, records it in specializationState
         * and returns compute's result. It runs only in the interpreter: either on the AOT branch,
         * which is guarded by inInterpreter, or after a transfer.
         */
        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            // An AOT-prepared state is cleared first, so the preset bits are replaced by the bits
            // that this operand actually selects.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                // Re-read because reset has just written 0; reusing the old snapshot would put the
                // AOT bit back. Example: 0b11 becomes 0 here and then 0b10 below.
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // The OR keeps any bits already present; for this node the result is always 0b10.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // Thrown for any value that is not an LLVM80BitFloat, null included, because
            // instanceof is false for null. The exception carries the operand child and the
            // offending value.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            // Reports UNINITIALIZED while no specialization is active and MONOMORPHIC once
            // COMPUTE_FLAG is set; the AOT-prepared state 0b11 also counts as MONOMORPHIC.
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            // The assertion checks only adoptable nodes and requires the calling thread to hold
            // the AST lock; with assertions disabled nothing is checked.
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            // Repeated calls do nothing once the AOT bit is present, so preparation is idempotent.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Enables the only specialization in advance, so compiled code has a fast path before
            // any operand has been seen.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            // A single field write publishes both bits, giving 0b11 on a fresh node.
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            // A state without the AOT bit was set by real executions and is kept.
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Clearing to 0 drops both the AOT bit and the preset specialization.
            specializationState = 0;
        }

        /**
         * Factory for the node. Its return type is the parent intrinsic class, so callers depend
         * only on that type.
         */
        public static Float80Intrinsics.Float80UnaryIntrinsic1 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode1(operand);
        }

    }

    /**
     * Single-operand node for Float80UnaryIntrinsic2, built like Float80UnaryNode1: one
     * COMPUTE_FLAG specialization that requires an LLVM80BitFloat operand and calls the inherited
     * compute.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic2.class)
    public static final class Float80UnaryNode2 extends Float80Intrinsics.Float80UnaryIntrinsic2 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode2(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            // Example from a fresh node: state 0 fails both branches, the call transfers, and
            // specialize leaves 0b10. The next call with an LLVM80BitFloat goes straight to
            // compute.
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            // Only a state that carries the AOT bit is reset; 0b10 from an earlier call stays as
            // it is.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // The operand's runtime value decides the outcome: an Integer or null here raises
            // UnsupportedSpecializationException.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets the single specialization, so compiled code contains the compute call from
            // the start.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic2 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode2(operand);
        }

    }

    /**
     * Same shape again, for Float80UnaryIntrinsic3; only the inherited compute differs.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic3.class)
    public static final class Float80UnaryNode3 extends Float80Intrinsics.Float80UnaryIntrinsic3 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        /**
         * Starts at 0, the uninitialized state, because int fields default to zero and the
         * constructor does not set it.
         */
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode3(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                // In compiled code, reaching this point means the operand's type changed or the
                // node was never specialized; invalidation forces recompilation with the new
                // state.
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // The state is written before compute runs, so the specialization stays recorded
                // even if compute throws.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            // The cost depends only on COMPUTE_FLAG, so 0b10 and 0b11 both report MONOMORPHIC.
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic3 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode3(operand);
        }

    }

    /**
     * Single-operand node for Float80UnaryIntrinsic4 with the same transitions: 0 to 0b10 by
     * execution, 0 to 0b11 by prepareForAOT, and 0b11 to 0b10 on the first interpreted call.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic4.class)
    public static final class Float80UnaryNode4 extends Float80Intrinsics.Float80UnaryIntrinsic4 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode4(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // The AOT test comes before the fast path, so an interpreted call on 0b11
            // re-specializes even though COMPUTE_FLAG is set.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                // After reset the snapshot is 0, so the OR below yields exactly COMPUTE_FLAG.
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            // For an adoptable node, preparation must run under the AST lock held by this thread.
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        /**
         * Returns the node typed as its intrinsic parent; the constructor stays private.
         */
        public static Float80Intrinsics.Float80UnaryIntrinsic4 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode4(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic5; like the other unary nodes, it evaluates its child once per
     * call and passes an LLVM80BitFloat to compute.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic5.class)
    public static final class Float80UnaryNode5 extends Float80Intrinsics.Float80UnaryIntrinsic5 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode5(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            // The child is evaluated on every path, including those that end in specialize, which
            // receives the value and does not run the child again.
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                // The result of the first matching call comes straight from compute, without a
                // second pass through executeGeneric.
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            // Returning early keeps a second preparation from rewriting a state that is already
            // prepared.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Only the specialization state needs clearing, because this node holds no cached
            // children.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic5 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode5(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic6, with the same control flow as the other unary nodes.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic6.class)
    public static final class Float80UnaryNode6 extends Float80Intrinsics.Float80UnaryIntrinsic6 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode6(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // In compiled code only the fast-path test remains, because inInterpreter folds to
            // false.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                // In the interpreter transferToInterpreterAndInvalidate has no effect, so on the
                // first interpreted call only specialize changes anything.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                // The fast path takes this specialization on later calls, because COMPUTE_FLAG is
                // now set.
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Returns to the uninitialized value 0; specialize then writes the bit that matches
            // the operand.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic6 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode6(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic7, with one operand and one specialization.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic7.class)
    public static final class Float80UnaryNode7 extends Float80Intrinsics.Float80UnaryIntrinsic7 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode7(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // Example: after prepareForAOT the state is 0b11, so this test is true in the
            // interpreter; specialize resets the state to 0 and then stores 0b10.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // No other specialization exists, so any value that is not an LLVM80BitFloat fails at
            // once.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // The bits are combined in a local, and only the final assignment writes the field.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        /**
         * Factory; the private constructor leaves this as the only way to build the node.
         */
        public static Float80Intrinsics.Float80UnaryIntrinsic7 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode7(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic8; Float80UnaryNode1 shows the full state transitions.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic8.class)
    public static final class Float80UnaryNode8 extends Float80Intrinsics.Float80UnaryIntrinsic8 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode8(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // Reading the state into fastPathState_ once keeps every test in this method on one
            // snapshot, even if specialize later changes the field.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            // Dropping the AOT state first means the recorded bits come from a real operand rather
            // than from the preset.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                // UNINITIALIZED until an execution or prepareForAOT has set COMPUTE_FLAG.
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        /**
         * Factory returning the node as Float80UnaryIntrinsic8.
         */
        public static Float80Intrinsics.Float80UnaryIntrinsic8 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode8(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic9: one LLVM80BitFloat operand, passed to compute.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic9.class)
    public static final class Float80UnaryNode9 extends Float80Intrinsics.Float80UnaryIntrinsic9 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode9(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                // Fast-path result for state 0b10, or for 0b11 in compiled code, when the operand
                // is a float.
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // The exception lists this node's operand child together with the value it produced.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // On a fresh node this yields 0 | 0b10 | 0b1 = 0b11 once the AOT bit below is added.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Resets to 0 only when the AOT bit was present; otherwise the early return above
            // keeps the state.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic9 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode9(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic10; its operand must be an LLVM80BitFloat on every call.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic10.class)
    public static final class Float80UnaryNode10 extends Float80Intrinsics.Float80UnaryIntrinsic10 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode10(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                // Fallback for state 0 and for any non-float operand; compiled code is invalidated
                // in both cases.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // The OR with the freshly read state leaves 0b10 whether the node was fresh or
                // AOT-prepared.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Called only from specialize, before new bits are recorded; executeGeneric never
            // calls it directly.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic10 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode10(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic11, following the single-specialization pattern of the other
     * unary nodes.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic11.class)
    public static final class Float80UnaryNode11 extends Float80Intrinsics.Float80UnaryIntrinsic11 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode11(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // The AOT bit sends an interpreted call to specialize, which clears the bit on that
            // first call, so later interpreted calls use the fast path.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets for ahead-of-time compilation: the bit matches what one real execution would
            // set, and the AOT bit is added next to it.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        /**
         * Factory returning the node as Float80UnaryIntrinsic11.
         */
        public static Float80Intrinsics.Float80UnaryIntrinsic11 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode11(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic12, delegating to its inherited compute.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic12.class)
    public static final class Float80UnaryNode12 extends Float80Intrinsics.Float80UnaryIntrinsic12 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode12(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // Raised when the operand is not an LLVM80BitFloat, after any AOT state has already
            // been cleared.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                // State 0 reports UNINITIALIZED.
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Clears the AOT-prepared state so specialize can record the bit set by this call.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic12 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode12(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic13, with the same one-operand, one-bit scheme.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic13.class)
    public static final class Float80UnaryNode13 extends Float80Intrinsics.Float80UnaryIntrinsic13 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode13(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            // The operand is evaluated generically, because its type is tested afterwards rather
            // than requested through a typed execute method.
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                // Only a reset node gets a fresh snapshot; otherwise the snapshot read above is
                // still current.
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Sets the only specialization ahead of time, before the AOT bit is added.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Writes 0; specialize then ORs in COMPUTE_FLAG, leaving 0b10.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic13 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode13(operand);
        }

    }

    /**
     * Node whose first operand is an LLVM80BitFloat and whose second is an int, both passed to
     * computeWithInt. The second child is read through executeI32, so an int result stays unboxed
     * on the fast path.
     */
    @GeneratedBy(Float80Intrinsics.Float80IntOperandIntrinsic.class)
    public static final class Float80IntOperandNode extends Float80Intrinsics.Float80IntOperandIntrinsic implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        /**
         * Sole specialization bit, set once an LLVM80BitFloat together with an Integer has been
         * seen.
         */
        static final int COMPUTE_WITH_INT_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        /**
         * Child for the int operand, read through executeI32 rather than executeGeneric.
         */
        @Node.Child private LLVMExpressionNode secondOperand_;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80IntOperandNode(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            this.operand = operand;
            this.secondOperand_ = secondOperand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            int secondOperandValue_;
            try {
                // If the child cannot produce an int, it throws UnexpectedResultException, which
                // carries the actual value.
                secondOperandValue_ = this.secondOperand_.executeI32(frameValue);
            } catch (UnexpectedResultException ex) {
                // The first operand has already been evaluated, so both values go to specialize
                // without re-running either child; specialize decides on the boxed result, and
                // anything other than an Integer ends in UnsupportedSpecializationException.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_, ex.getResult());
            }
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_, secondOperandValue_);
            } else if ((fastPathState_ & COMPUTE_WITH_INT_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return computeWithInt(operandValue_1_, secondOperandValue_);
            } else {
                // Taken on state 0, or when the first operand is not an LLVM80BitFloat.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_, secondOperandValue_);
            }
        }

        /**
         * Takes the second operand as Object: an int from the normal path arrives boxed as an
         * Integer, while a value from UnexpectedResultException arrives as it is.
         */
        private LLVM80BitFloat specialize(Object operandValue, Object secondOperandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // Nested test: a float first operand with a non-Integer second operand also falls
                // through to the exception.
                if (secondOperandValue instanceof Integer) {
                    int secondOperandValue_ = (int) secondOperandValue;
                    specializationState = fastPathState_ | COMPUTE_WITH_INT_FLAG;
                    return computeWithInt(operandValue_, secondOperandValue_);
                }
            }
            // Reports both children and both values, so the failing combination is visible.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand, this.secondOperand_}, operandValue, secondOperandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_WITH_INT_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets computeWithInt; together with the AOT bit, a fresh node ends at 0b11.
            fastPathState_ |= COMPUTE_WITH_INT_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Back to 0; the int specialization is then set again only if the current values
            // match.
            specializationState = 0;
        }

        /**
         * Factory taking the float child first and the int child second.
         */
        public static Float80Intrinsics.Float80IntOperandIntrinsic create(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            return new Float80IntOperandNode(operand, secondOperand);
        }

    }

    /**
     * Node taking an LLVM80BitFloat and a pointer; computeWithStore also receives a cached
     * LLVM80BitFloatStoreNode. The store node lives in a StoreNodeCache child that specialize or
     * prepareForAOT creates and reset drops, and the fast path needs both COMPUTE_WITH_STORE_FLAG
     * and a non-null cache.
     */
    @GeneratedBy(Float80Intrinsics.Float80PointerOperandIntrinsic.class)
    public static final class Float80PointerOperandNode extends Float80Intrinsics.Float80PointerOperandIntrinsic implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_WITH_STORE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @Node.Child private LLVMExpressionNode secondOperand_;
        @CompilerDirectives.CompilationFinal private int specializationState;
        /**
         * Holds the store node; it is null until the first specialization or AOT preparation, and
         * null again after reset.
         */
        @Node.Child private StoreNodeCache storeNodeCache;

        private Float80PointerOperandNode(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            this.operand = operand;
            this.secondOperand_ = secondOperand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // The pointer operand is read generically; the type test and conversion are left to
            // LLVMTypes.isPointer and asPointer.
            Object secondOperandValue_ = this.secondOperand_.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_, secondOperandValue_);
            } else if ((fastPathState_ & COMPUTE_WITH_STORE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat && LLVMTypes.isPointer(secondOperandValue_)) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                LLVMPointer secondOperandValue_1_ = LLVMTypes.asPointer(secondOperandValue_);
                // Read once into a local, so the null test and the use below see the same cache
                // even if the field is replaced meanwhile.
                StoreNodeCache cachedData = this.storeNodeCache;
                // A set flag with a null cache is not trusted, and the call then falls through to
                // specialize.
                if (cachedData != null) {
                    return computeWithStore(operandValue_1_, secondOperandValue_1_, cachedData.store_);
                }
            }
            // Shared fallback for state 0, wrong operand types and a missing cache.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return this.specialize(operandValue_, secondOperandValue_);
        }

        private LLVM80BitFloat specialize(Object operandValue, Object secondOperandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                if (LLVMTypes.isPointer(secondOperandValue)) {
                    LLVMPointer secondOperandValue_ = LLVMTypes.asPointer(secondOperandValue);
                    // insert adopts the new cache as a child of this node before the cache is
                    // published in the field.
                    StoreNodeCache newCache = this.insert(new StoreNodeCache());
                    // The store node is adopted by the cache, so it sits one level below this node
                    // in the AST.
                    LLVM80BitFloatStoreNode newStore = newCache.insert(LLVM80BitFloatStoreNode.create());
                    newCache.store_ = newStore;
                    // Orders the write of store_ before the write that publishes the cache, so a
                    // thread that reads a non-null storeNodeCache also sees store_ set.
                    VarHandle.storeStoreFence();
                    this.storeNodeCache = newCache;
                    // The flag is written only after the cache is in place.
                    specializationState = fastPathState_ | COMPUTE_WITH_STORE_FLAG;
                    // The newly created store node serves this first call directly.
                    return computeWithStore(operandValue_, secondOperandValue_, newStore);
                }
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand, this.secondOperand_}, operandValue, secondOperandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_WITH_STORE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Same cache construction as in specialize, done before any execution.
            StoreNodeCache newCache = this.insert(new StoreNodeCache());
            LLVM80BitFloatStoreNode newStore = newCache.insert(LLVM80BitFloatStoreNode.create());
            newCache.store_ = newStore;
            VarHandle.storeStoreFence();
            this.storeNodeCache = newCache;
            // Checks that preparing the store node does not recurse back further than one level.
            assert NodeUtil.assertRecursion(newStore, 1);
            // The store node is prepared for AOT as well, so the path beneath computeWithStore is
            // also preset.
            newStore.prepareForAOT(language, root);
            fastPathState_ |= COMPUTE_WITH_STORE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
            // Also drops the cache, so specialize, which runs next, installs a new one.
            this.storeNodeCache = null;
        }

        public static Float80Intrinsics.Float80PointerOperandIntrinsic create(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            return new Float80PointerOperandNode(operand, secondOperand);
        }

        /**
         * Holder node for the cached store node. DenyReplace keeps it from being replaced in the
         * AST, and it implements the DSL marker interface for specialization data.
         */
        @GeneratedBy(Float80Intrinsics.Float80PointerOperandIntrinsic.class)
        @DenyReplace
        private static final class StoreNodeCache extends Node implements DSLSupport.SpecializationDataNode {

            /**
             * Written once, before the holder is published; the fence in specialize orders the two
             * writes.
             */
            @Node.Child LLVM80BitFloatStoreNode store_;

            StoreNodeCache() {
            }

            /**
             * Reports NONE, so the holder adds no cost of its own.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }

        }

    }

    /**
     * Node requiring two LLVM80BitFloat operands, which are passed to computePair; it has one
     * specialization bit.
     */
    @GeneratedBy(Float80Intrinsics.Float80PairIntrinsic1.class)
    public static final class Float80PairNode1 extends Float80Intrinsics.Float80PairIntrinsic1 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_PAIR_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @Node.Child private LLVMExpressionNode secondOperand_;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80PairNode1(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            this.operand = operand;
            this.secondOperand_ = secondOperand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // Both children are evaluated before any state test, so each runs exactly once per
            // call, whatever path follows.
            Object secondOperandValue_ = this.secondOperand_.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_, secondOperandValue_);
            } else if ((fastPathState_ & COMPUTE_PAIR_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                // The second type test is nested under the first; if either fails, control leaves
                // the branch and reaches the shared fallback below.
                if (secondOperandValue_ instanceof LLVM80BitFloat) {
                    LLVM80BitFloat secondOperandValue_1_ = (LLVM80BitFloat) secondOperandValue_;
                    return computePair(operandValue_1_, secondOperandValue_1_);
                }
            }
            // Taken for state 0 or any mismatched pair; for example, a float with an Integer
            // reaches specialize and then the exception.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return this.specialize(operandValue_, secondOperandValue_);
        }

        private LLVM80BitFloat specialize(Object operandValue, Object secondOperandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                if (secondOperandValue instanceof LLVM80BitFloat) {
                    LLVM80BitFloat secondOperandValue_ = (LLVM80BitFloat) secondOperandValue;
                    specializationState = fastPathState_ | COMPUTE_PAIR_FLAG;
                    return computePair(operandValue_, secondOperandValue_);
                }
            }
            // Either operand not being an LLVM80BitFloat ends here, with both children and values
            // reported.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand, this.secondOperand_}, operandValue, secondOperandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_PAIR_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets computePair, making a fresh node 0b11.
            fastPathState_ |= COMPUTE_PAIR_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Returns to 0; specialize then sets COMPUTE_PAIR_FLAG if both values are floats.
            specializationState = 0;
        }

        /**
         * Factory taking the two operand children in evaluation order.
         */
        public static Float80Intrinsics.Float80PairIntrinsic1 create(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            return new Float80PairNode1(operand, secondOperand);
        }

    }

    /**
     * Node whose second operand may be an int (computeWithInt) or an LLVM80BitFloat (computePair);
     * both specializations can be active at once. executeGeneric picks a reader for the second
     * operand from the state: executeIntSecondOperand while only the int bit is set,
     * executeGenericSecondOperand otherwise.
     */
    @GeneratedBy(Float80Intrinsics.Float80MixedOperandIntrinsic.class)
    public static final class Float80MixedOperandNode extends Float80Intrinsics.Float80MixedOperandIntrinsic implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_WITH_INT_FLAG = 0b10;
        /**
         * A bit separate from COMPUTE_WITH_INT_FLAG, so both can be set at once; 0b110 is the mask
         * of both.
         */
        static final int COMPUTE_PAIR_FLAG = 0b100;
        @Node.Child private LLVMExpressionNode operand;
        @Node.Child private LLVMExpressionNode secondOperand_;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80MixedOperandNode(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            this.operand = operand;
            this.secondOperand_ = secondOperand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            // The first operand is evaluated here; the helpers receive its value and evaluate only
            // the second.
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // Only the int specialization is active: read the second operand as an int.
            if ((fastPathState_ & COMPUTE_PAIR_FLAG) == 0 && (fastPathState_ & 0b110) != 0) {
                // Example: state 0b010 routes here, while 0, 0b100, 0b110 and 0b111 do not.
                return executeIntSecondOperand(frameValue, fastPathState_, operandValue_);
            }
            // Also used for the uninitialized state 0, so the first call reads the second operand
            // generically.
            return executeGenericSecondOperand(frameValue, fastPathState_, operandValue_);
        }

        private Object executeIntSecondOperand(VirtualFrame frameValue, int fastPathState_, Object operandValue_) {
            // Works on the snapshot taken in executeGeneric instead of re-reading the field.
            int localFastPathState_ = fastPathState_;
            int secondOperandValue_;
            try {
                // executeI32 reads the second operand unboxed. Any other result arrives inside
                // UnexpectedResultException. specialize may then add the pair flag, and from then
                // on executeGeneric routes to executeGenericSecondOperand.
                secondOperandValue_ = this.secondOperand_.executeI32(frameValue);
            } catch (UnexpectedResultException ex) {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_, ex.getResult());
            }
            if (CompilerDirectives.inInterpreter() && (localFastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_, secondOperandValue_);
            } else {
                // Holds because executeGeneric sends a state here only when the int bit is set and
                // the pair bit is clear.
                assert (localFastPathState_ & COMPUTE_WITH_INT_FLAG) != 0;
                // Only the first operand is tested, because the second is already an int.
                if (operandValue_ instanceof LLVM80BitFloat) {
                    LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                    return computeWithInt(operandValue_1_, secondOperandValue_);
                }
            }
            // A non-float first operand lands here; specialize then throws.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return this.specialize(operandValue_, secondOperandValue_);
        }

        private Object executeGenericSecondOperand(VirtualFrame frameValue, int fastPathState_, Object operandValue_) {
            int localFastPathState_ = fastPathState_;
            // Any type is accepted here, so a state with the pair bit can handle either kind of
            // second operand.
            Object secondOperandValue_ = this.secondOperand_.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (localFastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_, secondOperandValue_);
            } else if ((localFastPathState_ & 0b110) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                // The Integer branch is tried first, and the cast unboxes the Integer.
                if ((localFastPathState_ & COMPUTE_WITH_INT_FLAG) != 0 && secondOperandValue_ instanceof Integer) {
                    int secondOperandValue_1_ = (int) secondOperandValue_;
                    return computeWithInt(operandValue_1_, secondOperandValue_1_);
                } else if ((localFastPathState_ & COMPUTE_PAIR_FLAG) != 0 && secondOperandValue_ instanceof LLVM80BitFloat) {
                    LLVM80BitFloat secondOperandValue_1_ = (LLVM80BitFloat) secondOperandValue_;
                    return computePair(operandValue_1_, secondOperandValue_1_);
                }
            }
            // Reached when the second operand's type has no bit yet, for example an Integer while
            // only 0b100 is set; specialize then adds 0b010.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return this.specialize(operandValue_, secondOperandValue_);
        }

        private LLVM80BitFloat specialize(Object operandValue, Object secondOperandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // Each branch ORs its own bit into the state, so an int call followed by a float
                // call leaves 0b110, and both fast paths stay enabled.
                if (secondOperandValue instanceof Integer) {
                    int secondOperandValue_ = (int) secondOperandValue;
                    specializationState = fastPathState_ | COMPUTE_WITH_INT_FLAG;
                    return computeWithInt(operandValue_, secondOperandValue_);
                } else if (secondOperandValue instanceof LLVM80BitFloat) {
                    LLVM80BitFloat secondOperandValue_ = (LLVM80BitFloat) secondOperandValue;
                    specializationState = fastPathState_ | COMPUTE_PAIR_FLAG;
                    return computePair(operandValue_, secondOperandValue_);
                }
            }
            // Ends here when the first operand is not a float, or when a float first operand comes
            // with a second operand that is neither Integer nor LLVM80BitFloat.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand, this.secondOperand_}, operandValue, secondOperandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            // No bit of the mask 0b110 set means no specialization yet.
            if ((state_0 & 0b110) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // x & (x - 1) clears the lowest set bit, so the result is 0 exactly when one
                // specialization is active: 0b010 gives 2 & 1 = 0 (MONOMORPHIC), and 0b110 gives 6
                // & 5 = 4 (POLYMORPHIC).
                if ((state_0 & 0b110 & ((state_0 & 0b110) - 1)) == 0) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Both specializations are enabled, so an AOT-prepared node reports POLYMORPHIC. Its
            // compiled code always goes through executeGenericSecondOperand.
            fastPathState_ |= COMPUTE_WITH_INT_FLAG;
            fastPathState_ |= COMPUTE_PAIR_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            // A fresh node becomes 0b111.
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // specialize follows this by setting exactly one bit from the actual second operand;
            // for example, 0b111 becomes 0b010 for an Integer.
            specializationState = 0;
        }

        /**
         * Factory taking the float child first and the int-or-float child second.
         */
        public static Float80Intrinsics.Float80MixedOperandIntrinsic create(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            return new Float80MixedOperandNode(operand, secondOperand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic14: the same single-operand node returning compute's result.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic14.class)
    public static final class Float80UnaryNode14 extends Float80Intrinsics.Float80UnaryIntrinsic14 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode14(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                // Reached without any state change once the node is specialized.
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // Records COMPUTE_FLAG before compute runs.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Enables compute ahead of time, before the AOT bit is added.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic14 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode14(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic15, with one operand and one specialization bit.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic15.class)
    public static final class Float80UnaryNode15 extends Float80Intrinsics.Float80UnaryIntrinsic15 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode15(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                // Invalidates compiled code before specialize may rewrite the compilation-final
                // state.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // Thrown for any operand value that is not an LLVM80BitFloat.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Writes 0; the caller then records the bit for the current operand.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic15 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode15(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic16, following the same scheme as Float80UnaryNode1.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic16.class)
    public static final class Float80UnaryNode16 extends Float80Intrinsics.Float80UnaryIntrinsic16 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode16(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // Interpreted calls on an AOT-prepared state re-specialize once; compiled code skips
            // this test.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // Leaves 0b10 regardless of whether the node was fresh or reset.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            // Already-prepared nodes are left untouched.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic16 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode16(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic17; one LLVM80BitFloat operand, one specialization.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic17.class)
    public static final class Float80UnaryNode17 extends Float80Intrinsics.Float80UnaryIntrinsic17 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode17(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            // Replaces the preset AOT state with the state set by this call.
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            // COMPUTE_FLAG alone decides the reported cost.
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic17 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode17(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic18, with the same state transitions as the other unary nodes.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic18.class)
    public static final class Float80UnaryNode18 extends Float80Intrinsics.Float80UnaryIntrinsic18 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode18(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                // State 0 and non-float operands both land here.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // Null also fails the instanceof test and ends here.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets the only specialization, before the AOT bit is added.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic18 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode18(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic19, delegating to the inherited compute.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic19.class)
    public static final class Float80UnaryNode19 extends Float80Intrinsics.Float80UnaryIntrinsic19 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode19(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // After prepareForAOT (0b11), this routes an interpreted call to specialize;
            // afterwards the state is 0b10 and the test is false.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // The OR with the reset snapshot 0, or with an earlier 0b10, yields 0b10.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Clears both bits; specialize then sets COMPUTE_FLAG again for a float operand.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic19 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode19(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic20, with one operand and one specialization.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic20.class)
    public static final class Float80UnaryNode20 extends Float80Intrinsics.Float80UnaryIntrinsic20 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode20(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                // Returns compute's result directly on the specialized path.
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            // Lists the operand child with its value.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // A fresh node ends at 0b11 after this method.
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic20 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode20(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic21 with the same single-specialization state machine.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic21.class)
    public static final class Float80UnaryNode21 extends Float80Intrinsics.Float80UnaryIntrinsic21 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode21(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                // Discards compiled code that assumed the current state before specialize runs.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // From here on, the fast path in executeGeneric handles float operands.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Back to the uninitialized value before re-specializing.
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic21 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode21(operand);
        }

    }

    /**
     * Node for Float80UnaryIntrinsic22: one LLVM80BitFloat operand, passed to compute.
     */
    @GeneratedBy(Float80Intrinsics.Float80UnaryIntrinsic22.class)
    public static final class Float80UnaryNode22 extends Float80Intrinsics.Float80UnaryIntrinsic22 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80UnaryNode22(LLVMExpressionNode operand) {
            this.operand = operand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // This AOT test is decided only in the interpreter; compiled code always goes to the
            // fast-path test.
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_);
            } else if ((fastPathState_ & COMPUTE_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                return compute(operandValue_1_);
            } else {
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return this.specialize(operandValue_);
            }
        }

        private LLVM80BitFloat specialize(Object operandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                // The state is written before compute is called.
                specializationState = fastPathState_ | COMPUTE_FLAG;
                return compute(operandValue_);
            }
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand}, operandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            fastPathState_ |= COMPUTE_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            // Publishes 0b11 with one write.
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80UnaryIntrinsic22 create(LLVMExpressionNode operand) {
            return new Float80UnaryNode22(operand);
        }

    }

    /**
     * Pair node for Float80PairIntrinsic2: both operands must be LLVM80BitFloat values, which go
     * to computePair; the state logic matches Float80PairNode1.
     */
    @GeneratedBy(Float80Intrinsics.Float80PairIntrinsic2.class)
    public static final class Float80PairNode2 extends Float80Intrinsics.Float80PairIntrinsic2 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        static final int COMPUTE_PAIR_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode operand;
        @Node.Child private LLVMExpressionNode secondOperand_;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80PairNode2(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            this.operand = operand;
            this.secondOperand_ = secondOperand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object operandValue_ = this.operand.executeGeneric(frameValue);
            // Both children run before the state is examined.
            Object secondOperandValue_ = this.secondOperand_.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(operandValue_, secondOperandValue_);
            } else if ((fastPathState_ & COMPUTE_PAIR_FLAG) != 0 && operandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_1_ = (LLVM80BitFloat) operandValue_;
                if (secondOperandValue_ instanceof LLVM80BitFloat) {
                    LLVM80BitFloat secondOperandValue_1_ = (LLVM80BitFloat) secondOperandValue_;
                    return computePair(operandValue_1_, secondOperandValue_1_);
                }
            }
            // Invalidating fallback for state 0 or a float paired with a non-float.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return this.specialize(operandValue_, secondOperandValue_);
        }

        private LLVM80BitFloat specialize(Object operandValue, Object secondOperandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (operandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat operandValue_ = (LLVM80BitFloat) operandValue;
                if (secondOperandValue instanceof LLVM80BitFloat) {
                    LLVM80BitFloat secondOperandValue_ = (LLVM80BitFloat) secondOperandValue;
                    specializationState = fastPathState_ | COMPUTE_PAIR_FLAG;
                    return computePair(operandValue_, secondOperandValue_);
                }
            }
            // A non-float in either position ends here.
            throw new UnsupportedSpecializationException(this, new Node[] {this.operand, this.secondOperand_}, operandValue, secondOperandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & COMPUTE_PAIR_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets computePair, giving 0b11 on a fresh node.
            fastPathState_ |= COMPUTE_PAIR_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            specializationState = 0;
        }

        public static Float80Intrinsics.Float80PairIntrinsic2 create(LLVMExpressionNode operand, LLVMExpressionNode secondOperand) {
            return new Float80PairNode2(operand, secondOperand);
        }

    }

    /**
     * Pair node for Float80PairIntrinsic3 with children named left and right; both values must be
     * LLVM80BitFloat and go to evaluatePair in left, right order.
     */
    @GeneratedBy(Float80Intrinsics.Float80PairIntrinsic3.class)
    public static final class Float80PairNode3 extends Float80Intrinsics.Float80PairIntrinsic3 implements GenerateAOT.Provider {

        static final int AOT_PREPARED_FLAG = 0b1;
        /**
         * Sole specialization bit, tested by the fast path and by getCost.
         */
        static final int EVALUATE_PAIR_FLAG = 0b10;
        @Node.Child private LLVMExpressionNode leftOperand;
        @Node.Child private LLVMExpressionNode rightOperand;
        @CompilerDirectives.CompilationFinal private int specializationState;

        private Float80PairNode3(LLVMExpressionNode leftOperand, LLVMExpressionNode rightOperand) {
            this.leftOperand = leftOperand;
            this.rightOperand = rightOperand;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int fastPathState_ = specializationState;
            Object leftOperandValue_ = this.leftOperand.executeGeneric(frameValue);
            // Left is evaluated before right, matching the argument order of evaluatePair.
            Object rightOperandValue_ = this.rightOperand.executeGeneric(frameValue);
            if (CompilerDirectives.inInterpreter() && (fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return this.specialize(leftOperandValue_, rightOperandValue_);
            } else if ((fastPathState_ & EVALUATE_PAIR_FLAG) != 0 && leftOperandValue_ instanceof LLVM80BitFloat) {
                LLVM80BitFloat leftOperandValue_1_ = (LLVM80BitFloat) leftOperandValue_;
                if (rightOperandValue_ instanceof LLVM80BitFloat) {
                    LLVM80BitFloat rightOperandValue_1_ = (LLVM80BitFloat) rightOperandValue_;
                    return evaluatePair(leftOperandValue_1_, rightOperandValue_1_);
                }
            }
            // Reached for state 0 or when either side is not an LLVM80BitFloat.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return this.specialize(leftOperandValue_, rightOperandValue_);
        }

        private LLVM80BitFloat specialize(Object leftOperandValue, Object rightOperandValue) {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                this.reset();
                fastPathState_ = specializationState;
            }
            if (leftOperandValue instanceof LLVM80BitFloat) {
                LLVM80BitFloat leftOperandValue_ = (LLVM80BitFloat) leftOperandValue;
                if (rightOperandValue instanceof LLVM80BitFloat) {
                    LLVM80BitFloat rightOperandValue_ = (LLVM80BitFloat) rightOperandValue;
                    specializationState = fastPathState_ | EVALUATE_PAIR_FLAG;
                    return evaluatePair(leftOperandValue_, rightOperandValue_);
                }
            }
            // Both children and both values are reported, left first.
            throw new UnsupportedSpecializationException(this, new Node[] {this.leftOperand, this.rightOperand}, leftOperandValue, rightOperandValue);
        }

        @Override
        public NodeCost getCost() {
            int state_0 = specializationState;
            if ((state_0 & EVALUATE_PAIR_FLAG) == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        @Override
        public void prepareForAOT(TruffleLanguage<?> language, RootNode root) {
            assert !isAdoptable() || ((ReentrantLock) getLock()).isHeldByCurrentThread() : "During prepare AST lock must be held.";
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) != 0) {
                return;
            }
            // Presets evaluatePair, giving 0b11 on a fresh node.
            fastPathState_ |= EVALUATE_PAIR_FLAG;
            fastPathState_ |= AOT_PREPARED_FLAG;
            specializationState = fastPathState_;
        }

        private void reset() {
            int fastPathState_ = specializationState;
            if ((fastPathState_ & AOT_PREPARED_FLAG) == 0) {
                return;
            }
            // Clears the preset; specialize then sets EVALUATE_PAIR_FLAG if both values are
            // floats.
            specializationState = 0;
        }

        /**
         * Factory keeping the left, right parameter order of the constructor.
         */
        public static Float80Intrinsics.Float80PairIntrinsic3 create(LLVMExpressionNode leftOperand, LLVMExpressionNode rightOperand) {
            return new Float80PairNode3(leftOperand, rightOperand);
        }

    }

}
