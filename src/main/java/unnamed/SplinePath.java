/*
 * Builds a path through up to 500 three-dimensional control points and evaluates it by distance
 * travelled along it. addPoint appends points and accumulates segment lengths and each point's
 * start distance. buildCurve can reverse the points, then derives a direction at each point from
 * its neighbours and scales it by the outgoing segment length. Sampling reads that data, so it has
 * to come after buildCurve. evaluate finds the segment that holds a distance and interpolates a
 * cubic Hermite position or tangent. Up to 30 slots each hold an offset whose segment, position
 * and tangent are recomputed lazily, and solveClosest projects an XZ point onto one stretch of the
 * path.
 */
package unnamed;

public final class SplinePath {

    private int[] points;         // [x, y, z] control points
    private int[] tangents;       // [x, y, z] tangent vectors
    private int[] curve;          // [x, y, z] tangents scaled by segment length
    private int[] lengths;        // per-segment lengths
    private int[] invLengths;     // per-segment inverse lengths
    private int[] distances;      // cumulative accumulated distances
    private byte[] types;         // per-point type code
    private byte[] flags;         // per-point flags
    private byte[] extras;        // per-point extra code
    private int totalLength;      // total accumulated length
    private int count;            // number of control points

    private int[] values;           // cached segment index
    private int[] offsets;          // parameterization offsets
    private int[][] slopeA;         // cached position
    private int[][] slopeB;         // cached tangent
    private int[][] slopeC;         // third per-slot vector, only ever cleared
    private byte[] dirty;           // dirty flags
    private int slotCount;          // next free slot index

    /**
     * Static, so every instance shares these six vectors: addPoint, buildCurve and evaluate
     * overwrite vecA to vecD, and a value left in one of them lasts only until the next such call
     * on any path.
     */
    private static int[] vecA = new int[3];
    private static int[] vecB = new int[3];
    private static int[] vecC = new int[3];
    private static int[] vecD = new int[3];
    private static int[] vecE = new int[3];
    private static int[] vecF = new int[3];

    /**
     * Slot storage is fixed at 30 entries and allocated only here, so reset leaves the slot arrays
     * and slotCount alone.
     */
    public SplinePath() {
        this.values = new int[30];
        this.offsets = new int[30];
        this.slopeA = new int[30][3];
        this.slopeB = new int[30][3];
        this.slopeC = new int[30][3];
        this.dirty = new byte[30];
        this.reset();
    }

    /**
     * Replaces point storage with fresh arrays for up to 500 points (1500 coordinates);
     * totalLength is not cleared here but by the next addPoint, which then sees count 0.
     */
    public final void reset() {
        this.points = new int[1500];
        this.tangents = new int[1500];
        this.curve = new int[1500];
        this.lengths = new int[500];
        this.invLengths = new int[500];
        this.distances = new int[500];
        this.types = new byte[500];
        this.flags = new byte[500];
        this.extras = new byte[500];
        this.count = 0;
    }

    /**
     * Each new point closes the segment that starts at the previous point, so its length and 65536
     * divided by it are stored at index count-1. The new point's distance is the running total, so
     * the first point sits at 0. A 501st point overruns the arrays with an
     * ArrayIndexOutOfBoundsException.
     */
    public final void addPoint(int x, int y, int z, int type, int flag, int extra) {
        int[] pts = this.points;
        int[] lens = this.lengths;
        int[] invs = this.invLengths;
        if (this.count == 0) {
            this.totalLength = 0;
        } else {
            int idx = this.count - 1;
            int prev = idx * 3;
            int[] delta = vecA;
            // The difference runs from the new point to the previous one, and its direction does
            // not affect the length taken from it.
            delta[0] = pts[prev] - x;
            delta[1] = pts[prev + 1] - y;
            delta[2] = pts[prev + 2] - z;
            int len = FixedMath.squareRoot(FixedMath.squaredLength3(delta));
            lens[idx] = len;
            // evaluate multiplies by this value to turn a distance into a fraction of the segment.
            invs[idx] = FixedMath.divide(65536, len);
            this.totalLength += len;
        }
        int index = this.count;
        int base = index * 3;
        pts[base] = x;
        pts[base + 1] = y;
        pts[base + 2] = z;
        this.types[index] = (byte) type;
        this.flags[index] = (byte) flag;
        this.extras[index] = (byte) extra;
        this.distances[index] = this.totalLength;
        this.count++;
    }

