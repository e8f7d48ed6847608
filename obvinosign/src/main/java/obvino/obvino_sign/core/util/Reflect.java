package obvino.obvino_sign.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers for the adapters: fields found by type or by the value they hold, so no
 * obfuscated member name is needed. Failures become unchecked exceptions, except where a caller
 * tests for null.
 */
public final class Reflect {

    private Reflect() {
    }

    /**
     * The first field of owner or its superclasses whose type is the given type or a subtype of
     * it, made accessible.
     */
    public static Field fieldOfType(Class<?> owner, Class<?> type) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalStateException("No field of type " + type.getName() + " in " + owner.getName());
    }

    /** The instance field of owner that currently holds exactly this value. */
    public static Field fieldHolding(Object owner, Object value) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                if (get(field, owner) == value) return field;
            }
        }
        throw new IllegalStateException("No field of " + owner.getClass().getName() + " holds the value");
    }

    /** Reads the field as the type the caller expects; a null target reads a static field. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Field field, Object target) {
        try {
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the field; a final instance field is written too. */
    public static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a static field even when it is final, which Field.set refuses on Java 12 and later:
     * the write goes through Unsafe at the field's static base and offset.
     */
    public static void setStaticFinal(Field field, Object value) {
        if (!Modifier.isFinal(field.getModifiers())) {
            set(field, null, value);
            return;
        }
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
            long offset = (Long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
            unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class)
                    .invoke(unsafe, base, offset, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the method; a null target calls a static method. The cause of a thrown call is rethrown. */
    public static Object invoke(Method method, Object target, Object... arguments) {
        try {
            method.setAccessible(true);
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }

    /** The first declared method of owner or its superclasses with exactly these parameter types. */
    public static Method methodWithParameters(Class<?> owner, Class<?>... parameters) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (java.util.Arrays.equals(method.getParameterTypes(), parameters)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalStateException("No method of " + owner.getName() + " takes these parameters");
    }

    /**
     * Constructs with the first constructor that takes this many arguments of fitting types, or
     * returns null when no constructor fits or it fails.
     */
    public static Object construct(Class<?> type, Object... arguments) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != arguments.length || !fits(parameters, arguments)) continue;
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(arguments);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean fits(Class<?>[] parameters, Object[] arguments) {
        for (int i = 0; i < parameters.length; i++) {
            Class<?> p = parameters[i];
            Object a = arguments[i];
            if (a == null) {
                if (p.isPrimitive()) return false;
                continue;
            }
            if (p.isPrimitive()) p = java.lang.invoke.MethodType.methodType(p).wrap().returnType();
            if (!p.isInstance(a)) return false;
        }
        return true;
    }
}
