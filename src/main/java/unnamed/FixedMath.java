/*
 * Static 16.16 fixed-point arithmetic with no mutable state. Products are widened to long and
 * shifted right by 16, and division shifts the dividend left first. squareRoot combines a lookup
 * table, pre-scaling and bisection. magnitude, atan2 and normalizeVector build on it, and atan2
 * also uses divide and the arc-cosine routine arcTan. sine folds the angle into one quadrant and
 * applies a polynomial, and cosine reuses sine. The tables are fixed at class initialization, and
 * the private constructor on an abstract class prevents instances.
 */
package unnamed;

// 16.16 fixed-point helpers; angles are in radians (205887 is pi, 102944 is pi/2, 411775 is 2*pi).
public abstract class FixedMath {

    /**
     * Used for raw inputs below the table length; entry n equals 256 times sqrt(n), so entry 4 is
     * 512.
     */
    private static final int sqrtTable[] = {
        0, 256, 362, 443, 512, 572, 627, 677, 724, 768, 
        810, 849, 887, 923, 958, 991, 1024, 1056, 1086, 1116, 
        1145, 1173, 1201, 1227, 1254, 1280, 1305, 1330, 1355, 1378, 
        1402, 1425, 1448, 1471, 1493, 1515, 1536, 1557, 1578, 1599, 
        1619, 1639, 1659, 1679, 1698, 1717, 1736, 1755
    };
    private static final int sqrtTableSize = sqrtTable.length;
    private static final int sqrtTableLast;
    /**
     * Results for the five inputs just above -1.0 and just below 1.0, indexed by distance from
     * that endpoint and returned without computation.
     */
    private static final int highAngleTable[] = {
        205525, 205375, 205260, 205163, 205077
    };
    private static final int lowAngleTable[] = {
        362, 512, 627, 724, 809
    };

    private FixedMath() {
    }

    public static final int sign(int i) {
        if (i > 0) {
            return 1;
        }
        return i >= 0 ? 0 : -1;
    }

    /**
     * For example, 1.5 (98304) times 2.0 (131072) gives 196608 (3.0); the cast wraps any result
     * outside the int range.
     */
    public static final int multiply(int i, int j) {
        long l = (long) i * (long) j;
        return (int) (l >> 16);
    }

    /**
     * Shifting by 15 instead of 16 returns twice the product.
     */
    public static final int multiplyDoubled(int i, int j) {
        long l = (long) i * (long) j;
        return (int) (l >> 15);
    }

    /**
     * For example, divide(65536, 131072) is 32768 (0.5); a zero divisor throws
     * ArithmeticException.
     */
    public static final int divide(int i, int j) {
        long l = (long) i << 16;
        return (int) (l / (long) j);
    }

    /**
     * The three products are summed in a long and shifted once, so the intermediate terms neither
     * overflow nor lose bits.
     */
    public static final int dot3(int ai[], int ai1[]) {
        long l = ((long) ai[0] * (long) ai1[0] + (long) ai[1] * (long) ai1[1] + (long) ai[2] * (long) ai1[2]) >> 16;
        return (int) l;
    }

    public static final int sumOfSquares(int i, int j) {
        long l = ((long) i * (long) i + (long) j * (long) j) >> 16;
        return (int) l;
    }

    public static final int magnitude(int i, int j) {
        long l = ((long) i * (long) i + (long) j * (long) j) >> 16;
        return squareRoot((int) l);
    }

    public static final int squaredLength3(int ai[]) {
        return dot3(ai, ai);
    }

    public static final int squaredLength4(int ai[]) {
        long l = ((long) ai[0] * (long) ai[0] + (long) ai[1] * (long) ai[1] + (long) ai[2] * (long) ai[2] + (long) ai[3] * (long) ai[3]) >> 16;
        return (int) l;
    }

    /**
     * Prints two truncated decimals; for example, 98304 gives 1.50 and -98304 gives -1.50.
     */
    public static String formatFixed(int i) {
        String s = new String();
        boolean flag = false;
        if (i < 0) {
            i = -i;
            flag = true;
        }
        int j = i >> 16;
        int k = i & 0xffff;
        // fraction scaled by 100 (6553600 is 100 in 16.16)
        int l = multiply(k, 6553600);
        if (flag) {
            s = s + "-";
        }
        s = s + j;
        s = s + ".";
        j = l >> 16;
        // Pads the hundredths so that 0.05 prints as .05 rather than .5.
        if (j < 10) {
            s = s + "0";
        }
        s = s + j;
        return s;
    }