    /**
     * Needs at least one point, or it throws. Call it after the last addPoint and before any
     * sampling, because evaluate reads the tangents and scaled tangents written here.
     */
    public final void buildCurve(boolean closed, boolean reverse) {
        int[] pts = this.points;
        int[] tans = this.tangents;
        int[] crv = this.curve;
        // Reverses the points in place by swapping index i with count-1-i. Each distance becomes
        // totalLength minus its partner's old distance, so the new first point again sits at 0,
        // and with an odd count the middle point is converted on its own where the indexes meet.
        if (reverse) {
            int hi;
            for (int i = 0; i < this.count; i++) {
                hi = this.count - (i + 1);
                if (i >= hi) {
                    if (i == hi) {
                        this.distances[i] = this.totalLength - this.distances[i];
                    }
                    break;
                }
                int tmp = this.lengths[i];
                this.lengths[i] = this.lengths[hi];
                this.lengths[hi] = tmp;
                tmp = this.invLengths[i];
                this.invLengths[i] = this.invLengths[hi];
                this.invLengths[hi] = tmp;
                int t0 = pts[i * 3];
                int t1 = pts[i * 3 + 1];
                int t2 = pts[i * 3 + 2];
                pts[i * 3] = pts[hi * 3];
                pts[i * 3 + 1] = pts[hi * 3 + 1];
                pts[i * 3 + 2] = pts[hi * 3 + 2];
                pts[hi * 3] = t0;
                pts[hi * 3 + 1] = t1;
                pts[hi * 3 + 2] = t2;
                byte b = this.types[i];
                this.types[i] = this.types[hi];
                this.types[hi] = b;
                b = this.flags[i];
                this.flags[i] = this.flags[hi];
                this.flags[hi] = b;
                b = this.extras[i];
                this.extras[i] = this.extras[hi];
                this.extras[hi] = b;
                tmp = this.distances[i];
                this.distances[i] = this.totalLength - this.distances[hi];
                this.distances[hi] = this.totalLength - tmp;
            }
            // After the swap each length sits one slot too late. Lengths [L0, L1, L2, x] for four
            // points become [x, L2, L1, L0], and shifting left gives [L2, L1, L0, L0]. New segment
            // 0 runs from old point 3 to old point 2, whose length is L2. Types shift the same way
            // with the first wrapping to the end, while flags and extras stay with their points.
            byte firstType = this.types[0];
            for (int i = 1; i < this.count; i++) {
                this.lengths[i - 1] = this.lengths[i];
                this.invLengths[i - 1] = this.invLengths[i];
                this.types[i - 1] = this.types[i];
            }
            this.types[this.count - 1] = firstType;
        }
        int i = 1 % this.count;
        int[] vA = vecA;
        int[] vB = vecB;
        int[] vC = vecC;
        // Starts at 1 (0 for a single point) and stops when it wraps back there, so every index including 0 is visited
        // exactly once; needs count of at least 1.
        do {
            int next = (i + 1) % this.count;
            int prev = (i - 1 + this.count) % this.count;
            int cur = i * 3;
            int nxt = next * 3;
            int prv = prev * 3;
            // On an open path the last point has no following neighbour and the first has no
            // preceding one. That side contributes a zero vector, so the tangent follows the
            // single remaining neighbour.
            if (!closed && i == this.count - 1) {
                vA[0] = 0;
                vA[1] = 0;
                vA[2] = 0;
            } else {
                vA[0] = pts[nxt] - pts[cur];
                vA[1] = pts[nxt + 1] - pts[cur + 1];
                vA[2] = pts[nxt + 2] - pts[cur + 2];
                FixedMath.normalizeVector(vA);
            }
            if (!closed && i == 0) {
                vB[0] = 0;
                vB[1] = 0;
                vB[2] = 0;
            } else {
                vB[0] = pts[prv] - pts[cur];
                vB[1] = pts[prv + 1] - pts[cur + 1];
                vB[2] = pts[prv + 2] - pts[cur + 2];
                FixedMath.normalizeVector(vB);
            }
            // Subtracting the unit direction to the previous point adds the direction away from
            // it, so the result bisects the incoming and outgoing directions. For three collinear
            // points the two unit vectors are opposite, and the difference lies along the line.
            vC[0] = vA[0] - vB[0];
            vC[1] = vA[1] - vB[1];
            vC[2] = vA[2] - vB[2];
            FixedMath.normalizeVector(vC);
            System.arraycopy(vC, 0, tans, cur, 3);
        } while ((i = (i + 1) % this.count) != 1 % this.count);
        // A closed path gains a segment from the last point back to point 0. Its length fills the
        // last slot and extends totalLength, while point distances stay as they are because the
        // segment comes after all of them.
        if (closed) {
            int last = this.count - 1;
            int lp = last * 3;
            vA[0] = pts[0] - pts[lp];
            vA[1] = pts[1] - pts[lp + 1];
            vA[2] = pts[2] - pts[lp + 2];
            int len = FixedMath.squareRoot(FixedMath.squaredLength3(vA));
            this.lengths[last] = len;
            this.invLengths[last] = FixedMath.divide(65536, len);
            this.totalLength += len;
        }
        // Runs after the closing length is stored so the last point's scaled tangent uses it. On
        // an open path that slot holds whatever the last lengths entry contains, which is 0 if
        // nothing wrote it.
        for (i = 0; i < this.count; i++) {
            int base = i * 3;
            int len = this.lengths[i];
            crv[base] = FixedMath.multiply(tans[base], len);
            crv[base + 1] = FixedMath.multiply(tans[base + 1], len);
            crv[base + 2] = FixedMath.multiply(tans[base + 2], len);
        }
    }

