package com.ea.sdk;

/**
 * Holds text as a slice of a byte array, either two bytes per unit or one byte per unit, with a
 * writable bit that every mutator checks first.
 */
public final class TextBuffer
{
	// ===========================================================
	// Fields
	// ===========================================================

	private static String emptyText = null;
	
	byte[]	data;			// unit storage
	int		offset;		// reference point in data buffer
	short	length;		// length in units
	byte	flags;		// low 7 bits: {00} - two-byte units, {01} - one-byte units; high bit - writable

	private byte[]    digits;

	// copy helper
	private static int copyUnits(byte[] s, int start, byte[] t, int j, short count, int s_enc, int t_enc)
	{
		// Byte count, not unit count: two-byte targets need twice as many bytes, so 5 units become
		// 10 bytes.
		int termination = (t_enc == 0 ? count << 1 : count);
		
		// plain copy
		if ((s_enc == t_enc) || (s_enc == 1 && t_enc != 0))
		{
			// Raw copy covers equal encodings and one-byte sources into any non-zero target
			// encoding; one-byte into two-byte always goes through the loop below.
			System.arraycopy(s, start, t, j, termination);
		}
		
		// conversion to unicode
		else
		{
			short c;
			for (int i = start; i < start + count; i++)
			{
				// decode unit
				c = (short)(s[i] & 0xff);
				// Bytes up to 0x7f pass through unchanged; only higher bytes are mapped through
				// SDKUtils.decodeByte.
				if (c > 0x7f)
				{
					c = SDKUtils.decodeByte(c);
				}
				t[j++] = (byte)(c >> 8);
				t[j++] = (byte)(c);
			}
		}
		
		return termination;
	}
	
	// ===========================================================
	// Public methods
	// ===========================================================

	public TextBuffer(String string)
	{
		this.flags = 1;
		this.offset = 0;
		this.length = (short)string.length();

		// initialize buffer
		this.data = new byte[this.length];

		// fill in the new bytes with unicode symbols without any decoding
		// in order not to produce additional wasting instances of strings
		for (int i = 0; i < this.length; i++)
		{
			// Each char is stored as one byte, encoded above 0x7f the same way setChar does.
			short u = (short)string.charAt(i);
			if (u > 0x7f)
			{
				u = SDKUtils.encodeChar(u);
			}
			this.data[i] = (byte)u;
		}
	}

	public TextBuffer()
	{
	}

	// initialize empty buffer
	public TextBuffer(int size, int options)
	{		
		// initialize buffer
		// use writable twobyte symbols
		this.flags = (byte)-128;
		// Sized for two-byte units, so size is a capacity in units; appends never grow data, so
		// going past it throws.
		this.data = new byte[size << 1];
		this.offset = 0;
		
		// initialize empty string
		this.length = (short)0;
	}

	private boolean isWritable()
	{
		if ((flags & 0x80) != 0)
		{
			return true;
		}

		return false;
	}

	public final TextBuffer append(TextBuffer buffer)
	{
		// check if string is writable
		if (!this.isWritable())
		{
			return this;
		}

		byte t_enc = (byte)(this.flags & 0x7f);
		// check if buffer can be appended
		byte s_enc = (byte)(buffer.flags & 0x7f);
		// Appends are refused when the source would need conversion the target cannot hold, that
		// is a two-byte source into a one-byte buffer.
		if (s_enc != t_enc && s_enc != 1 && t_enc != 0)
		{
			return this;
		}

		int i = this.offset;

		// offset = eofstring
		int j = (t_enc == 0 ? this.length << 1 : this.length);

		// translate contents of concatenated buffer
		copyUnits(buffer.data, buffer.offset, this.data, i + j, buffer.length, s_enc, t_enc);
		
		// adjust length of buffer
		this.length += buffer.length;

		return this;
	}

	public final TextBuffer append(String string)
	{
		//check if string is writable
		if (!this.isWritable())
		{
			return this;
		}

		// store old length
		short l = this.length;

		// increase string length with the length of inserted string
		this.length += string.length();

		// fill in the new bytes with unicode symbols without any decoding
		// in order not to produce additional wasting instances of strings
		for (int i = 0; i < string.length(); i++)
		{
			// Writes go through setChar so non-ASCII chars get encoded for one-byte buffers.
			this.setChar(l + i, string.charAt(i));
		}

		return this;
	}

