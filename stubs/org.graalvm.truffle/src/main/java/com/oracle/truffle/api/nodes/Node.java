// Stand-in for the host's AST node: parent pointer, child adoption and replacement, AST lock.
package com.oracle.truffle.api.nodes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sun.misc.Unsafe;

public abstract class Node {

    // Lock of nodes that belong to no root.
    private static final ReentrantLock SHARED_LOCK = new ReentrantLock();

    // Child fields are private fields of classes in modules that do not open their packages, so
    // they are read and written through Unsafe field offsets, which need no access check.
    private static final Unsafe UNSAFE = loadUnsafe();

    private static final ClassValue<ChildField[]> CHILD_FIELDS = new ClassValue<>() {
        @Override
        protected ChildField[] computeValue(Class<?> type) {
            return findChildFields(type);
        }
    };

    private Node parent;

    protected Node() {
    }

    public final Node getParent() {
        return parent;
    }

    public final RootNode getRootNode() {
        Node node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node instanceof RootNode ? (RootNode) node : null;
    }

    public boolean isAdoptable() {
        return true;
    }

    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    public final Lock getLock() {
        RootNode root = getRootNode();
        return root != null ? root.lock : SHARED_LOCK;
    }

    public final <T extends Node> T insert(T newChild) {
        if (newChild != null) {
            adopt(newChild);
        }
        return newChild;
    }

    public final <T extends Node> T[] insert(T[] newChildren) {
        if (newChildren != null) {
            for (T child : newChildren) {
                if (child != null) {
                    adopt(child);
                }
            }
        }
        return newChildren;
    }

    public final void adoptChildren() {
        for (ChildField field : CHILD_FIELDS.get(getClass())) {
            Object value = UNSAFE.getObjectVolatile(this, field.offset);
            if (value instanceof Node) {
                adopt((Node) value);
            } else if (value instanceof Node[]) {
                for (Node child : (Node[]) value) {
                    if (child != null) {
                        adopt(child);
                    }
                }
            }
        }
    }

    /**
     * Unlike the library, this stub takes no lock for the swap, calls no onReplace hook and
     * reports the replacement to nothing. It only swaps the matching child field or array slot and
     * adopts the new node under the old parent.
     */
    public final <T extends Node> T replace(T newNode) {
        Node oldParent = this.parent;
        if (oldParent == null) {
            throw new IllegalStateException("Cannot replace a node without parent: " + this);
        }
        if (getClass().isAnnotationPresent(DenyReplace.class)) {
            throw new IllegalStateException("Replacing a node marked @DenyReplace: " + this);
        }
        for (ChildField field : CHILD_FIELDS.get(oldParent.getClass())) {
            Object value = UNSAFE.getObjectVolatile(oldParent, field.offset);
            if (value == this) {
                if (UNSAFE.compareAndSwapObject(oldParent, field.offset, this, newNode)) {
                    oldParent.insert(newNode);
                    return newNode;
                }
            } else if (value instanceof Node[]) {
                Node[] array = (Node[]) value;
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == this) {
                        array[i] = newNode;
                        oldParent.insert(newNode);
                        return newNode;
                    }
                }
            }
        }
        throw new IllegalStateException("Node " + this + " not found in a child field of its parent " + oldParent);
    }

    private void adopt(Node child) {
        if (child.isAdoptable()) {
            child.parent = this;
            child.adoptChildren();
        }
    }

    private static ChildField[] findChildFields(Class<?> type) {
        List<ChildField> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Node.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.isAnnotationPresent(Child.class) || field.isAnnotationPresent(Children.class)) {
                    result.add(new ChildField(UNSAFE.objectFieldOffset(field)));
                }
            }
        }
        return result.toArray(new ChildField[0]);
    }

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final class ChildField {
        final long offset;

        ChildField(long offset) {
            this.offset = offset;
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Child {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface Children {
    }
}
