// Stand-in of Forge's @Mod annotation: value is the 1.13+ form, the others the 1.8-1.12 form.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /**
     * The default exists only here; Forge's own value() has none and must be given.
     */
    String value() default "";

    String modid() default "";

    String name() default "";

    String version() default "";

    boolean clientSideOnly() default false;

    String acceptableRemoteVersions() default "";
}
