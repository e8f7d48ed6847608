// Stand-in of Minecraft's MatrixStack (1.15.2 to 1.16.5; legacy group): one pose, which keeps no matrix.
package com.mojang.blaze3d.matrix;

import net.minecraft.util.math.vector.Matrix4f;

public class MatrixStack {
    private final Entry pose = new Entry();

    /** Pushes a pose. */
    public void func_227860_a_() {
    }

    /** Scales the pose. */
    public void func_227862_a_(float x, float y, float z) {
    }

    /** Pops the pose. */
    public void func_227865_b_() {
    }

    /** The current pose. */
    public Entry func_227866_c_() {
        // The same entry is always returned here; in the game, push and pop change which entry is
        // current.
        return pose;
    }

    public static class Entry {
        /** The pose matrix; 1.15.2 takes it as the renderer.Matrix4f it extends. */
        public Matrix4f func_227870_a_() {
            return null;
        }
    }
}
