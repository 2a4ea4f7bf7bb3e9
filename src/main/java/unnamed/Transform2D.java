package unnamed;

/**
 * A 2-D affine transform in 16.16 fixed point (a 2x3 matrix), used by Joint and the race's
 * minimap. Each operation is applied after the ones before it, so the last one acts first on a
 * point: translate, then setHeading, then scale maps a point by scale, rotation, translation.
 */
public final class Transform2D {
    /** Row 0 is m[0], m[1], m[2] (x); row 1 is m[3], m[4], m[5] (y); m[2] and m[5] are the offsets. */
    private final int[] m = new int[6];

    public Transform2D() {
        setIdentity();
    }

    public final void setIdentity() {
        m[0] = m[4] = 1 << 16;
        m[1] = m[2] = m[3] = m[5] = 0;
    }

    public final void set(Transform2D other) {
        System.arraycopy(other.m, 0, m, 0, 6);
    }

    /** This becomes this * other. */
    public final void multiply(Transform2D other) {
        concat(other.m[0], other.m[1], other.m[2], other.m[3], other.m[4], other.m[5]);
    }

    /** x and y are 16.16. */
    public final void translate(int x, int y) {
        concat(1 << 16, 0, x, 0, 1 << 16, y);
    }

    public final void scale(int scaleX, int scaleY) {
        concat(scaleX, 0, 0, 0, scaleY, 0);
    }

    /** Rotates by angle, in 16.16 radians (411775 is a full turn). */
    public final void setHeading(int angle) {
        // FixedMath.sine gives the cosine of its argument, and FixedMath.cosine the sine.
        int cos = FixedMath.sine(angle);
        int sin = FixedMath.cosine(angle);
        concat(cos, -sin, 0, sin, cos, 0);
    }

    /** Maps count x,y pairs of points in place; the points are whole units, not 16.16. */
    public final void transformPoints(short[] points, int count) {
        for (int i = 0, j = 0; i < count; i++, j += 2) {
            int x = points[j];
            int y = points[j + 1];
            points[j] = (short) ((m[0] * (long) x + m[1] * (long) y + m[2]) >> 16);
            points[j + 1] = (short) ((m[3] * (long) x + m[4] * (long) y + m[5]) >> 16);
        }
    }

    private void concat(int a, int b, int c, int d, int e, int f) {
        int m0 = m[0], m1 = m[1], m3 = m[3], m4 = m[4];
        m[0] = FixedMath.multiply(m0, a) + FixedMath.multiply(m1, d);
        m[1] = FixedMath.multiply(m0, b) + FixedMath.multiply(m1, e);
        m[2] += FixedMath.multiply(m0, c) + FixedMath.multiply(m1, f);
        m[3] = FixedMath.multiply(m3, a) + FixedMath.multiply(m4, d);
        m[4] = FixedMath.multiply(m3, b) + FixedMath.multiply(m4, e);
        m[5] += FixedMath.multiply(m3, c) + FixedMath.multiply(m4, f);
    }
}
