/*
 * Provides the managed-read library messages for MappedBuffer receivers and registers them with
 * Truffle's LibraryExport when the class initializes, so library lookups for a MappedBuffer get
 * one of two implementations. The cached implementation is a node that records, in an int bit
 * mask, which read messages it has already run, and it keeps one BranchProfile that all eight read
 * messages share. The first call of each read message leaves compiled code, creates or reuses that
 * profile, sets its bit, and performs the read; later calls go straight to the receiver. The
 * uncached implementation keeps no state, passes BranchProfile's uncached instance, and runs every
 * message behind a Truffle boundary. Each read message forwards the offset, a profile and the
 * library object itself to the same-named method on the receiver, while isReadable forwards with
 * no profile.
 */
package com.oracle.truffle.llvm.a.b.a.b;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.BranchProfile;
import com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer;
import com.oracle.truffle.llvm.runtime.pointer.LLVMPointer;

import java.lang.invoke.VarHandle;

@GeneratedBy(MappedBuffer.class)
public final class MappedBufferGen {

  /**
   * Both uses of this factory are inside accept assertions, where it checks that a MappedBuffer
   * receiver has no dynamic dispatch target; with assertions disabled it is never called.
   */
  private static final com.oracle.truffle.api.library.LibraryFactory<com.oracle.truffle.api.library.DynamicDispatchLibrary> dispatchFactory = com.oracle.truffle.api.library.LibraryFactory.resolve(com.oracle.truffle.api.library.DynamicDispatchLibrary.class);

  static {
    // The export is registered during this class's static initialization, pairing the MappedBuffer
    // receiver class with a single ManagedReadExport instance.
    com.oracle.truffle.api.library.LibraryExport.register(com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer.class, new com.oracle.truffle.llvm.a.b.a.b.MappedBufferGen.ManagedReadExport());
  }

  /**
   * The class is never instantiated; it only carries the static registration and the nested export
   * types.
   */
  private MappedBufferGen() {
  }

