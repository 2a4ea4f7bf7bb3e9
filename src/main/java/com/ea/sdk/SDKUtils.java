package com.ea.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The SDK's static helpers, shared by both games: streams and images, saved records, the language
 * header and string files, fonts, and text drawing with anchors and line wrapping.
 *
 * Text is Latin-1, one byte per char. The language header is a text whose first line is the stem of
 * the string files, followed by three lines per language: its name, the word "Language" and the
 * label "Select". The strings of language k are the lines "id=text" of the file "/" + stem + k +
 * ".txt". A font is an LCDUI system font, whose size and style are bytes 0 and 1 of its data, drawn
 * in the colour of pixel (0, 0) of its image.
 */
public final class SDKUtils {

    public static MIDlet midlet;

    /**
     * Prefix of the resource paths under the jar root.
     */
    public static String resourcePrefix = "";

    private static final byte[] empty = new byte[0];

    private static byte[] header;
    private static int[] headerStarts;
    private static int[] headerLengths;
    private static int languageCount;
    private static int currentLanguage = 0;

    private static byte[] strings;
    private static int[] stringStarts;
    private static int[] stringLengths;
    private static int loadedLanguage = -1;

    private static TextFont currentFont;
    private static int leadingSpacing = 0;
    private static Graphics graphics;

    private static final class TextFont {
        final Font font;
        final int color;

        TextFont(Font font, int color) {
            this.font = font;
            this.color = color;
        }
    }

    private SDKUtils() {
    }

    public static void init(MIDlet m) {
        midlet = m;
    }

    // ===========================================================
    // Streams and images
    // ===========================================================

