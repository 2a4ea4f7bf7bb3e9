/*
 * Reads primitive arrays of one to four dimensions from an SDKInputStream. The one-dimensional
 * readers take their length from the caller. Each multi-dimensional reader first reads a signed
 * 16-bit count and hands every element to the reader one dimension lower, so a four-dimensional
 * read descends through the three-, two- and one-dimensional readers in turn. Every reader fills a
 * caller-supplied array when one is given and allocates only when it is null, so existing storage
 * can be refilled across loads.
 */
package com.ea.game;

import com.ea.sdk.SDKInputStream;

import java.io.IOException;

public class BinarySerializer {

    /**
     * Reads len raw bytes, each narrowed to byte from the int that read returns. With len of zero
     * or less nothing is read and the given array, possibly null, comes back as is. A non-null
     * array must hold at least len elements.
     */
    public static byte[] BS_ReadByteArray(SDKInputStream bis, int len, byte[] array, int start) throws IOException {
        byte[] result = array;
        if (len > 0) {
            if (result == null) {
                result = new byte[len];
            }
            for (int i = 0; i < len; ++i) {
                result[i] = (byte) bis.read();
            }
        }
        return result;
    }


    /**
     * Fills indexes start through len - 1 with one readShort each. For example, start = 2 and len
     * = 5 read three shorts into slots 2, 3 and 4, and a freshly allocated array keeps zeros
     * before start.
     */
    public static short[] BS_ReadShortArray(SDKInputStream bis, int len, short[] array, int start) throws IOException {
        short[] result = array;
        if (len > 0) {
            if (result == null) {
                result = new short[len];
            }
            for (int i = start; i < len; ++i) {
                result[i] = bis.readShort();
            }
        }
        return result;
    }

    /**
     * Same contract as the byte reader, but takes one readInt per element.
     */
    public static int[] BS_ReadIntArray(SDKInputStream bis, int len, int[] array, int start) throws IOException {
        int[] result = array;
        if (len > 0) {
            if (result == null) {
                result = new int[len];
            }
            for (int i = 0; i < len; ++i) {
                result[i] = bis.readInt();
            }
        }
        return result;
    }

    /**
     * Stream layout is a short row count, then for each row a short length followed by that many
     * bytes. A row whose length is zero or less consumes only its length field and keeps its
     * previous value, which is null in a newly allocated array. For example, the sequence 2, 3,
     * b0, b1, b2, 0 yields a three-byte first row and a null second row. A non-null array must
     * have at least as many rows as the count read.
     */
    public static byte[][] BS_ReadByteArray(SDKInputStream bis, byte[][] array) throws IOException {
        byte[][] result = array;
        int dim_1 = bis.readShort();
        if (dim_1 > 0) {
            if (result == null) {
                result = new byte[dim_1][];
            }
            for (int i = 0; i < dim_1; ++i) {
                int len_1 = bis.readShort();
                if (len_1 > 0) {
                    result[i] = BS_ReadByteArray(bis, len_1, result[i], 0);
                }
            }
        }
        return result;
    }

    /**
     * Same layout as the two-dimensional byte reader, with each element taken by readShort. Rows
     * are filled from index 0 because the nested call passes start 0.
     */
    public static short[][] BS_ReadShortArray(SDKInputStream bis, short[][] array) throws IOException {
        short[][] result = array;
        int dim_1 = bis.readShort();
        if (dim_1 > 0) {
            if (result == null) {
                result = new short[dim_1][];
            }
            for (int i = 0; i < dim_1; ++i) {
                int len_1 = bis.readShort();
                if (len_1 > 0) {
                    result[i] = BS_ReadShortArray(bis, len_1, result[i], 0);
                }
            }
        }
        return result;
    }

    /**
     * Same layout as the two-dimensional byte reader, with each element taken by readInt.
     */
    public static int[][] BS_ReadIntArray(SDKInputStream bis, int[][] array) throws IOException {
        int[][] result = array;
        int dim_1 = bis.readShort();
        if (dim_1 > 0) {
            if (result == null) {
                result = new int[dim_1][];
            }
            for (int i = 0; i < dim_1; ++i) {
                int len_1 = bis.readShort();
                if (len_1 > 0) {
                    result[i] = BS_ReadIntArray(bis, len_1, result[i], 0);
                }
            }
        }
        return result;
    }

    /**
     * Reads a short count of planes and then, for each plane, a complete two-dimensional block
     * with its own counts. A count of zero or less leaves the array untouched. Existing planes are
     * passed down so that their rows can be refilled in place.
     */
    public static byte[][][] BS_ReadByteArray(SDKInputStream bis, byte[][][] array) throws IOException {
        byte[][][] result = array;
        int dim_2 = bis.readShort();
        if (dim_2 > 0) {
            if (result == null) {
                result = new byte[dim_2][][];
            }
            for (int i = 0; i < dim_2; ++i) {
                result[i] = BS_ReadByteArray(bis, result[i]);
            }
        }
        return result;
    }

    /**
     * Short counterpart of the three-dimensional byte reader; each plane carries its own row count
     * and row lengths.
     */
    public static short[][][] BS_ReadShortArray(SDKInputStream bis, short[][][] array) throws IOException {
        short[][][] result = array;
        int dim_2 = bis.readShort();
        if (dim_2 > 0) {
            if (result == null) {
                result = new short[dim_2][][];
            }
            for (int i = 0; i < dim_2; ++i) {
                result[i] = BS_ReadShortArray(bis, result[i]);
            }
        }
        return result;
    }

    /**
     * Int counterpart of the three-dimensional byte reader.
     */
    public static int[][][] BS_ReadIntArray(SDKInputStream bis, int[][][] array) throws IOException {
        int[][][] result = array;
        int dim_2 = bis.readShort();
        if (dim_2 > 0) {
            if (result == null) {
                result = new int[dim_2][][];
            }
            for (int i = 0; i < dim_2; ++i) {
                result[i] = BS_ReadIntArray(bis, result[i]);
            }
        }
        return result;
    }

    /**
     * Adds one more level: a short count, then that many three-dimensional blocks, each starting
     * with its own count.
     */
    public static byte[][][][] BS_ReadByteArray(SDKInputStream bis, byte[][][][] array) throws IOException {
        byte[][][][] result = array;
        int dim_3 = bis.readShort();
        if (dim_3 > 0) {
            if (result == null) {
                result = new byte[dim_3][][][];
            }
            for (int i = 0; i < dim_3; ++i) {
                result[i] = BS_ReadByteArray(bis, result[i]);
            }
        }
        return result;
    }

    public static short[][][][] BS_ReadShortArray(SDKInputStream bis, short[][][][] array) throws IOException {
        short[][][][] result = array;
        int dim_3 = bis.readShort();
        if (dim_3 > 0) {
            if (result == null) {
                result = new short[dim_3][][][];
            }
            for (int i = 0; i < dim_3; ++i) {
                result[i] = BS_ReadShortArray(bis, result[i]);
            }
        }
        return result;
    }

    public static int[][][][] BS_ReadIntArray(SDKInputStream bis, int[][][][] array) throws IOException {
        int[][][][] result = array;
        int dim_3 = bis.readShort();
        if (dim_3 > 0) {
            if (result == null) {
                result = new int[dim_3][][][];
            }
            for (int i = 0; i < dim_3; ++i) {
                result[i] = BS_ReadIntArray(bis, result[i]);
            }
        }
        return result;
    }
}