	public final TextBuffer appendInt(int value)
	{
		if (!isWritable())
		{
			return this;
		}

		// int has up to 10 digits plus a minus sign
		if (this.digits == null)
		{
			this.digits = new byte[11];
		}

		int i = 0;
		int j = 10;
		// Widened to long so negating Integer.MIN_VALUE does not overflow.
		long k = value;

		if (value < 0)
		{
			k = -k;
		}

		// go from ones to tens
		for (i = 10; i >= 0; i--)
		{
			// Writes all 11 slots; j ends at the leftmost non-zero digit, so leading zeros are
			// skipped, and zero itself keeps j at 10, leaving a single '0'.
			this.digits[i] = (byte)('0' | (k % 10));
			k /= 10;

			if (this.digits[i] != '0')
			{
				j = i;
			}
		}

		if (value < 0)
		{
			// One slot before the first digit is always free, because 10 digits fill slots 1 to
			// 10.
			digits[--j] = (byte)'-';
		}

		// append one-byte digits at the end of string
		short count = (short)(11 - j);
		byte enc = (byte)(this.flags & 0x7f);
		// Digits are treated as one-byte source units and written after the current end.
		copyUnits(digits, j, this.data, this.offset + (enc == 0 ? this.length << 1 : this.length), count, 1, enc);
		this.length += count;

		return this;
	}

	public final void setChar(int index, char c)
	{
		// check if string is writable
		if (!this.isWritable())
		{
			return;
		}

		byte enc = (byte)(flags & 0x7f);
		short u = (short)c;

		// encode unit symbol
		if (u > 0x7f && enc != 0)
		{
			u = SDKUtils.encodeChar(u);
		}

		// Byte position of the unit: two-byte buffers use index*2.
		int i = this.offset + (enc == 0 ? index << 1 : index);

		// write 16-bit symbol
		if (enc == 0)
		{
			data[i++] = (byte)(u >> 8);
		}

		// write single symbol
		data[i] = (byte)(u);
	}

	public final char charAt(int index)
	{
		// Reads a raw unit; one-byte buffers store encoded bytes, so high values are decoded back.
		char c = (char)this.unitAt(index);

		// check if need decode to unicode
		if (c > 0x7f && (this.flags & 0x7f) != 0)
		{
			c = (char)SDKUtils.decodeByte((short)c);
		}

		return c;
	}

	final short unitAt(int index)
	{
		// check if two-byte encoding
		if ((this.flags & 0x7f) == 0)
		{
			int i = this.offset + (index << 1);

			// extract 16-bit symbol
			return (short)((short)((data[i] & 0xff) << 8) | (short)(data[i + 1] & 0xff));
		}

		// extract single symbol
		return (short)(data[this.offset + index] & 0xff);
	}

	/**
	 * Builds a new buffer where a backslash followed by a character from '0' to 'Z' is replaced by
	 * text[c - '0'], and a doubled backslash leaves one backslash.
	 */
	private TextBuffer substitute(TextBuffer[] text)
	{
		int i = 0;
		int j = 0;
		int k = 0;
		int p = this.flags & 0x7f;

		// prepare resultant buffer
		var result = new TextBuffer();
		result.flags = (byte)p;
		result.offset = 0;

		// locate parameters
		for (i = 0; i < text.length; i++)
		{
			if (text[i] != null)
			{
				// each parameter replaces a two-unit format specifier
				k += text[i].length - 2;
				// Any parameter in a different encoding that is not one-byte forces a two-byte
				// result.
				if ((p = (byte)(text[i].flags & 0x7f)) != result.flags && p != 1)
				{
					result.flags = 0;
				}
			}
		}

		// adjust out buffer base type
		p = result.flags == 0 ? 1 : 0;

		// prepare resultant buffer
		if (k < 0)
		{
			// The estimate can go negative when specifiers outnumber parameter text; the buffer
			// then grows on demand below.
			k = 0;
		}

		// Parsed as (length + k) << p, so it is an initial byte capacity.
		result.data = new byte[this.length + k << p];

		// unit size shift of the source buffer
		int shift = (this.flags & 0x7f) == 0 ? 1 : 0;

		// translate
		for (i = j = 0, k = 0; i < this.length; i++)
		{
			// extract source string symbol
			short c = (this.flags & 0x7f) == 0
				? (short)((data[this.offset + (i << 1)] & 0xff) << 8 | data[this.offset + (i << 1) + 1] & 0xff)
				: (short)(data[this.offset + i] & 0xff);

			// check format specifier pattern
			if (c == '\\')
			{
				// update resultant string
				if (j + ((short)(i - k) << p) > result.data.length)
				{
					// expand result buffer
					byte[] ss = new byte[j + ((short)(i - k) << p)];
					System.arraycopy(result.data, 0, ss, 0, j);
					result.data = ss;
				}

				j += copyUnits(this.data, this.offset + (k << shift), result.data, j, (short)(i - k), this.flags & 0x7f, result.flags);
				// k marks the start of the next literal run; it points at the backslash until an
				// escape is resolved.
				k = i++;
				if (i < this.length)
				{
					c = (this.flags & 0x7f) == 0
						? (short)((data[this.offset + (i << 1)] & 0xff) << 8 | data[this.offset + (i << 1) + 1] & 0xff)
						: (short)(data[this.offset + i] & 0xff);
					
					if (c == '\\')
					{
						// Starts the next run at the second backslash, so one backslash is
						// emitted.
						k = i;
					}
					
					// update resultant string
					else if (c >= '0' && c <= 'Z')
					{
						// A specifier without a matching entry, or with a null entry, fails here.
						if (j + (text[c -= '0'].length << p) > result.data.length)
						{
							// expand result buffer
							byte[] ss = new byte[j + (text[c].length << p)];
							System.arraycopy(result.data, 0, ss, 0, j);
							result.data = ss;
						}

						// append specified parameter
						j += copyUnits(text[c].data, text[c].offset, result.data, j, text[c].length, (byte)(text[c].flags & 0x7f), result.flags);
						// The run resumes after the specifier character, dropping both specifier
						// units.
						k = i + 1;
					}
				}
			}
		}

		// update resultant string
		if (j + ((short)(this.length - k) << p) > result.data.length)
		{
			// expand result buffer
			byte[] ss = new byte[j + ((short)(this.length - k) << p)];
			System.arraycopy(result.data, 0, ss, 0, j);
			result.data = ss;
		}

		// Copies the literal tail after the last escape.
		j += copyUnits(this.data, this.offset + (k << shift), result.data, j, (short)(this.length - k), this.flags & 0x7f, result.flags);

		// finalize resultant buffer
		if (j < result.data.length)
		{
			byte[] res = new byte[j];
			System.arraycopy(result.data, 0, res, 0, j);
			result.data = res;
		}

		// set buffer length
		result.length = (short)(j >> p);

		return result;
	}

