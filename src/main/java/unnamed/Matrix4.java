/*
 * Holds a 4x4 transform in 16.16 fixed point, stored row-major as elements[row*4+col], with the
 * translation in column 3. Callers start from identity, then translate, scale and rotate, each of
 * which multiplies the current matrix on the right by the new step; transform then applies the
 * result to a vector in place. The temporary arrays and scratch matrix are static and shared by
 * every instance, so these calls must not overlap across threads.
 */
package unnamed;

public final class Matrix4
{

	/**
	 * Identity with 65536 as 1.0 on the diagonal; reset copies it rather than allocating.
	 */
	private static final int[]	IDENTITY	= new int[] {	65536, 0, 0, 0,
														0, 65536, 0, 0,
														0, 0, 65536, 0,
														0, 0, 0, 65536 };
	private static final int[]	tmpA		= new int[4];
	private static final int[]	tmpB		= new int[4];
	/**
	 * Shared rotation matrix filled by rotate; the reset there keeps its column 3 and row 3 at
	 * identity values.
	 */
	private static final Matrix4	SCRATCH		= new Matrix4();

	private final int[]			elements	= new int[16];

	public Matrix4()
	{
		reset();
	}

	public final void reset()
	{
		System.arraycopy( IDENTITY, 0, elements, 0, 16 );
	}

	/**
	 * Adds, for each row, the dot product of that row's first three entries with the offset to its
	 * column-3 entry, which equals the product of this matrix and a translation; columns 0 to 2
	 * stay unchanged.
	 */
	public final void translate( int dX, int dY, int dZ )
	{
		int[] u = tmpA;
		u[ 0 ] = dX;
		u[ 1 ] = dY;
		u[ 2 ] = dZ;
		int[] v = tmpB;
		int[] t = elements;
		System.arraycopy( t, 0, v, 0, 3 );
		t[ 3 ] += FixedMath.dot3( v, u );
		System.arraycopy( t, 4, v, 0, 3 );
		t[ 7 ] += FixedMath.dot3( v, u );
		System.arraycopy( t, 8, v, 0, 3 );
		t[ 11 ] += FixedMath.dot3( v, u );
		System.arraycopy( t, 12, v, 0, 3 );
		t[ 15 ] += FixedMath.dot3( v, u );
	}

	/**
	 * Multiplies columns 0, 1 and 2 by the matching factor, which is the same as multiplying on
	 * the right by a diagonal scale; column 3 is left alone.
	 */
	public final void scale( int sX, int sY, int sZ )
	{
		int[] t = elements;
		t[ 0 ] = FixedMath.multiply( t[ 0 ], sX );
		t[ 1 ] = FixedMath.multiply( t[ 1 ], sY );
		t[ 2 ] = FixedMath.multiply( t[ 2 ], sZ );
		t[ 4 ] = FixedMath.multiply( t[ 4 ], sX );
		t[ 5 ] = FixedMath.multiply( t[ 5 ], sY );
		t[ 6 ] = FixedMath.multiply( t[ 6 ], sZ );
		t[ 8 ] = FixedMath.multiply( t[ 8 ], sX );
		t[ 9 ] = FixedMath.multiply( t[ 9 ], sY );
		t[ 10 ] = FixedMath.multiply( t[ 10 ], sZ );
		t[ 12 ] = FixedMath.multiply( t[ 12 ], sX );
		t[ 13 ] = FixedMath.multiply( t[ 13 ], sY );
		t[ 14 ] = FixedMath.multiply( t[ 14 ], sZ );
	}

