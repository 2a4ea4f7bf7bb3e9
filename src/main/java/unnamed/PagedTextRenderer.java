/*
 * Lays out and draws text for a display, using fonts loaded by load() into the values array, which
 * every drawing and measuring method indexes by font id. Text comes from obtainBuffer, which fills
 * a rotating pool of ten buffers. Strings are built in a ring of twenty-five line buffers:
 * nextBuffer picks the active one and the append methods write into it. layoutText wraps a copy of
 * a buffer into the codes table, and both drawCodes and drawPages draw from it. drawPages splits
 * the wrapped lines into pages cached by caption id, and movePage, canMove and formatPageNumber
 * navigate and label those pages.
 */
package unnamed;

// Renders long text by splitting it into pages
// and navigating them in the view
public final class PagedTextRenderer
    implements TextRenderer, TextFormatter
{
    /**
     * One font object per Labels entry, indexed by font id; empty until load() runs.
     */
    private Object[] values;
    /**
     * Line table filled by Canvas.wrapText: element 0 holds the line count and elements from 1 up
     * are used as offsets into textBuffer; allocateCodes must run before layoutText.
     */
    private short[] codes;
    private TextBuffer textBuffer;

    // Text buffer pool
    private int poolIndex;
    /**
     * A buffer returned by obtainBuffer is reused and overwritten ten calls later.
     */
    private TextBuffer[] pool;

    // Ring of buffers for building strings
    private TextBuffer activeBuffer;
    /**
     * Each buffer handed out by nextBuffer stays intact only until twenty-five further nextBuffer
     * calls.
     */
    private TextBuffer[] lineBuffers;
    private int lineIndex;

    // Paged rendering cache
    private int cachedKey = -1;
    /**
     * Page tables are valid only while cachedKey matches the caption being drawn; resetCache
     * forces a rebuild.
     */
    private int pageCount;
    private int pageIndex;
    private int[] pageStarts;
    private int[] pageSizes;

    public PagedTextRenderer()
    {
        if (this.pool == null)
        {
            this.pool = new TextBuffer[10];
            for (int bufferIndex = 0; bufferIndex < 10; ++bufferIndex)
            {
                this.pool[bufferIndex] = new TextBuffer();
            }
        }

        this.lineBuffers = new TextBuffer[25];
        for (int lineBufferIndex = 0; lineBufferIndex < 25; ++lineBufferIndex)
        {
            this.lineBuffers[lineBufferIndex] = new TextBuffer(200, 0);
        }
    }

    // Loads the fonts from the resource table; returns true if the font id lookup failed
    public final boolean load()
    {
        Display display = Display.getInstance();
        ResourceTable resourceTable = display.getResources();
        Canvas.init(resourceTable.getData(92));

        boolean contextError = false;

        int baseIndex = 0;
        baseIndex += display.getCurrentIndex();

        // Resolve the font id, falling back to 0
        int fontId;
        // A negative result means no font matched, so font 0 is used and true is returned.
        if ((fontId = Canvas.resolveFont(baseIndex)) < 0)
        {
            fontId = 0;
            contextError = true;
        }

        // Create a font object for each entry of the label table
        Object[] resources = new Object[Labels.ids.length];
        this.values = resources;
        for (int index = 0; index < resources.length; ++index)
        {
            int fontResourceId = Labels.ids[index];

            // Create the font from its resource data
            resources[index] = Canvas.createFont(ResourceTable.lookup(Labels.keys[index]), resourceTable.getData(fontResourceId));
        }

        // The resolved id is made current only for the following Canvas setup, then baseIndex is
        // restored at the end.
        Display.getInstance().setCurrentIndex(fontId);

        // Set selected font id
        Canvas.setFontId(fontId);

        Canvas.setMode(1);

        // Drop the previously laid out text
        this.textBuffer = null;

        // Restore the original index
        display.setCurrentIndex(baseIndex);

        return contextError;
    }

    public final void drawTextAt(int bufferId, int fontId, int x, int y, int direction)
    {
        if (bufferId != -1)
        {
            TextBuffer textBuffer = this.obtainBuffer(bufferId);

            Canvas.setFont(values[fontId]);

            drawBuffer(textBuffer, fontId, x, y, direction);
        }
    }

    public final void drawBuffer(TextBuffer textBuffer, int fontId, int x, int y, int direction)
    {
        if (textBuffer != null)
        {
            // Select the font
            int textId = fontId;
            Canvas.setFont(values[textId]);

            // Vertical centering: shift by half the height difference
            if ((direction & 2) != 0)
            {
                int width = Canvas.getLineHeight();
                int height = Canvas.getCharHeight();
                // Shifts up by half the gap between line height and character height; with a line
                // height of 14 and a character height of 10, y drops by 2.
                y -= width - height >> 1;
                // The centering bit is consumed here, so Canvas.drawText never sees it.
                direction &= ~2;
            }

            // Draw the buffer to the canvas
            Canvas.drawText(textBuffer, x, y, direction);
        }
    }

    public final int measureWidth(int fontId)
    {
        Canvas.setFont(values[fontId]);

        // Line height of the font
        return Canvas.getLineHeight();
    }

    public final TextBuffer obtainBuffer(int bufferId)
    {
        if (bufferId >= 0)
        {
            TextBuffer candidateBuffer = pool[poolIndex];
            poolIndex = (poolIndex + 1) % 10;

            String literalText;
            // Ids 0 and 1 are filled from Canvas.getText through loadText; larger ids load a
            // stored string directly.
            if (bufferId <= 1)
            {
                literalText = Canvas.getText();
                return Canvas.loadText(literalText, bufferId, candidateBuffer);
            }

            return Canvas.loadString(bufferId, candidateBuffer);
        }

        // Negative ids yield an empty buffer
        return new TextBuffer("");
    }

    public final int measureBuffer(TextBuffer textBuffer, int fontId)
    {
        Canvas.setFont(values[fontId]);

        return Canvas.measureText(textBuffer);
    }

    public final TextBuffer nextBuffer()
    {
        int nextIndex = this.lineIndex + 1;
        if (nextIndex >= 25)
        {
            nextIndex = 0;
        }

        this.activeBuffer = this.lineBuffers[nextIndex];
        // Clearing the length here is what lets the append methods start the new string at offset
        // 0.
        this.activeBuffer.setLength(0);
        this.lineIndex = nextIndex;
        return this.activeBuffer;
    }

    public final void appendBufferAt(int bufferId)
    {
        TextBuffer referenceBuffer = this.obtainBuffer(bufferId);
        TextBuffer targetBuffer = this.activeBuffer;
        targetBuffer.append(referenceBuffer);
    }

    public final void appendBuffer(TextBuffer textBuffer)
    {
        TextBuffer targetBuffer = this.activeBuffer;
        targetBuffer.append(textBuffer);
    }

    public final void appendString(String text)
    {
        TextBuffer targetBuffer = this.activeBuffer;
        int textLength = text.length();
        int startIndex = targetBuffer.length();
        // The buffer grows first so every setCharAt below lands inside the new length.
        targetBuffer.setLength(startIndex + textLength);

        int charIndex = 0;
        while (charIndex != textLength)
        {
            char nextCharacter = text.charAt(charIndex);
            targetBuffer.setCharAt(startIndex + charIndex, nextCharacter);
            charIndex++;
        }
    }

    public final void appendInt(int value)
    {
        TextBuffer targetBuffer = this.activeBuffer;
        int insertIndex = targetBuffer.length();
        // Zero is handled apart because the digit loop prints nothing until it meets a nonzero
        // digit.
        if (value == 0)
        {
            targetBuffer.setLength(insertIndex + 1);
            targetBuffer.setCharAt(insertIndex, '0');
            return;
        }

        if (value < 0)
        {
            targetBuffer.setLength(insertIndex + 1);
            targetBuffer.setCharAt(insertIndex++, '-');
            value = -value;
        }

        int divisor = 1000000000;
        int startTags = 0;

        // Walks divisors from 10^9 down, skipping leading zeros; for -305 the sign is written,
        // then digits 3, 0, 5, giving "-305".
        while (divisor > 0)
        {
            int digit = value / divisor;
            if (digit != 0 || startTags != 0)
            {
                startTags = 1;
                targetBuffer.setLength(insertIndex + 1);
                targetBuffer.setCharAt(insertIndex++, (char) (digit + 48));
            }

            value -= digit * divisor;
            divisor /= 10;
        }
    }

    public final void allocateCodes()
    {
        this.codes = new short[255];
        this.codes[0] = 0;
    }

    public final int layoutText(TextBuffer textBuffer, int fontId, int lineWidth)
    {
        Canvas.setFont(values[fontId]);

        this.textBuffer = textBuffer.copy();
        // Wraps the copy rather than the caller's buffer, so later changes to the caller's text
        // leave this layout unchanged.
        Canvas.wrapText(this.textBuffer, this.codes, lineWidth, (short) 124);
        return this.codes[0];
    }

    public final void drawCodes(int fontId, int x, int y, int direction)
    {
        Canvas.setFont(values[fontId]);

        Canvas.drawLines(textBuffer, codes, 1, codes[0], x, y, direction);
    }

    /**
     * Copies template into target, replacing a backslash followed by a base-36 digit with the
     * decimal form of values at that index, and a doubled backslash with one backslash; for
     * example "\0/\1" with values {2, 5} gives "2/5".
     */
    public final void formatTemplate(TextBuffer target, TextBuffer template, int[] values)
    {
        int length = template.length();
        boolean escaped = false;

        for (int offset = 0, writeIndex = 0; offset < length; offset++)
        {
            char value = template.charAt(offset);

            if (escaped)
            {
                if (value == '\\')
                {
                    target.setLength(writeIndex + 1);
                    target.setCharAt(writeIndex++, value);
                }
                else
                {
                    // Letters count as digits here, so 'a' through 'z' select indexes 10 to 35.
                    int key = Character.digit(value, 36);
                    target.setLength(writeIndex);
                    int entry = values[key];
                    obtainBuffer(3);

                    boolean hasPrefix = false;
                    int scratch = entry;
                    // The sign is remembered and written just before the first nonzero digit.
                    if (scratch < 0)
                    {
                        hasPrefix = true;
                        scratch = -scratch;
                    }

                    int position = target.length();
                    if (scratch == 0)
                    {
                        target.setLength(position + 1);
                        target.setCharAt(position++, '0');
                    }
                    else
                    {
                        int divisor = 1000000000;
                        boolean seenDigit = false;

                        while (divisor > 0)
                        {
                            int digit = scratch / divisor;
                            if (digit != 0 || seenDigit)
                            {
                                if (hasPrefix && !seenDigit)
                                {
                                    target.setLength(position + 1);
                                    target.setCharAt(position++, '-');
                                }

                                seenDigit = true;
                                target.setLength(position + 1);
                                target.setCharAt(position++, (char) (digit + 48));
                            }

                            scratch -= digit * divisor;
                            divisor /= 10;
                        }
                    }

                    target.setLength(position);
                    // Plain characters resume after the inserted number.
                    writeIndex = target.length();
                }

                escaped = false;
                continue;
            }

            if (value == '\\')
            {
                escaped = true;
                continue;
            }

            target.setLength(writeIndex + 1);
            target.setCharAt(writeIndex++, value);
        }

        // Trims target to what was written, because it may have been longer than the result.
        target.setLength(writeIndex);
    }

    public final void resetCache()
    {
        this.cachedKey = -1;
    }

    public final void drawPages(int x, int y, int right, int bottom, int caption)
    {
        int captionId = caption;
        int lineWidth = right - x;

        // The cache key is only the caption id, so new bounds with the same caption keep the old
        // pagination until resetCache.
        if (cachedKey != captionId)
        {
            int availableHeight = bottom - y;
            int availableWidth = right - x;

            TextBuffer textBuffer = obtainBuffer(captionId);
            if (captionId == 23)
            {
                int height = Display.getValue();
                textBuffer = textBuffer.withValue(height);
            }

            int wrapWidth = availableWidth;
            // Uses font 2 throughout; the returned value is the wrapped line count from codes[0].
            int textWidth = this.layoutText(textBuffer, 2, wrapWidth);

            int fontHeight = this.measureWidth(2);
            // Needs availableHeight of at least one line height, because linesPerPage is used as a
            // divisor below.
            int linesPerPage = availableHeight / fontHeight;

            // One slot per full page plus one; 7 lines at 3 per page gives 3 slots.
            this.pageStarts = new int[textWidth / linesPerPage + 1];
            this.pageSizes = new int[textWidth / linesPerPage + 1];

            int pageSize = 0;
            int pageIndex = 0;
            int index = 1;

            // With 7 lines and no '|' lines, pages start at 0 and 3 with 3 lines each, and the
            // third starts at 6 holding one line.
            while (index < textWidth + 1)
            {
                if (pageSize == 0)
                {
                    // Lines starting with '|' do not open a page
                    if (this.textBuffer.charAt(this.codes[index]) == '|')
                    {
                        index++;
                        continue;
                    }

                    // Starts are stored zero-based, one less than the codes index of the first
                    // line.
                    this.pageStarts[pageIndex] = index - 1;
                }

                pageSize++;
                if (pageSize == linesPerPage)
                {
                    this.pageSizes[pageIndex] = pageSize;
                    pageIndex++;
                    pageSize = 0;
                }
                index++;
            }

            if (pageSize != 0)
            {
                // A partial last page stores one more than its line count; the Math.min in the
                // drawing step caps it, so 7 lines leaves min(7 - 6, 2) = 1 line drawn.
                this.pageSizes[pageIndex] = pageSize + 1;
                pageIndex++;
            }

            this.pageCount = pageIndex;
            this.pageIndex = 0;
            this.cachedKey = captionId;
        }
        else
        {
            TextBuffer textBuffer = obtainBuffer(this.cachedKey);
            if (this.cachedKey == 23)
            {
                int height = Display.getValue();
                textBuffer = textBuffer.withValue(height);
            }
            // Relaying out on a hit restores codes and textBuffer, which other calls to layoutText
            // may have replaced, while the page tables are kept.
            this.layoutText(textBuffer, 2, lineWidth);
        }

        int index = this.pageStarts[this.pageIndex];
        int count = this.pageSizes[this.pageIndex];
        int anchorY = y;
        int anchorX = x;
        int mode = 20;
        Canvas.setFont(values[2]);
        int visibleLines = Math.min(codes[0] - index, count);
        // Passes index + 1 because page starts are zero-based while line entries in codes begin at
        // 1.
        Canvas.drawLines(textBuffer, codes, index + 1, visibleLines, anchorX, anchorY, mode);
    }

    public final void movePage(int delta)
    {
        this.pageIndex += delta;
        if (this.pageIndex < 0)
        {
            this.pageIndex = 0;
        }

        // With pageCount 0 the first clamp gives 0 and this one gives -1.
        if (this.pageIndex >= this.pageCount)
        {
            this.pageIndex = this.pageCount - 1;
        }
    }

    public final boolean canMove(int delta)
    {
        int newIndex = pageIndex + delta;
        // True only when the target page lies in 0 to pageCount - 1.
        if (newIndex >= 0 && newIndex < pageCount)
        {
            return true;
        }
        return false;
    }

    public final TextBuffer formatPageNumber(TextBuffer textBuffer)
    {
        IntScratch scratch = IntScratch.getInstance();
        int[] values = scratch.ensureBuffer(2);
        values[0] = pageIndex + 1;
        values[1] = pageCount;

        // Buffer 7 is the template and the caller's buffer receives the result, with \0 standing
        // for the current page counted from 1 and \1 for the total.
        TextBuffer output = obtainBuffer(7);
        formatTemplate(textBuffer, output, values);

        // Releases the scratch array after formatting has read the two values.
        IntScratch.getInstance().release();
        return textBuffer;
    }
}