	// ===========================================================
	// Overridden methods
	// ===========================================================

	public final String toString()
	{
		var s = new StringBuffer(this.length);
		for (int i = 0; i < this.length; i++)
		{
			s.append(this.charAt(i));
		}

		return s.toString();
	}

	public final TextBuffer duplicate()
	{
		var A = this;
		// B is always empty, so the result copies only this buffer.
		var B = new TextBuffer("");

		// prepare resultant string
		var s = new TextBuffer();
		s.length = (short)(A.length + B.length);
		s.offset = (byte)0;

		// inherit encoding
		byte enc;
		if ((enc = (byte)(this.flags & 0x7f)) != (byte)(B.flags & 0x7f) && (byte)(B.flags & 0x7f) != 1)
		{
			// generate buffer of conforming encoding
			s.flags = (byte)0;
		}
		else
		{
			s.flags = enc;
		}

		// generate resultant buffer of specified length
		s.data = new byte[s.flags == (byte)0 ? s.length << 1 : s.length];

		// translate contents of A buffer
		int j = copyUnits(A.data, A.offset, s.data, 0, A.length, enc, s.flags);

		// translate contents of B buffer
		enc = (byte)(B.flags & 0x7f);
		copyUnits(B.data, B.offset, s.data, j, B.length, enc, s.flags);

		return s;
	}

	// ===========================================================
	// Getters & setters
	// ===========================================================

	public final int getLength()
	{
		return (length);
	}

	public final int getEncoding()
	{
		return (flags & 0x7f);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	public final TextBuffer concat(int var)
	{
		// substitute the value as the only format parameter
		TextBuffer[] va = new TextBuffer[1];
		var s = new StringBuffer();
		s.append(var);
		String S = s.toString();
		va[0] = new TextBuffer(S);
		return this.substitute(va);
	}
	
	public final TextBuffer concat(String var)
	{
		// substitute the string as the only format parameter
		TextBuffer[] va = new TextBuffer[1];
		va[0] = new TextBuffer(var);
		return this.substitute(va);
	}
	
	public final TextBuffer concat(TextBuffer var)
	{
		// substitute the buffer as the only format parameter
		TextBuffer[] va = new TextBuffer[1];
		va[0] = var;
		return this.substitute(va);
	}	
	
	/**
	 * Only changes the unit count; data is never resized, so growing past capacity reads beyond
	 * the written units.
	 */
	public final void setLength(int length)
	{
		// check if string is writable
		if (!this.isWritable())
		{
			return;
		}

		this.length = (short)length;
	}
}