	public final void rotate( int degree, int rX, int rY, int rZ )
	{
		if ( degree == 0 ) return;
		int radians = FixedMath.toRadians( degree );
		int rAC = FixedMath.cosine( radians >> 1 );
		int rAS = FixedMath.sine( radians >> 1 );
		int x = FixedMath.multiply( rAC, rX );
		int y = FixedMath.multiply( rAC, rY );
		int z = FixedMath.multiply( rAC, rZ );
		int w = rAS;
		Matrix4 M4 = this;
		int[] q = tmpA;
		q[ 0 ] = x;
		q[ 1 ] = y;
		q[ 2 ] = z;
		q[ 3 ] = w;
		Matrix4 P = SCRATCH;
		P.reset();
		// Scales the four components to unit length by multiplying each by 1.0 divided by their
		// length.
		int n = FixedMath.squaredLength4( q );
		int len = FixedMath.squareRoot( n );
		int mad = FixedMath.divide( 65536, len );
		q[ 0 ] = FixedMath.multiply( x, mad );
		q[ 1 ] = FixedMath.multiply( y, mad );
		q[ 2 ] = FixedMath.multiply( z, mad );
		q[ 3 ] = FixedMath.multiply( w, mad );
		int xx = FixedMath.multiplyDoubled( q[ 0 ], q[ 0 ] );
		int xy = FixedMath.multiplyDoubled( q[ 0 ], q[ 1 ] );
		int xz = FixedMath.multiplyDoubled( q[ 0 ], q[ 2 ] );
		int xw = FixedMath.multiplyDoubled( q[ 0 ], q[ 3 ] );
		int yy = FixedMath.multiplyDoubled( q[ 1 ], q[ 1 ] );
		int yz = FixedMath.multiplyDoubled( q[ 1 ], q[ 2 ] );
		int yw = FixedMath.multiplyDoubled( q[ 1 ], q[ 3 ] );
		int zz = FixedMath.multiplyDoubled( q[ 2 ], q[ 2 ] );
		int zw = FixedMath.multiplyDoubled( q[ 2 ], q[ 3 ] );
		int[] u = P.elements;
		// Fills only the upper 3x3 from the doubled products, in the unit-quaternion rotation
		// layout; indices 3, 7 and 11 and row 3 keep their reset values.
		u[ 0 ] = 65536 - ( yy + zz );
		u[ 1 ] = xy - zw;
		u[ 2 ] = xz + yw;
		u[ 4 ] = xy + zw;
		u[ 5 ] = 65536 - ( xx + zz );
		u[ 6 ] = yz - xw;
		u[ 8 ] = xz - yw;
		u[ 9 ] = yz + xw;
		u[ 10 ] = 65536 - ( xx + yy );
		Matrix4 A = P;
		Matrix4 B = M4;
		int[] tA = A.elements; // A[ k * 4 + j ]
		// Entries are read into longs because the product of two 16.16 values, such as 65536 *
		// 65536 = 2^32, overflows int before the shift by 16.
		long ta0 = tA[ 0 ];
		long ta1 = tA[ 1 ];
		long ta2 = tA[ 2 ];
		long ta3 = tA[ 3 ];
		long ta4 = tA[ 4 ];
		long ta5 = tA[ 5 ];
		long ta6 = tA[ 6 ];
		long ta7 = tA[ 7 ];
		long ta8 = tA[ 8 ];
		long ta9 = tA[ 9 ];
		long ta10 = tA[ 10 ];
		long ta11 = tA[ 11 ];
		int[] tB = B.elements; // B[ i * 4 + k ]
		long tb0 = tB[ 0 ];
		long tb1 = tB[ 1 ];
		long tb2 = tB[ 2 ];
		long tb3 = tB[ 3 ];
		// Each row of B is cached before it is overwritten, so B * A is formed in place row by
		// row. A's column 3 is zero, so the translation entry keeps its old value; it is shifted
		// up 16 so that it survives the final shift.
		tB[ 0 ] = ( int )( ( tb0 * ta0 + tb1 * ta4 + tb2 * ta8 ) >> 16 );
		tB[ 1 ] = ( int )( ( tb0 * ta1 + tb1 * ta5 + tb2 * ta9 ) >> 16 );
		tB[ 2 ] = ( int )( ( tb0 * ta2 + tb1 * ta6 + tb2 * ta10 ) >> 16 );
		tB[ 3 ] = ( int )( ( tb0 * ta3 + tb1 * ta7 + tb2 * ta11 + ( tb3 << 16 ) ) >> 16 );
		long tb4 = tB[ 4 ];
		long tb5 = tB[ 5 ];
		long tb6 = tB[ 6 ];
		long tb7 = tB[ 7 ];
		tB[ 4 ] = ( int )( ( tb4 * ta0 + tb5 * ta4 + tb6 * ta8 ) >> 16 );
		tB[ 5 ] = ( int )( ( tb4 * ta1 + tb5 * ta5 + tb6 * ta9 ) >> 16 );
		tB[ 6 ] = ( int )( ( tb4 * ta2 + tb5 * ta6 + tb6 * ta10 ) >> 16 );
		tB[ 7 ] = ( int )( ( tb4 * ta3 + tb5 * ta7 + tb6 * ta11 + ( tb7 << 16 ) ) >> 16 );
		long tb8 = tB[ 8 ];
		long tb9 = tB[ 9 ];
		long tb10 = tB[ 10 ];
		long tb11 = tB[ 11 ];
		tB[ 8 ] = ( int )( ( tb8 * ta0 + tb9 * ta4 + tb10 * ta8 ) >> 16 );
		tB[ 9 ] = ( int )( ( tb8 * ta1 + tb9 * ta5 + tb10 * ta9 ) >> 16 );
		tB[ 10 ] = ( int )( ( tb8 * ta2 + tb9 * ta6 + tb10 * ta10 ) >> 16 );
		tB[ 11 ] = ( int )( ( tb8 * ta3 + tb9 * ta7 + tb10 * ta11 + ( tb11 << 16 ) ) >> 16 );
	}

