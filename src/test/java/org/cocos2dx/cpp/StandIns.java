/*
 * Reflection helpers that let tests read and write private fields of the stub SDK classes. Both
 * get and set resolve the field through field(), passing null as the receiver when the owner is a
 * Class so that static fields work.
 */
package org.cocos2dx.cpp;

import java.lang.reflect.Field;

/** Reads and writes the private state of the stand-ins in stubs/, for tests that play an SDK's part. */
public final class StandIns {

    /** The owner is an object, or a class for a static field. */
    public static Object get(Object owner, String name) throws ReflectiveOperationException {
        // A null owner fails with NullPointerException inside field(), before any lookup.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField sees only one class's own fields, so the loop walks up the superclass
        // chain. For a Class owner it starts at that class itself, not at java.lang.Class.
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Required because the fields that tests touch are private.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