    /**
     * For example, 180 whole units (11796480) give 205920, close to the 205887 used for pi.
     */
    public static final int toRadians(int i) {
        return multiply(i, 1144);
    }

    /**
     * Removes at least one turn of 411775, or i / 411775 turns when that is larger; for example,
     * 617661 becomes 205886.
     */
    public static final int normalizeAngle(int i) {
        if (i > 205887) {
            i -= 411775 * Math.max(1, i / 411775);
        } else if (i < -205887) {
            i += 411775 * Math.max(1, -i / 411775);
        }
        return i;
    }

    public static final int sine(int i) {
        int j = i < 0 ? -1 : 1;
        i <<= 1;
        i *= j;
        i = multiply(i, 20861);
        // The mask keeps 18 bits: bits 16 and 17 give the quadrant k, and the low 16 bits give the
        // position l within it.
        i &= 0x3ffff;
        int k = i >> 16 & 3;
        int l = i & 0xffff;
        j = 1;
        if ((k & 1) != 0) {
            l = 0x10000 - l;
            j = -1;
        }
        if ((k & 2) != 0) {
            j = -j;
        }
        // Multiplying by pi and halving turns the 0x10000-per-quarter position back into radians.
        l = multiply(l, 205887);
        l >>= 1;
        // Evaluates 4 - 2x^2 + x^4/6 - x^6/180 + x^8/10080, which is four times the cosine Taylor
        // series. The constants 5461, 2185 and 1170 are 1/12, 1/30 and 1/56 in 16.16, and the
        // final shift removes the factor of 4.
        int i1 = 0x40000;
        int j1 = multiply(l, l);
        i1 -= j1 << 1;
        int k1 = multiply(j1 << 1, j1);
        k1 = multiply(k1, 5461);
        i1 += k1;
        k1 = multiply(k1, j1);
        k1 = multiply(k1, 2185);
        i1 -= k1;
        k1 = multiply(k1, j1);
        k1 = multiply(k1, 1170);
        i1 += k1;
        return i1 * j >> 2;
    }

    /**
     * Returns the arc cosine in radians: pi at or below -1.0, 0 at or above 1.0, and table or
     * series values in between.
     */
    private static int arcTan(int i) {
        if (i <= -65536) {
            return 205887;
        }
        if (i + 0xffff < highAngleTable.length) {
            return highAngleTable[i + 0xffff];
        }
        if (i >= 65536) {
            return 0;
        }
        if (0xffff - i < lowAngleTable.length) {
            return lowAngleTable[0xffff - i];
        }
        // Beyond 46661 the code uses sqrt(1 - i^2) instead. 0x100000000 is 1.0 squared in 32.32,
        // and adding 32768 rounds the shift back to 16.16. The root falls below the threshold, so
        // the recursion goes only one level.
        long l = (long) i * (long) i;
        if (i > 46661) {
            int l1 = (int) ((0x100000000L - l + 32768L) >> 16);
            l1 = squareRoot(l1);
            l1 = arcTan(l1);
            return 102944 - l1;
        }
        if (i < -46661) {
            int i1 = (int) ((0x100000000L - l + 32768L) >> 16);
            i1 = squareRoot(i1);
            i1 = arcTan(i1);
            return 102944 + i1;
        }
        // series approximation for values near zero
        int j1 = (int) ((l + 32768L) >> 16);
        int k1 = multiply(i, j1);
        // Computes pi/2 - (i + i^3/6 + 3i^5/40 + 5i^7/112); 10923, 4915 and 2926 are those
        // coefficients in 16.16.
        int j = -i - multiply(10923, k1);
        k1 = multiply(k1, j1);
        j = j - multiply(4915, k1) - multiply(2926, multiply(k1, j1));
        return j + 102944;
    }

    public static final int cosine(int i) {
        return sine(i - 102944);
    }

    /**
     * Treats i as the vertical and j as the horizontal component, and axis cases return exact
     * values. For example, i = j = 65536 gives a magnitude near 92681, a ratio near 46340, and a
     * result near 51472.
     */
    public static final int atan2(int i, int j) {
        if (i == 0) {
            if (j < 0) {
                return 205887;
            }
            return 0;
        }
        if (j == 0) {
            if (i < 0) {
                return -102944;
            }
            return 102944;
        }
        int k = magnitude(i, j);
        int l = j >= 0 ? j : -j;
        int l1 = l;
        if (k > 0) {
            l1 = divide(l, k);
        }
        int i1 = arcTan(l1);
        // arcTan of |j| / r lies between 0 and pi/2, and these branches move it into the quadrant
        // given by the signs of i and j.
        if (i < 0 && j < 0) {
            i1 -= 205887;
        } else if (i < 0 && j > 0) {
            i1 = -i1;
        } else if (i > 0 && j < 0) {
            i1 = 205887 - i1;
        }
        return i1;
    }

