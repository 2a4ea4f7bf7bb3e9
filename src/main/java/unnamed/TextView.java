/*
 * Loads fonts and localized strings, then uses them to draw text, build formatted text in pooled
 * buffers and page wrapped text inside a rectangle. load must run before any draw or measure call,
 * because those calls select slots[slot] as the SDK's current font. Strings come from obtainBuffer
 * through a ten-entry ring, so a returned buffer is reused ten calls later. countLines, drawLines
 * and drawLayout share the wrap state (currentText and shortBuffer), which initShorts must create
 * first. drawLayout builds the paging state, and scrollBy and canScroll move and test the current
 * page within it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import com.ea.sdk.SDKUtils;
import com.ea.sdk.TextBuffer;

/**
 * Multi-line text view with paging, line wrapping and templated text formatting.
 * Pages are built from the wrapped lines, skipping lines that start with a pipe (|).
 */
public final class TextView implements Sprite {
    /**
     * Index of the first wrapped line of each page; wrap entries for that line sit one slot higher
     * in shortBuffer.
     */
    private int[] lineStarts;
    /**
     * Wrap output: slot 0 holds the line count, and the later slots hold each line's start offset
     * in currentText.
     */
    private short[] shortBuffer;
    private TextBuffer currentText;
    /**
     * Next ring slot that obtainBuffer hands out; it cycles 0..9.
     */
    private int ringIndex;
    private TextBuffer[] ringBuffers;
    private int[] lineLengths;
    /**
     * Buffer that the append methods write to; nextBuffer sets it, so call nextBuffer before
     * appending.
     */
    private TextBuffer activeBuffer;
    private TextBuffer[] bufferPool;
    private int bufferIndex;
    /**
     * Text id whose paging is built; -1 means none, so the next drawLayout rebuilds.
     */
    private int cachedKey = -1;
    private Object[] slots;
    /**
     * Number of pages built by drawLayout, not wrapped lines.
     */
    private int lineCount;
    /**
     * Index of the page that drawLayout draws.
     */
    private int currentLine;

    public TextView() {
        if (ringBuffers == null) {
            ringBuffers = new TextBuffer[10];
            for (int i = 0; i < 10; i++) {
                ringBuffers[i] = new TextBuffer();
            }
        }
        // Twenty-five buffers of capacity 200 that nextBuffer hands out round robin.
        bufferPool = new TextBuffer[25];
        for (int i = 0; i < 25; i++) {
            bufferPool[i] = new TextBuffer(200, 0);
        }
    }

    /**
     * Returns true when no language matched the selection and the first one was used.
     */
    public final boolean load() {
        Context context = Context.getInstance();
        ResourceLoader resources = context.getResources();
        byte[] codecData = resources.readBytes(92);
        SDKUtils.loadTextHeader(codecData);
        boolean missing = false;
        // The selection is kept so it can be restored once loading is done.
        int selection = 0 + context.getLanguage();
        int found = SDKUtils.chooseLanguage(selection);
        // Fall back to the first entry when the current selection has none
        if (found < 0) {
            missing = true;
            found = 0;
        }
        // Slot i pairs image altLabelCodes[i] with data labelCodes[i]; for example, slot 1 uses
        // image 78 with data 79.
        slots = new Object[Labels.labelCodes.length];
        for (int i = 0; i < slots.length; i++) {
            Image image = ResourceLoader.loadImage(Labels.altLabelCodes[i]);
            int dataCode = Labels.labelCodes[i];
            byte[] data = resources.readBytes(dataCode);
            slots[i] = SDKUtils.loadFont(image, data);
        }
        // The found language is active while the string chunks load; the saved selection is
        // restored afterwards.
        Context.getInstance().setLanguage(found);
        SDKUtils.setCurrentLanguage(found);
        SDKUtils.loadStringsChunk(1);
        SDKUtils.loadStringsChunk(2);
        // Drops wrapped text built from strings loaded earlier.
        currentText = null;
        context.setLanguage(selection);
        return missing;
    }

    /**
     * An id of -1 draws nothing.
     */
    public final void drawAt(int textId, int slot, int x, int y, int anchor) {
        if (textId != -1) {
            TextBuffer text = obtainBuffer(textId);
            SDKUtils.setFont(slots[slot]);
            drawBuffer(text, slot, x, y, anchor);
        }
    }