    /**
     * Reads until len bytes are read or the stream ends. Returns the count, or -1 when the stream
     * was already at its end.
     */
    public static int readBytes(InputStream in, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int k = in.read(buf, off + total, len - total);
            if (k < 0) {
                return total > 0 ? total : -1;
            }
            total += k;
        }
        return total;
    }

    /**
     * Skips until n bytes are skipped or the stream ends; returns the count skipped.
     */
    public static long skipBytes(InputStream in, long n) throws IOException {
        long total = 0;
        while (total < n) {
            long k = in.skip(n - total);
            if (k <= 0) {
                if (in.read() < 0) {
                    break;
                }
                k = 1;
            }
            total += k;
        }
        return total;
    }

    public static SDKImage loadImage(InputStream in) throws IOException {
        return wrap(Image.createImage(in));
    }

    public static SDKImage loadImage(byte[] data, int offset, int length) {
        return wrap(Image.createImage(data, offset, length));
    }

    /**
     * A mutable image, to draw into through its createGraphics().
     */
    public static SDKImage createImage(int w, int h) {
        return wrap(Image.createImage(w, h));
    }

    /**
     * Any non-zero flags keep the alpha channel of the pixels.
     */
    public static SDKImage createRGBImage(int[] rgb, int w, int h, int flags) {
        return wrap(Image.createRGBImage(rgb, w, h, flags != 0));
    }

    private static SDKImage wrap(Image image) {
        SDKImage result = new SDKImage();
        result.setImage(image);
        return result;
    }

    // ===========================================================
    // Records: one record store per id, holding the data as record 1
    // ===========================================================

    public static boolean isRecordEmpty(int id) {
        byte[] data = loadRecord(id);
        return data == null || data.length == 0;
    }

    /**
     * Null when the record was never saved or cannot be read.
     */
    public static byte[] loadRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("sdk" + id, false);
            try {
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("sdk" + id, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            log("record " + id + " not saved: " + e, 0);
        }
    }

    public static void removeRecord(int id) {
        try {
            RecordStore.deleteRecordStore("sdk" + id);
        } catch (Exception e) {
            // nothing was saved under this id
        }
    }

    // ===========================================================
    // Languages and strings
    // ===========================================================

    /**
     * Reads the header up to its first 0 byte; returns the number of languages it lists.
     */
    public static int loadTextHeader(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        header = data;
        headerStarts = new int[end + 1];
        headerLengths = new int[end + 1];
        int lines = splitLines(data, end, headerStarts, headerLengths);
        languageCount = lines > 0 ? (lines - 1) / 3 : 0;
        loadedLanguage = -1;
        return languageCount;
    }

    /**
     * Loads the strings of the current language unless they are loaded; all chunks are one file.
     */
    public static void loadStringsChunk(int chunk) {
        if (loadedLanguage != currentLanguage) {
            loadStrings();
        }
    }

    /**
     * Returns id when it names a language of the header, else -1.
     */
    public static int chooseLanguage(int id) {
        return id >= 0 && id < languageCount ? id : -1;
    }

    /**
     * Strings that were loaded for another language are reloaded for this one.
     */
    public static void setCurrentLanguage(int language) {
        currentLanguage = language;
        if (loadedLanguage >= 0 && loadedLanguage != language) {
            loadStrings();
        }
    }

    public static int getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Points reuse (or a new buffer when it is null) at the text of string id, read-only. An
     * unknown id gives empty text.
     */
    public static TextBuffer getString(int id, TextBuffer reuse) {
        if (stringStarts == null || id < 0 || id >= stringStarts.length || stringLengths[id] < 0) {
            return point(reuse, empty, 0, 0);
        }
        return point(reuse, strings, stringStarts[id], stringLengths[id]);
    }

    /**
     * Item 0 is the name of the language, 1 the word "Language", 2 the label "Select". A language
     * or item out of range gives empty text.
     */
    public static TextBuffer getHeaderString(int language, int item, TextBuffer reuse) {
        if (language < 0 || language >= languageCount || item < 0 || item > 2) {
            return point(reuse, empty, 0, 0);
        }
        int line = 1 + language * 3 + item;
        return point(reuse, header, headerStarts[line], headerLengths[line]);
    }

    private static void loadStrings() {
        loadedLanguage = currentLanguage;
        strings = null;
        stringStarts = null;
        if (languageCount == 0) {
            return;
        }
        String path = "/" + new String(header, headerStarts[0], headerLengths[0]) + currentLanguage
                + ".txt";
        try {
            InputStream in = SDKUtils.class.getResourceAsStream(path);
            if (in == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int k;
            while ((k = in.read(buf)) > 0) {
                out.write(buf, 0, k);
            }
            in.close();
            strings = out.toByteArray();
        } catch (IOException e) {
            return;
        }
        int[] starts = new int[strings.length + 1];
        int[] lengths = new int[strings.length + 1];
        int lines = splitLines(strings, strings.length, starts, lengths);
        int[] ids = new int[lines];
        int maxId = -1;
        for (int i = 0; i < lines; i++) {
            ids[i] = -1;
            int id = 0;
            int j = starts[i];
            int end = starts[i] + lengths[i];
            while (j < end && strings[j] >= '0' && strings[j] <= '9') {
                id = id * 10 + strings[j++] - '0';
            }
            if (j > starts[i] && j < end && strings[j] == '=') {
                ids[i] = id;
                lengths[i] = end - j - 1;
                starts[i] = j + 1;
                maxId = Math.max(maxId, id);
            }
        }
        stringStarts = new int[maxId + 1];
        stringLengths = new int[maxId + 1];
        for (int i = 0; i <= maxId; i++) {
            stringLengths[i] = -1;
        }
        for (int i = 0; i < lines; i++) {
            if (ids[i] >= 0) {
                stringStarts[ids[i]] = starts[i];
                stringLengths[ids[i]] = lengths[i];
            }
        }
    }

    /**
     * Splits data[0..end) at '\n', dropping a '\r' before it; returns the number of lines.
     */
    private static int splitLines(byte[] data, int end, int[] starts, int[] lengths) {
        int lines = 0;
        int start = 0;
        for (int i = 0; i <= end; i++) {
            if (i == end ? i > start : data[i] == '\n') {
                int len = i - start;
                if (len > 0 && data[i - 1] == '\r') {
                    len--;
                }
                starts[lines] = start;
                lengths[lines++] = len;
                start = i + 1;
            }
        }
        return lines;
    }

    private static TextBuffer point(TextBuffer text, byte[] data, int offset, int length) {
        if (text == null) {
            text = new TextBuffer();
        }
        text.data = data;
        text.offset = offset;
        text.length = (short) length;
        text.flags = 1;
        return text;
    }

    // ===========================================================
    // Fonts
    // ===========================================================

    public static Object loadFont(SDKImage image, byte[] data) {
        return loadFont(image != null ? image.image : null, data);
    }

    /**
     * data[0] is the LCDUI font size and data[1] its style (small and plain when missing); the
     * colour is pixel (0, 0) of the image, or white when it is transparent or there is no image.
     */
    public static Object loadFont(Image image, byte[] data) {
        int size = data != null && data.length > 0 ? data[0] : Font.SIZE_SMALL;
        int style = data != null && data.length > 1 ? data[1] : Font.STYLE_PLAIN;
        int color = 0xffffff;
        if (image != null) {
            int[] pixel = new int[1];
            image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            if ((pixel[0] >>> 24) != 0) {
                color = pixel[0] & 0xffffff;
            }
        }
        return new TextFont(Font.getFont(Font.FACE_SYSTEM, style, size), color);
    }

    /**
     * null keeps the current font.
     */
    public static void setFont(Object font) {
        if (font != null) {
            currentFont = (TextFont) font;
        }
    }

    public static Object getFont() {
        return currentFont;
    }

    private static Font lcduiFont() {
        return currentFont != null ? currentFont.font : Font.getDefaultFont();
    }

    /**
     * Distance between two lines: the font height plus the leading.
     */
    public static int getLineSize() {
        return lcduiFont().getHeight() + leadingSpacing;
    }

    public static int getLeadingSpacing() {
        return leadingSpacing;
    }

    public static void setLeadingSpacing(int spacing) {
        leadingSpacing = spacing;
    }

    public static int getStringSize(TextBuffer text) {
        return width(text, 0, text.getLength());
    }

    private static int width(TextBuffer text, int from, int to) {
        return lcduiFont().charsWidth(chars(text, from, to), 0, to - from);
    }

    private static char[] chars(TextBuffer text, int from, int to) {
        char[] result = new char[to - from];
        for (int i = from; i < to; i++) {
            result[i - from] = text.charAt(i);
        }
        return result;
    }

    // ===========================================================
    // Drawing
    // ===========================================================

    public static void setGraphics(SDKGraphics g) {
        graphics = g.graphics;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Anchors as in LCDUI (VCENTER included), drawn in the current font and its colour.
     */
    public static void drawString(TextBuffer text, int x, int y, int anchor) {
        drawChars(text, 0, text.getLength(), x, top(y, lcduiFont().getHeight(), anchor), anchor);
    }

    /**
     * Breaks text into lines no wider than width: after the last space that fits, else inside a
     * word that is too wide, and before every sep char, which stays the first char of its line.
     * Writes the line count to [0] and the line starts to [1..count]; returns out, or a larger
     * array when out is null or too short.
     */
    public static short[] wrapString(TextBuffer text, short[] out, int width, short sep) {
        Font font = lcduiFont();
        int n = text.getLength();
        int count = 0;
        int start = 0;
        while (start < n) {
            if (out == null || out.length < count + 2) {
                short[] grown = new short[count + 16];
                if (out != null) {
                    System.arraycopy(out, 0, grown, 0, out.length);
                }
                out = grown;
            }
            out[++count] = (short) start;
            int i = start;
            if (text.charAt(i) == sep) {
                i++;
            }
            int w = 0;
            int wrap = -1;
            int end = n;
            for (; i < n; i++) {
                char c = text.charAt(i);
                if (c == sep) {
                    end = i;
                    break;
                }
                if (c == ' ') {
                    wrap = i + 1;
                }
                w += font.charWidth(c);
                if (w > width && c != ' ' && i > start) {
                    end = wrap >= 0 ? wrap : i;
                    break;
                }
            }
            start = end;
        }
        if (out == null) {
            out = new short[1];
        }
        out[0] = (short) count;
        return out;
    }

    /**
     * Draws lines first..first+count-1 (1-based, at most lines[0]) of a wrapString result,
     * getLineSize() apart. The vertical anchor places the whole block, the horizontal one each
     * line.
     */
    public static void drawWrappedString(TextBuffer text, short[] lines, int first, int count,
            int x, int y, int anchor) {
        int last = Math.min(first + count - 1, lines[0]);
        if (last < first) {
            return;
        }
        int lineSize = getLineSize();
        y = top(y, (last - first) * lineSize + lcduiFont().getHeight(), anchor);
        for (int k = first; k <= last; k++) {
            int from = lines[k];
            int to = k < lines[0] ? lines[k + 1] : text.getLength();
            if (from < to && text.charAt(from) == '|') {
                from++;
            }
            while (to > from && text.charAt(to - 1) == ' ') {
                to--;
            }
            drawChars(text, from, to, x, y, anchor);
            y += lineSize;
        }
    }

    private static int top(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - height;
        }
        if ((anchor & Graphics.BASELINE) != 0) {
            return y - lcduiFont().getBaselinePosition();
        }
        return y;
    }

    private static void drawChars(TextBuffer text, int from, int to, int x, int y, int anchor) {
        // RIGHT before HCENTER: the menu's anchor 9 (RIGHT|HCENTER) aligns its items on x = 288.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width(text, from, to);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width(text, from, to) / 2;
        }
        int color = graphics.getColor();
        if (currentFont != null) {
            graphics.setColor(currentFont.color);
        }
        graphics.setFont(lcduiFont());
        graphics.drawChars(chars(text, from, to), 0, to - from, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(color);
    }

    // ===========================================================
    // Latin-1 charset of one-byte text
    // ===========================================================

    public static short decodeByte(short c) {
        return c;
    }

    /**
     * Chars above 0xff have no byte and become '?'.
     */
    public static short encodeChar(short c) {
        return (c & 0xffff) > 0xff ? (short) '?' : c;
    }

    // ===========================================================
    // Platform
    // ===========================================================

    public static void log(String message, int level) {
        System.out.println(message);
    }

    /**
     * Asks the phone to open url; failures are ignored.
     */
    public static void show(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            log("cannot open " + url + ": " + e, 0);
        }
    }
}