    public final int getTotalLength() {
        return this.totalLength;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getDistance(int index) {
        return this.distances[index];
    }

    /**
     * Returns the distance of the first point whose extra code equals the argument. 0 means none
     * matched, but it is also the answer for a match at the first point.
     */
    public final int findDistance(int type) {
        for (int i = 0; i < this.count; i++) {
            if (this.extras[i] == type) {
                return this.distances[i];
            }
        }
        return 0;
    }

    public final int getType(int index) {
        return this.types[index];
    }

    public final int getFlag(int index) {
        return this.flags[index];
    }

    public final int getExtra(int index) {
        return this.extras[index];
    }

    // --- Parameterization ---

    public final int allocSlot() {
        // Slots are handed out in order and never reused, so a 31st call overruns the 30-entry
        // arrays. The slot is zeroed and marked dirty so that the first read evaluates it.
        int slot = this.slotCount++;
        this.values[slot] = 0;
        this.offsets[slot] = 0;
        this.slopeA[slot][0] = 0;
        this.slopeA[slot][1] = 0;
        this.slopeA[slot][2] = 0;
        this.slopeB[slot][0] = 0;
        this.slopeB[slot][1] = 0;
        this.slopeB[slot][2] = 0;
        this.slopeC[slot][0] = 0;
        this.slopeC[slot][1] = 0;
        this.slopeC[slot][2] = 0;
        this.dirty[slot] = 1;
        return slot;
    }

    /**
     * Returns the index of the segment that holds the slot's offset, evaluated first if the offset
     * changed.
     */
    public final int getValue(int slot) {
        this.recompute(slot);
        return this.values[slot];
    }

    /**
     * Only a real change sets the dirty bit, so setting the same offset again costs no
     * re-evaluation.
     */
    public final void setOffset(int slot, int offset) {
        int v = wrap(offset);
        if (this.offsets[slot] != v) {
            this.offsets[slot] = v;
            this.dirty[slot] |= 1;
        }
    }

    /**
     * Applies at most one correction. With totalLength 1000, 1200 becomes 200 and -100 becomes
     * 900, but 2500 only becomes 1500, and exactly 1000 is kept because the test is strictly
     * greater.
     */
    public final int wrap(int offset) {
        if (offset > this.totalLength) {
            offset -= this.totalLength;
        }
        if (offset < 0) {
            offset += this.totalLength;
        }
        return offset;
    }

    public final int getOffset(int slot) {
        return this.offsets[slot];
    }

    /**
     * Returns the slot's cached tangent array itself, refreshed first if dirty, so its contents
     * change whenever the slot is recomputed.
     */
    public final int[] getSlope(int slot) {
        this.recompute(slot);
        return this.slopeB[slot];
    }

    /**
     * Gives the signed shortest way from a's offset to b's around a loop of totalLength. With
     * length 1000, a at 900 and b at 100, the raw -800 is below -500 and becomes +200. The lower
     * bound parses as (-totalLength) >> 1, which rounds toward negative infinity for odd lengths.
     */
    public final int offsetDelta(int a, int b) {
        int da = this.offsets[a];
        int db = this.offsets[b];
        int delta = db - da;
        if (delta > this.totalLength >> 1) {
            delta -= this.totalLength;
        } else if (delta < -this.totalLength >> 1) {
            delta += this.totalLength;
        }
        return delta;
    }

    public final void shiftOffset(int slot, int amount) {
        this.setOffset(slot, this.offsets[slot] + amount);
    }

    /**
     * Bit 1 of dirty marks a stale cache. Evaluation writes the position into slopeA and the
     * tangent into slopeB, stores the segment index, and then clears only that bit.
     */
    private void recompute(int slot) {
        if ((this.dirty[slot] & 1) != 0) {
            this.values[slot] = evaluate(this.offsets[slot], this.slopeA[slot],
                    this.slopeB[slot], null);
            this.dirty[slot] &= ~1;
        }
    }

    /**
     * Searches the stretch between the first point carrying extra code fromExtra and the point
     * carrying the neighbouring code for the spot nearest (px, pz) in the XZ plane. It writes the
     * signed sideways distance to result[0] and the distance along the path to result[1].
     */
    public final void solveClosest(int[] result, int px, int pz, int fromExtra, boolean neighborless) {
        // Codes are counted from the last point's extra, so they are taken to run from 0 up to
        // that value. With a last extra of 4, fromExtra 0 with neighborless true steps back to 4,
        // and fromExtra 4 with it false wraps forward to 0.
        int totalExtras = this.extras[this.count - 1] + 1;
        int neighborExtra;
        if (neighborless) {
            if ((neighborExtra = fromExtra - 1) < 0) {
                neighborExtra = totalExtras - 1;
            }
        } else if ((neighborExtra = fromExtra + 1) >= totalExtras) {
            neighborExtra -= totalExtras;
        }
        int lo = this.findDistance(fromExtra);
        int hi = this.findDistance(neighborExtra);
        // A result of 0 means the neighbouring code sits at the path start or is not found, so the
        // end of the path is used instead to give the bracket some width.
        if (hi == 0) {
            hi = this.totalLength;
        }

        // The probes use vecE and vecF because evaluate overwrites vecA to vecD.
        int[] probeA = vecE;
        int[] probeB = vecF;
        // Each round samples both ends of the bracket and moves the farther end to the midpoint,
        // until the ends are at most 65 apart; the Y coordinate is ignored throughout.
        do {
            evaluate(lo, probeA, null, null);
            evaluate(hi, probeB, null, null);
            int da = probeA[0] - px;
            int db = probeA[2] - pz;
            int dc = probeB[0] - px;
            int dd = probeB[2] - pz;
            int distA = FixedMath.sumOfSquares(da, db);
            int distB = FixedMath.sumOfSquares(dc, dd);
            // Addition binds tighter than the shift, so this is the average of the two ends.
            int mid = hi + lo >> 1;
            if (distA < distB) {
                hi = mid;
            } else {
                lo = mid;
            }
        } while (Math.abs(lo - hi) > 65);

        int mid = hi + lo >> 1;
        result[1] = mid;
        evaluate(mid, probeA, probeB, null);
        int dx = probeA[0] - px;
        int dz = probeA[2] - pz;
        int dist = FixedMath.magnitude(dx, dz);
        // The sign of this XZ cross product of the offset (path point minus query) with the path
        // tangent tells the side. For a tangent along +x and a query at larger z, dz is negative
        // and the product is positive.
        int cross = FixedMath.multiply(dx, probeB[2]) - FixedMath.multiply(dz, probeB[0]);
        if (cross < 0) {
            dist = -dist;
        }
        result[0] = dist;
    }

    /**
     * Walks the lengths from segment 0, so the cost grows with count, and a distance exactly on a
     * boundary stays in the earlier segment. With lengths 100, 50, 80, distance 120 passes segment
     * 0 (sum 100) and stops at 1 because 150 is not below 120. Past the last segment the index
     * wraps to 0 while the sum keeps growing.
     */
    public final int findSegment(int distance) {
        int accumulated = 0;
        int index = 0;
        int[] lens = this.lengths;
        int cnt = this.count;
        while (accumulated + lens[index] < distance) {
            accumulated += lens[index];
            if (++index == cnt) {
                index = 0;
            }
        }
        return index;
    }

    /**
     * Finds the segment, turns the distance into a local parameter t through the stored inverse
     * length, and fills position and tangent for whichever output arrays are non-null; returns the
     * segment index.
     */
    private int evaluate(int distance, int[] outPos, int[] outTan, int[] outCurve) {
        int seg;
        // The segment after the last one is 0, which on a closed path is the far end of the
        // closing segment.
        int nextSeg = (seg = this.findSegment(distance)) + 1 >= this.count ? 0 : seg + 1;
        int base = seg * 3;
        int next = nextSeg * 3;
        // t counts from 0 at the segment start, with 65536 standing for the segment end (1.0,
        // matching the >> 16 used below).
        int t = FixedMath.multiply(distance - this.distances[seg], this.invLengths[seg]);
        int[] tang = this.tangents;
        int[] nextTan = vecA;
        int[] startPt = vecB;
        int[] nextPt = vecC;
        int[] startCurve = vecD;
        // Both end tangents are scaled by this segment's length. curve holds the next point's
        // tangent scaled by that point's own outgoing length, so the end tangent is rebuilt here
        // instead of read from curve.
        int segLen = this.lengths[seg];
        nextTan[0] = FixedMath.multiply(tang[next], segLen);
        nextTan[1] = FixedMath.multiply(tang[next + 1], segLen);
        nextTan[2] = FixedMath.multiply(tang[next + 2], segLen);
        System.arraycopy(this.points, next, nextPt, 0, 3);
        System.arraycopy(this.points, base, startPt, 0, 3);
        System.arraycopy(this.curve, base, startCurve, 0, 3);
        if (outPos != null) {
            int x0 = startPt[0], y0 = startPt[1], z0 = startPt[2];
            int x1 = nextPt[0], y1 = nextPt[1], z1 = nextPt[2];
            int cs0 = startCurve[0], cs1 = startCurve[1], cs2 = startCurve[2];
            int cs3 = nextTan[0], cs4 = nextTan[1], cs5 = nextTan[2];
            // These are the cubic and quadratic Hermite coefficients. At t 0 the sum is x0, and at
            // t 1.0 the terms cancel as 2x0-2x1+m0+m1-3x0+3x1-2m0-m1+m0+x0 = x1, so neighbouring
            // segments meet at their shared point.
            int cx = x0 * 2 + x1 * -2 + cs0 + cs3;
            int cy = y0 * 2 + y1 * -2 + cs1 + cs4;
            int cz = z0 * 2 + z1 * -2 + cs2 + cs5;
            int bx = x0 * -3 + x1 * 3 + cs0 * -2 - cs3;
            int by = y0 * -3 + y1 * 3 + cs1 * -2 - cs4;
            int bz = z0 * -3 + z1 * 3 + cs2 * -2 - cs5;
            long t2 = FixedMath.multiply(t, t);
            long t3 = FixedMath.multiply(t, (int) t2);
            // The products are formed in long before the 16-bit shift, so a coefficient times t
            // cubed does not overflow int.
            outPos[0] = (int) (t3 * cx + t2 * bx + (long) t * cs0 >> 16) + x0;
            outPos[1] = (int) (t3 * cy + t2 * by + (long) t * cs1 >> 16) + y0;
            outPos[2] = (int) (t3 * cz + t2 * bz + (long) t * cs2 >> 16) + z0;
        }
        if (outTan != null) {
            int x0 = startPt[0], y0 = startPt[1], z0 = startPt[2];
            int x1 = nextPt[0], y1 = nextPt[1], z1 = nextPt[2];
            int cs0 = startCurve[0], cs1 = startCurve[1], cs2 = startCurve[2];
            int cs3 = nextTan[0], cs4 = nextTan[1], cs5 = nextTan[2];
            // Derivative of the position cubic, using 3 and 2 times the coefficients above. It
            // yields the start scaled tangent at t 0 and the end one at t 1.0.
            int cx = x0 * 6 + x1 * -6 + cs0 * 3 + cs3 * 3;
            int cy = y0 * 6 + y1 * -6 + cs1 * 3 + cs4 * 3;
            int cz = z0 * 6 + z1 * -6 + cs2 * 3 + cs5 * 3;
            int bx = x0 * -6 + x1 * 6 + cs0 * -4 + cs3 * -2;
            int by = y0 * -6 + y1 * 6 + cs1 * -4 + cs4 * -2;
            int bz = z0 * -6 + z1 * 6 + cs2 * -4 + cs5 * -2;
            long t2 = FixedMath.multiply(t, t);
            outTan[0] = (int) (t2 * cx + (long) t * bx >> 16) + cs0;
            outTan[1] = (int) (t2 * cy + (long) t * by >> 16) + cs1;
            outTan[2] = (int) (t2 * cz + (long) t * bz >> 16) + cs2;
        }
        return seg;
    }

    /**
     * Evaluates directly with no slot caching, writing into the caller's arrays and returning the
     * segment index.
     */
    public final int sample(int distance, int[] outPos, int[] outTan, int[] outCurve) {
        return this.evaluate(distance, outPos, outTan, outCurve);
    }
}