  @com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer.class)
  private static final class ManagedReadExport extends com.oracle.truffle.api.library.LibraryExport<com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary> {

    private ManagedReadExport() {
      // The arguments after the receiver class are passed as false, false, 0: no default export
      // and no ahead-of-time preparation (AOT priority 0) for this receiver type.
      super(com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary.class, com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer.class, false, false, 0);
    }

    /**
     * A new Uncached is returned on every call and the receiver is not kept, because Uncached
     * serves any MappedBuffer through its arguments; the type assertion runs only with assertions
     * enabled.
     */
    protected com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary uncachedLibrary(Object receiver) {
      assert receiver instanceof com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer;
      return new ManagedReadExport.Uncached();
    }

    /**
     * Each call returns a fresh Cached, so every call site that caches the library gets its own
     * state bits and its own shared profile.
     */
    protected com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary cachedLibrary(Object receiver) {
      assert receiver instanceof com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer;
      return new ManagedReadExport.Cached();
    }

    /**
     * Framework entry point for cached creation; it delegates so that the type assertion in
     * cachedLibrary applies.
     */
    @Override
    protected com.oracle.truffle.api.library.Library createCached(Object receiver) {
      return cachedLibrary(receiver);
    }

    /**
     * Framework entry point for uncached creation, delegating to uncachedLibrary for the same
     * reason.
     */
    @Override
    protected com.oracle.truffle.api.library.Library createUncached(Object receiver) {
      return uncachedLibrary(receiver);
    }

    @com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer.class)
    private static final class Cached extends com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary {

      // one bit per specialized read message
      @com.oracle.truffle.api.CompilerDirectives.CompilationFinal private int state;
      /**
       * Null until the first slow path of any read message runs; after that it is only read,
       * because every slow path assigns it only while it is still null.
       */
      @com.oracle.truffle.api.CompilerDirectives.CompilationFinal private com.oracle.truffle.api.profiles.BranchProfile exceptionProfile;

      protected Cached() {
      }

      @Override
      public boolean accepts(Object receiver_) {
        // The receiver check is a plain instanceof, so any MappedBuffer instance is accepted and
        // every other object is rejected.
        assert !(receiver_ instanceof MappedBuffer) || dispatchFactory.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver_ instanceof MappedBuffer;
      }

      @Override
      public boolean isReadable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // A cached library has to be adopted into a node tree before it is used; this check, like
        // the one above, runs only when assertions are enabled.
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // No profile or state bit is involved here, so this message never deoptimizes or
        // specializes.
        return receiver.isReadable();
      }

      @Override
      public byte readI8(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // The fast path needs both this message's bit and a non-null profile; if either is
        // missing, the call falls through to the slow path, which supplies both.
        if ((state & 0b1) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            // This node is passed as the library argument, so the receiver's read runs with this
            // cached library and the shared profile.
            return receiver.readI8(offset, profile, this);
          }
        }
        // Invalidating here discards compiled code that assumed the old state, so the new bit and
        // profile take effect once the code is compiled again.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readI8AndSpecialize(receiver, offset);
      }

      /**
       * Slow path. It creates the shared profile if needed, publishes it, marks readI8 as
       * specialized and then performs the read. The other messages' slow paths follow the same
       * sequence with their own bit.
       */
      private byte readI8AndSpecialize(MappedBuffer receiver, long offset) {
        // The state is read once into a local, and the new bit is ORed into that copy before a
        // single write at the end.
        int state__ = state;
        BranchProfile profile;
        // Reusing an existing profile keeps all messages on one profile: for example, readI8 first
        // creates it and sets state to 0b1, then a later readI32 reuses it and state becomes
        // 0b101.
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          // A null result would be indistinguishable from the uninitialized field, so the call
          // fails with IllegalStateException instead of storing it.
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readI8(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          // The fence orders the stores that build the profile before the store that publishes its
          // reference, so a thread reading the field sees a fully constructed profile.
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // The bit is set only after the profile has been published, so the fast path for this
        // message finds a non-null profile once the bit is visible.
        state = state__ | 0b1;
        // The read is done here in the interpreter, so this first call returns a real value as
        // well as specializing.
        return receiver.readI8(offset, profile, this);
      }

      @Override
      public NodeCost getCost() {
        // The node has specialized once any read message has set its bit.
        if (state == 0) {
          return NodeCost.UNINITIALIZED;
        }
        // accepts admits only MappedBuffer, so the cost goes from UNINITIALIZED to MONOMORPHIC and
        // no further.
        return NodeCost.MONOMORPHIC;
      }

      @Override
      public short readI16(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Same fast path as readI8, keyed on bit 0b10 and reading the profile that any earlier
        // message may already have created.
        if ((state & 0b10) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readI16(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readI16AndSpecialize(receiver, offset);
      }

      private short readI16AndSpecialize(MappedBuffer receiver, long offset) {
        // Same sequence as readI8AndSpecialize, but for readI16.
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readI16(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // After this line, readI16 calls on this node take the fast path.
        state = state__ | 0b10;
        return receiver.readI16(offset, profile, this);
      }

      @Override
      public int readI32(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Bit 0b100 marks readI32; the profile is shared with the other read messages.
        if ((state & 0b100) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readI32(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readI32AndSpecialize(receiver, offset);
      }

      private int readI32AndSpecialize(MappedBuffer receiver, long offset) {
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readI32(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // Setting 0b100 keeps the bits other messages already set, for example 0b1 becomes 0b101.
        state = state__ | 0b100;
        return receiver.readI32(offset, profile, this);
      }

      @Override
      public long readI64(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Bit 0b1000 marks readI64.
        if ((state & 0b1000) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readI64(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readI64AndSpecialize(receiver, offset);
      }

      private long readI64AndSpecialize(MappedBuffer receiver, long offset) {
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readI64(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // After this line, readI64 calls take the fast path.
        state = state__ | 0b1000;
        return receiver.readI64(offset, profile, this);
      }

      @Override
      public Object readGenericI64(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Bit 0b10000 marks readGenericI64, which returns an Object instead of a primitive long.
        if ((state & 0b10000) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readGenericI64(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readGenericI64AndSpecialize(receiver, offset);
      }

      private Object readGenericI64AndSpecialize(MappedBuffer receiver, long offset) {
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readGenericI64(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // After this line, readGenericI64 calls take the fast path.
        state = state__ | 0b10000;
        return receiver.readGenericI64(offset, profile, this);
      }

      @Override
      public float readFloat(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Bit 0b100000 marks readFloat.
        if ((state & 0b100000) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readFloat(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readFloatAndSpecialize(receiver, offset);
      }

      private float readFloatAndSpecialize(MappedBuffer receiver, long offset) {
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readFloat(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // After this line, readFloat calls take the fast path.
        state = state__ | 0b100000;
        return receiver.readFloat(offset, profile, this);
      }

      @Override
      public double readDouble(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Bit 0b1000000 marks readDouble.
        if ((state & 0b1000000) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readDouble(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readDoubleAndSpecialize(receiver, offset);
      }

      private double readDoubleAndSpecialize(MappedBuffer receiver, long offset) {
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readDouble(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // After this line, readDouble calls take the fast path.
        state = state__ | 0b1000000;
        return receiver.readDouble(offset, profile, this);
      }

      @Override
      public LLVMPointer readPointer(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        assert ManagedReadExport.assertAdopted(this);
        MappedBuffer receiver = (MappedBuffer) receiver_;
        // Bit 0b10000000 marks readPointer, the highest bit used; once all eight messages have
        // run, state is 0b11111111.
        if ((state & 0b10000000) != 0) {
          BranchProfile profile = this.exceptionProfile;
          if (profile != null) {
            return receiver.readPointer(offset, profile, this);
          }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return readPointerAndSpecialize(receiver, offset);
      }

      private LLVMPointer readPointerAndSpecialize(MappedBuffer receiver, long offset) {
        int state__ = state;
        BranchProfile profile;
        if (exceptionProfile != null) {
          profile = exceptionProfile;
        } else {
          profile = BranchProfile.create();
          if (profile == null) {
            throw new IllegalStateException("Specialization 'readPointer(MappedBuffer, long, BranchProfile, LLVMManagedReadLibrary)' contains a shared cache with name 'exception' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
          }
        }
        if (this.exceptionProfile == null) {
          VarHandle.storeStoreFence();
          this.exceptionProfile = profile;
        }
        // Setting this bit completes the mask for readPointer.
        state = state__ | 0b10000000;
        return receiver.readPointer(offset, profile, this);
      }
    }

    @DenyReplace
    @com.oracle.truffle.api.dsl.GeneratedBy(com.oracle.truffle.llvm.intrinsics.utimens.MappedBuffer.class)
    private static final class Uncached extends com.oracle.truffle.llvm.runtime.library.internal.LLVMManagedReadLibrary {

      protected Uncached() {
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean accepts(Object receiver_) {
        // Same type check and dispatch assertion as the cached accepts; the boundary keeps the
        // dispatch lookup out of compiled code.
        assert !(receiver_ instanceof MappedBuffer) || dispatchFactory.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return receiver_ instanceof MappedBuffer;
      }

      @Override
      public boolean isAdoptable() {
        // Returning false keeps this instance out of node trees, which is also why its messages
        // skip the adoption assertion.
        return false;
      }

      @Override
      public NodeCost getCost() {
        // Reported as MEGAMORPHIC because it does no specialization at all.
        return NodeCost.MEGAMORPHIC;
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public boolean isReadable(Object receiver_) {
        // The receiver cast relies on accepts; without assertions, a wrong receiver fails at the
        // cast with ClassCastException.
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        return receiver.isReadable();
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public byte readI8(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // BranchProfile's uncached instance stands in for the per-node profile, and this object
          // is passed as the library argument.
          return receiver.readI8(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public short readI16(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Same pattern as readI8: the uncached profile and this library are passed, with no
          // state to update.
          return receiver.readI16(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public int readI32(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Forwards to the receiver's readI32 with the uncached profile.
          return receiver.readI32(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public long readI64(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Forwards to the receiver's readI64 with the uncached profile.
          return receiver.readI64(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public Object readGenericI64(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Forwards to readGenericI64 and returns the receiver's Object result unchanged.
          return receiver.readGenericI64(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public float readFloat(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Forwards to the receiver's readFloat with the uncached profile.
          return receiver.readFloat(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public double readDouble(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Forwards to the receiver's readDouble with the uncached profile.
          return receiver.readDouble(offset, BranchProfile.getUncached(), this);
        }
      }

      @Override
      @CompilerDirectives.TruffleBoundary
      public LLVMPointer readPointer(Object receiver_, long offset) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        MappedBuffer receiver = (MappedBuffer) receiver_;
        {
          // Forwards to readPointer and returns the receiver's LLVMPointer as is.
          return receiver.readPointer(offset, BranchProfile.getUncached(), this);
        }
      }
    }
  }
}