    public static final int squareRoot(int i) {
        if (i < 0) {
            return 0;
        }
        if (i < sqrtTableSize) {
            return sqrtTable[i];
        }
        int j = i;
        // Inputs below 1755 are multiplied by 4 and inputs above 64.0 are divided by 4; the root
        // is halved or doubled afterwards, since sqrt(4x) = 2 sqrt(x).
        if (i < sqrtTableLast) {
            j <<= 2;
        } else if (i > 0x400000) {
            j >>= 2;
        }
        int k;
        // Near 1.0 the root is (j + 1.0) / 2, the tangent line at 1.
        if (j > 65200 && j < 65800) {
            k = j + 65536 >> 1;
        } else {
            // bisection between an upper bound and the last table value
            int l = (j >> 3) + 131072;
            // The cap keeps multiply(k, k) inside int range, since 128.0 squared is 0x40000000.
            if (l > 0x800000) {
                l = 0x800000;
            }
            int i1 = sqrtTableLast;
            k = l + i1 >> 1;
            // Thirteen halvings of the interval; for example, for 4.0 the bounds start at 163840
            // and 1755 and close in on 131072.
            for (int l1 = 0; l1 < 13; l1++) {
                int j1 = multiply(k, k);
                if (j1 > j) {
                    l = k;
                } else {
                    i1 = k;
                }
                k = l + i1 >> 1;
            }

        }
        if (i < sqrtTableLast) {
            k >>= 1;
        } else if (i > 0x400000) {
            k <<= 1;
        }
        return k;
    }

    /**
     * Scales the vector in place by 1/length, then snaps an axis-aligned result to exactly plus or
     * minus 1.0. A zero vector gets scale 0 and ends as (0, 0, 1.0) through the first branch.
     */
    public static final void normalizeVector(int ai[]) {
        int i = squareRoot(dot3(ai, ai));
        int j = 0;
        if (i > 0) {
            j = divide(65536, i);
        }
        ai[0] = multiply(ai[0], j);
        ai[1] = multiply(ai[1], j);
        ai[2] = multiply(ai[2], j);
        if (ai[0] == 0 && ai[1] == 0 && Math.abs(ai[2]) != 65536) {
            ai[2] = ai[2] >= 0 ? 65536 : -65536;
        } else if (ai[0] == 0 && ai[2] == 0 && Math.abs(ai[1]) != 65536) {
            ai[1] = ai[1] >= 0 ? 65536 : -65536;
        } else if (ai[1] == 0 && ai[2] == 0 && Math.abs(ai[0]) != 65536) {
            ai[0] = ai[0] >= 0 ? 65536 : -65536;
        }
    }

    /**
     * Returns 3t^2 - 2t^3 for t = (k - i)/(j - i); for example, 0, 2.0 and 1.0 give t = 0.5 and a
     * result of 0.5. When i equals j, every k hits a clamp, so divide never receives zero.
     */
    public static final int smoothStep(int i, int j, int k) {
        if (k < i) {
            return 0;
        }
        if (k >= j) {
            return 0x10000;
        }
        k -= i;
        j -= i;
        int l = divide(k, j);
        k = multiply(l, l);
        j = multiply(k, l);
        return 3 * k - 2 * j;
    }

    /**
     * Same clamps as smoothStep, but returns t itself.
     */
    public static int fraction(int i, int j, int k) {
        if (k < i) {
            return 0;
        }
        if (k >= j) {
            return 0x10000;
        }
        k -= i;
        j -= i;
        int l = divide(k, j);
        return l;
    }

    public static final int angleOf(int i, int j) {
        return atan2(i, j);
    }

    /**
     * A k of 0x8000 gives the midpoint of i and j.
     */
    public static int lerp(int i, int j, int k) {
        return i + multiply(j - i, k);
    }

    static {
        // sqrtTable already exists when this runs, because static initializers execute in source
        // order.
        sqrtTableLast = sqrtTable[sqrtTableSize - 1];
    }

    public static final int abs(int i) {
        return i < 0 ? -i : i;
    }

    public static final int difference(int i, int j) {
        return i - j;
    }
}
