/*
 * Robolectric host stand-in for libGDX's native Matrix4 routines: the same arithmetic in Java,
 * on libGDX's column-major 4x4 matrices (element (row, column) at index column * 4 + row).
 */
package device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Matrix4.class)
public class ShadowMatrix4 {

    /** a = a * b */
    @Implementation
    public static void mul(float[] a, float[] b) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[col * 4 + k];
                }
                r[col * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, a, 0, 16);
    }

    @Implementation
    public static void mulVec(float[] mat, float[] vec) {
        mulVec(mat, vec, 0, 1, 3);
    }

    @Implementation
    public static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            int v = offset + i * stride;
            float x = vecs[v], y = vecs[v + 1], z = vecs[v + 2];
            vecs[v] = x * mat[0] + y * mat[4] + z * mat[8] + mat[12];
            vecs[v + 1] = x * mat[1] + y * mat[5] + z * mat[9] + mat[13];
            vecs[v + 2] = x * mat[2] + y * mat[6] + z * mat[10] + mat[14];
        }
    }

    @Implementation
    public static void prj(float[] mat, float[] vec) {
        prj(mat, vec, 0, 1, 3);
    }

    @Implementation
    public static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            int v = offset + i * stride;
            float x = vecs[v], y = vecs[v + 1], z = vecs[v + 2];
            float invW = 1.0f / (x * mat[3] + y * mat[7] + z * mat[11] + mat[15]);
            vecs[v] = (x * mat[0] + y * mat[4] + z * mat[8] + mat[12]) * invW;
            vecs[v + 1] = (x * mat[1] + y * mat[5] + z * mat[9] + mat[13]) * invW;
            vecs[v + 2] = (x * mat[2] + y * mat[6] + z * mat[10] + mat[14]) * invW;
        }
    }

    @Implementation
    public static void rot(float[] mat, float[] vec) {
        rot(mat, vec, 0, 1, 3);
    }

    @Implementation
    public static void rot(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
        for (int i = 0; i < numVecs; i++) {
            int v = offset + i * stride;
            float x = vecs[v], y = vecs[v + 1], z = vecs[v + 2];
            vecs[v] = x * mat[0] + y * mat[4] + z * mat[8];
            vecs[v + 1] = x * mat[1] + y * mat[5] + z * mat[9];
            vecs[v + 2] = x * mat[2] + y * mat[6] + z * mat[10];
        }
    }

    /** The adjugate (transposed cofactors) of m. */
    private static float[] adjugate(float[] m) {
        float[] inv = new float[16];
        inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
        inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
        inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
        inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
        inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
        inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
        inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
        inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
        inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
        inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
        inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
        inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
        inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
        inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
        inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
        inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
        return inv;
    }

    /** Inverts in place; false, leaving the matrix as it was, when it is singular. */
    @Implementation
    public static boolean inv(float[] m) {
        float[] inv = adjugate(m);
        float det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
        if (det == 0) {
            return false;
        }
        for (int i = 0; i < 16; i++) {
            m[i] = inv[i] / det;
        }
        return true;
    }

    @Implementation
    public static float det(float[] m) {
        float[] inv = adjugate(m);
        return m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
    }
}
