/*
 * Checks that Reflect.setStaticFinal can overwrite a private static final field: RENDERER, the
 * class's only field and of type Object, is found by type, replaced, then read back.
 */
package obvino.obvino_sign.core.util;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The adapters swap Minecraft's renderers held in static final fields, on Java 17. */
class ReflectTest {
    private static final Object RENDERER = new Object();

    @Test
    void setStaticFinalReplacesTheValueOfAStaticFinalField() {
        Field field = Reflect.fieldOfType(ReflectTest.class, Object.class);
        Object wrapper = new Object();
        Reflect.setStaticFinal(field, wrapper);
        assertSame(wrapper, Reflect.get(field, null));
    }
}