	/**
	 * Multiplies the 16.16 vector (x, y, z, w) by this matrix and writes the result back into vec.
	 * It branches on w so that the common cases skip work.
	 */
	public final void transform( int[] vec )
	{
		int[] M = elements;
		int w;
		// A w of 0 marks a direction, so column 3 contributes nothing.
		if ( ( w = vec[ 3 ] ) == 0 )
		{
			long x = vec[ 0 ];
			long y = vec[ 1 ];
			long z = vec[ 2 ];
			long m0 = M[ 0 ];
			long m1 = M[ 1 ];
			long m2 = M[ 2 ];
			long m3 = M[ 3 ];
			vec[ 0 ] = ( int )( ( m0 * x + m1 * y + m2 * z + 0L ) >> 16 );
			long m4 = M[ 4 ];
			long m5 = M[ 5 ];
			long m6 = M[ 6 ];
			long m7 = M[ 7 ];
			vec[ 1 ] = ( int )( ( m4 * x + m5 * y + m6 * z + 0L ) >> 16 );
			long m8 = M[ 8 ];
			long m9 = M[ 9 ];
			long m10 = M[ 10 ];
			long m11 = M[ 11 ];
			vec[ 2 ] = ( int )( ( m8 * x + m9 * y + m10 * z + 0L ) >> 16 );
			long m12 = M[ 12 ];
			long m13 = M[ 13 ];
			long m14 = M[ 14 ];
			long m15 = M[ 15 ];
			vec[ 3 ] = ( int )( ( m12 * x + m13 * y + m14 * z + 0L ) >> 16 );
		}
		else if ( w == 65536 )
		{
			// For w of 1.0 the translation is added directly, shifted up 16. For example, identity
			// with M[3] = 131072 and vec (65536, 0, 0, 65536) gives vec[0] = (2^32 + 2^33) >> 16 =
			// 196608, or 3.0.
			long x = vec[ 0 ];
			long y = vec[ 1 ];
			long z = vec[ 2 ];
			vec[ 0 ] = ( int )( ( ( long )M[ 0 ] * x + ( long )M[ 1 ] * y + ( long )M[ 2 ] * z + ( ( long )M[ 3 ] << 16 ) ) >> 16 );
			vec[ 1 ] = ( int )( ( ( long )M[ 4 ] * x + ( long )M[ 5 ] * y + ( long )M[ 6 ] * z + ( ( long )M[ 7 ] << 16 ) ) >> 16 );
			vec[ 2 ] = ( int )( ( ( long )M[ 8 ] * x + ( long )M[ 9 ] * y + ( long )M[ 10 ] * z + ( ( long )M[ 11 ] << 16 ) ) >> 16 );
			vec[ 3 ] = ( int )( ( ( long )M[ 12 ] * x + ( long )M[ 13 ] * y + ( long )M[ 14 ] * z + ( ( long )M[ 15 ] << 16 ) ) >> 16 );
		}
		else
		{
			// Any other w uses the full product. x, y and z are copied first because vec is
			// overwritten row by row, and the result is not divided by the new w.
			long x = vec[ 0 ];
			long y = vec[ 1 ];
			long z = vec[ 2 ];
			long m0 = M[ 0 ];
			long m1 = M[ 1 ];
			long m2 = M[ 2 ];
			long m3 = M[ 3 ];
			vec[ 0 ] = ( int )( ( m0 * x + m1 * y + m2 * z + m3 * w ) >> 16 );
			long m4 = M[ 4 ];
			long m5 = M[ 5 ];
			long m6 = M[ 6 ];
			long m7 = M[ 7 ];
			vec[ 1 ] = ( int )( ( m4 * x + m5 * y + m6 * z + m7 * w ) >> 16 );
			long m8 = M[ 8 ];
			long m9 = M[ 9 ];
			long m10 = M[ 10 ];
			long m11 = M[ 11 ];
			vec[ 2 ] = ( int )( ( m8 * x + m9 * y + m10 * z + m11 * w ) >> 16 );
			long m12 = M[ 12 ];
			long m13 = M[ 13 ];
			long m14 = M[ 14 ];
			long m15 = M[ 15 ];
			vec[ 3 ] = ( int )( ( m12 * x + m13 * y + m14 * z + m15 * w ) >> 16 );

		}
	}

}
