// Stand-in of Minecraft's own 4x4 matrix, up to 1.19.2 (1.17.1 to 1.21.8 group).
package com.mojang.math;

/**
 * Holds no values, unlike the game's 4x4 matrix.
 */
public final class Matrix4f {
}
