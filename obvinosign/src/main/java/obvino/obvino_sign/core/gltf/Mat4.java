/*
 * Works on plain float arrays in the glTF layout and writes into caller-supplied outputs. compose
 * builds a matrix from translation, rotation and scale, multiply chains matrices, and determinant3
 * with normalMatrix give what normals need. normalize4 and slerp act on rotation quaternions, and
 * slerp normalises its result, so compose receives a unit quaternion from it.
 */
package obvino.obvino_sign.core.gltf;

/**
 * Column-major 4x4 matrix and quaternion helpers, as glTF stores them: element [column * 4 + row],
 * translation in 12..14, quaternions as x, y, z, w.
 */
final class Mat4 {

    private Mat4() {
    }

    /**
     * Returns a new array each call, so callers may change it freely.
     */
    static float[] identity() {
        return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    /** out = T * R * S. */
    static void compose(float[] t, float[] r, float[] s, float[] out) {
        float x = r[0], y = r[1], z = r[2], w = r[3];
        float xx = x * x, yy = y * y, zz = z * z;
        float xy = x * y, xz = x * z, yz = y * z, wx = w * x, wy = w * y, wz = w * z;
        out[0] = (1 - 2 * (yy + zz)) * s[0];
        out[1] = 2 * (xy + wz) * s[0];
        out[2] = 2 * (xz - wy) * s[0];
        out[3] = 0;
        out[4] = 2 * (xy - wz) * s[1];
        out[5] = (1 - 2 * (xx + zz)) * s[1];
        out[6] = 2 * (yz + wx) * s[1];
        out[7] = 0;
        out[8] = 2 * (xz + wy) * s[2];
        out[9] = 2 * (yz - wx) * s[2];
        out[10] = (1 - 2 * (xx + yy)) * s[2];
        out[11] = 0;
        out[12] = t[0];
        out[13] = t[1];
        out[14] = t[2];
        out[15] = 1;
    }

    /** out = a * b; out may be a or b. */
    static void multiply(float[] a, float[] b, float[] out) {
        // Summing into a separate array is what lets out be the same array as a or b.
        float[] result = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                // a(row, k) * b(k, column), each read at index column * 4 + row.
                for (int k = 0; k < 4; k++) sum += a[k * 4 + row] * b[column * 4 + k];
                result[column * 4 + row] = sum;
            }
        }
        System.arraycopy(result, 0, out, 0, 16);
    }

    /** Determinant of the upper-left 3x3 part; negative when the matrix mirrors. */
    static float determinant3(float[] m) {
        // Expands along the first row, whose elements sit at m[0], m[4] and m[8].
        return m[0] * (m[5] * m[10] - m[9] * m[6])
                - m[4] * (m[1] * m[10] - m[9] * m[2])
                + m[8] * (m[1] * m[6] - m[5] * m[2]);
    }

    /**
     * The cofactor matrix of the upper-left 3x3 part, column-major in out[9]: the inverse
     * transpose times the determinant, so it points the wrong way for a mirroring matrix and
     * callers flip it by the determinant's sign. Normals are renormalised after, so scale is free.
     */
    static void normalMatrix(float[] m, float[] out) {
        // Example: a uniform scale of 2 gives a diagonal of 4, the determinant 8 times the inverse
        // transpose 0.5.
        float a = m[0], b = m[4], c = m[8];
        float d = m[1], e = m[5], f = m[9];
        float g = m[2], h = m[6], i = m[10];
        // Row r, column c of the result is the cofactor C(r, c) of the 3x3 part.
        out[0] = e * i - f * h;
        out[1] = -(b * i - c * h);
        out[2] = b * f - c * e;
        out[3] = -(d * i - f * g);
        out[4] = a * i - c * g;
        out[5] = -(a * f - c * d);
        out[6] = d * h - e * g;
        out[7] = -(a * h - b * g);
        out[8] = a * e - b * d;
    }

    /** Scales a quaternion to unit length in place; a zero quaternion becomes the identity. */
    static void normalize4(float[] q) {
        // The NaN check catches a quaternion with a NaN component.
        float length = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        if (length == 0f || Float.isNaN(length)) {
            q[0] = q[1] = q[2] = 0f;
            q[3] = 1f;
            return;
        }
        for (int i = 0; i < 4; i++) q[i] /= length;
    }

    /** Spherical interpolation along the shorter arc from a[ao..] to b[bo..] at u, into out. */
    static void slerp(float[] a, int ao, float[] b, int bo, float u, float[] out) {
        // Reads four floats from each offset, so a and b can be flat arrays holding many
        // quaternions; out is written only after every input is read, so it may be a or b.
        float ax = a[ao], ay = a[ao + 1], az = a[ao + 2], aw = a[ao + 3];
        float bx = b[bo], by = b[bo + 1], bz = b[bo + 2], bw = b[bo + 3];
        float dot = ax * bx + ay * by + az * bz + aw * bw;
        // q and -q are the same rotation; negating b picks the shorter arc.
        if (dot < 0) {
            dot = -dot;
            bx = -bx;
            by = -by;
            bz = -bz;
            bw = -bw;
        }
        float wa, wb;
        if (dot > 0.9995f) {
            // Nearly the same rotation: linear interpolation avoids dividing by a tiny sine.
            wa = 1 - u;
            wb = u;
        } else {
            // Example: dot 0 and u 0.5 give theta pi/2, sin 1, and wa = wb = sin(pi/4), about
            // 0.7071.
            double theta = Math.acos(dot);
            double sin = Math.sin(theta);
            wa = (float) (Math.sin((1 - u) * theta) / sin);
            wb = (float) (Math.sin(u * theta) / sin);
        }
        out[0] = wa * ax + wb * bx;
        out[1] = wa * ay + wb * by;
        out[2] = wa * az + wb * bz;
        out[3] = wa * aw + wb * bw;
        // Renormalising also corrects the shorter length the linear fallback produces.
        normalize4(out);
    }
}