    public final void drawBuffer(TextBuffer text, int slot, int x, int y, int anchor) {
        if (text != null) {
            SDKUtils.setFont(slots[slot]);
            // Anchor bit 2 (VCENTER) is handled here by shifting y by half the line size less the
            // leading; the bit is cleared so drawString does not apply it again.
            if ((anchor & 2) != 0) {
                // With a line size of 14 and a leading of 2, y moves up by 6.
                y -= (SDKUtils.getLineSize() - SDKUtils.getLeadingSpacing()) >> 1;
                anchor &= -3;
            }
            SDKUtils.drawString(text, x, y, anchor);
        }
    }

    public final int measureAt(int slot) {
        SDKUtils.setFont(slots[slot]);
        return SDKUtils.getLineSize();
    }

    /**
     * Each call takes the next ring buffer, so the eleventh call overwrites the text returned by
     * the first.
     */
    public final TextBuffer obtainBuffer(int textId) {
        if (textId >= 0) {
            TextBuffer buffer = ringBuffers[ringIndex];
            ringIndex = (ringIndex + 1) % 10;
            // Ids 0 and 1 are header items of the current language; larger ids are strings, and
            // negative ids give a fresh empty buffer.
            if (textId <= 1) {
                int language = SDKUtils.getCurrentLanguage();
                return SDKUtils.getHeaderString(language, textId, buffer);
            }
            return SDKUtils.getString(textId, buffer);
        } else {
            return new TextBuffer("");
        }
    }

    public final int measureText(TextBuffer text, int slot) {
        SDKUtils.setFont(slots[slot]);
        return SDKUtils.getStringSize(text);
    }

    /**
     * Wraps from 24 back to 0; since bufferIndex starts at 0, the first call returns buffer 1. The
     * returned buffer is emptied.
     */
    public final TextBuffer nextBuffer() {
        int index = bufferIndex + 1;
        if (index >= 25) {
            index = 0;
        }
        activeBuffer = bufferPool[index];
        activeBuffer.setLength(0);
        bufferIndex = index;
        return activeBuffer;
    }

    public final void appendToken(int textId) {
        activeBuffer.append(obtainBuffer(textId));
    }

    public final void appendBuffer(TextBuffer text) {
        activeBuffer.append(text);
    }

    /**
     * Grows the length first, then writes each character into the new tail.
     */
    public final void appendText(String s) {
        TextBuffer buffer = activeBuffer;
        int count = s.length();
        int start = buffer.getLength();
        buffer.setLength(start + count);
        for (int i = 0; i != count; i++) {
            buffer.setChar(start + i, s.charAt(i));
        }
    }

    /**
     * Walks divisors from 10^9 down, skipping leading zeros; for -305 it writes '-', then 3, 0 and
     * 5.
     */
    public final void appendInt(int value) {
        TextBuffer buffer = activeBuffer;
        int length = buffer.getLength();
        if (value == 0) {
            buffer.setLength(length + 1);
            buffer.setChar(length, '0');
            return;
        }
        if (value < 0) {
            buffer.setLength(length + 1);
            buffer.setChar(length++, '-');
            value = -value;
        }
        int started = 0;
        int start = 1000000000;
        for (int divisor = start; divisor > 0; divisor /= 10) {
            int digit;
            if ((digit = value / divisor) != 0 || started != 0) {
                started = 1;
                buffer.setLength(length + 1);
                buffer.setChar(length++, (char) (digit + 48));
            }
            // Removes this digit's share, so the next, smaller divisor sees only the remainder.
            value -= digit * divisor;
        }
    }

    /**
     * Slot 0, the line count, starts at zero; the array holds 255 entries in all.
     */
    public final void initShorts() {
        shortBuffer = new short[255];
        shortBuffer[0] = 0;
    }

    /**
     * Wraps a copy of the text and returns the line count from slot 0; drawLines then draws those
     * lines.
     */
    public final int countLines(TextBuffer text, int slot, int width) {
        SDKUtils.setFont(slots[slot]);
        currentText = text.duplicate();
        SDKUtils.wrapString(currentText, shortBuffer, width, (short) 124);
        return shortBuffer[0];
    }

    public final void drawLines(int slot, int x, int y, int anchor) {
        SDKUtils.setFont(slots[slot]);
        SDKUtils.drawWrappedString(currentText, shortBuffer, 1, shortBuffer[0], x, y, anchor);
    }

    public final Object[] getSlots() {
        return slots;
    }

    /**
     * Rewrites target from its start. A double backslash gives one backslash, and a trailing
     * single backslash is dropped. With the template "Page \0/\1" and values {2, 5}, the result is
     * "Page 2/5".
     */
    public final void formatTemplate(TextBuffer target, TextBuffer template, int[] values) {
        int length = 0;
        int count = template.getLength();
        boolean escaped = false;
        for (int i = 0; i < count; i++) {
            char c = template.charAt(i);
            if (escaped) {
                if (c == '\\') {
                    target.setChar(length++, c);
                } else {
                    // "\N" is replaced by values[N], N being a base-36 digit
                    int index = Character.digit(c, 36);
                    // Trims target to the written part, so getLength gives the position where the
                    // number is written.
                    target.setLength(length);
                    int value = values[index];
                    obtainBuffer(3);
                    boolean negative = value < 0;
                    if (negative) {
                        value = -value;
                    }
                    int end = target.getLength();
                    if (value == 0) {
                        target.setChar(end++, '0');
                    } else {
                        boolean started = false;
                        for (int divisor = 1000000000; divisor > 0; divisor /= 10) {
                            int digit;
                            if ((digit = value / divisor) != 0 || started) {
                                // The minus sign goes just before the first nonzero digit.
                                if (negative && !started) {
                                    target.setChar(end++, '-');
                                }
                                started = true;
                                target.setChar(end++, (char) (digit + 48));
                            }
                            value -= digit * divisor;
                        }
                    }
                    target.setLength(end);
                    length = target.getLength();
                }
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else {
                target.setChar(length++, c);
            }
        }
        target.setLength(length);
    }

    public final void resetCache() {
        cachedKey = -1;
    }

    /**
     * Rebuilds paging only when textId differs from cachedKey. Otherwise it re-wraps the same
     * text, because countLines calls elsewhere overwrite currentText and shortBuffer.
     */
    public final void drawLayout(int left, int top, int right, int bottom, int textId) {
        if (cachedKey != textId) {
            int key = textId;
            int height = bottom - top;
            int width = right - left;
            TextBuffer text = obtainBuffer(key);
            // Text id 23 has the version appended.
            if (key == 23) {
                text = text.concat(Context.getInstance().getVersion());
            }
            int lineTotal = countLines(text, 2, width);
            int lineHeight = measureAt(2);
            // With a height of 100 and a line height of 14 there are 7 lines per page; 20 lines
            // then give arrays of 20/7+1 = 3 entries.
            int linesPerPage = height / lineHeight;
            lineStarts = new int[lineTotal / linesPerPage + 1];
            lineLengths = new int[lineTotal / linesPerPage + 1];
            int filled = 0;
            int pages = 0;
            // A '|' line skipped at the top of a page is not counted toward that page.
            for (int line = 1; line < lineTotal + 1; line++) {
                if (filled == 0) {
                    // A page never starts with a line beginning with '|'
                    if (currentText.charAt(shortBuffer[line]) == '|') {
                        continue;
                    }
                    lineStarts[pages] = line - 1;
                }
                if (++filled == linesPerPage) {
                    lineLengths[pages] = filled;
                    pages++;
                    filled = 0;
                }
            }

            // A partly filled last page still counts as a page.
            if (filled != 0) {
                lineLengths[pages] = filled + 1;
                pages++;
            }
            lineCount = pages;
            currentLine = 0;
            cachedKey = key;
        } else {
            TextBuffer text = obtainBuffer(cachedKey);
            if (cachedKey == 23) {
                text = text.concat(Context.getInstance().getVersion());
            }
            countLines(text, 2, right - left);
        }
        // The page's start and length come from the arrays built above.
        int start = lineStarts[currentLine];
        int length = lineLengths[currentLine];
        SDKUtils.setFont(slots[2]);
        // Limits drawing to the lines that remain after start.
        int visible = Math.min(shortBuffer[0] - start, length);
        // Wrap entries begin at slot 1, hence start + 1; anchor 20 is TOP|LEFT in lcdui Graphics.
        SDKUtils.drawWrappedString(currentText, shortBuffer, start + 1, visible, left, top, 20);
    }

    /**
     * Clamps the page index into 0..lineCount-1.
     */
    public final void scrollBy(int delta) {
        currentLine += delta;
        if (currentLine < 0) {
            currentLine = 0;
        }
        if (currentLine >= lineCount) {
            currentLine = lineCount - 1;
        }
    }

    /**
     * True when moving by delta stays within the built pages.
     */
    public final boolean canScroll(int delta) {
        int target = currentLine + delta;
        return target >= 0 && target < lineCount;
    }

    /**
     * Fills template 7 with the one-based current page and the page count; the borrowed int buffer
     * is released after use.
     */
    public final TextBuffer formatPageLabel(TextBuffer target) {
        int[] values = ScratchBuffers.getInstance().borrowIntBuffer(2);
        values[0] = currentLine + 1;
        values[1] = lineCount;
        formatTemplate(target, obtainBuffer(7), values);
        ScratchBuffers.getInstance().releaseIntBuffer();
        return target;
    }
}
