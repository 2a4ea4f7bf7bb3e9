/*
 * Runs compiled script bytecode as cooperative instances, each with its own int array that holds a
 * header, variables and an operand stack. addCode loads code blobs and keeps their indices sorted
 * by the id in each blob's first two bytes. spawn or spawnInstance then creates an instance that
 * starts executing at byte 6 of its blob. Each run() call is one pass that gives every unblocked
 * instance a turn, executing opcodes until it yields, waits, calls, returns or reaches the end of
 * its code. A GameWorld handler answers opcodes 25, 26 and 31, reading operands through
 * nextArg/nextShort and answering through pushResult while run() is active. setHandler also
 * allocates the globals that opcodes 6 and 7 use.
 */
package unnamed;

import com.ea.sdk.ResourceLoader;

public final class ScriptVm {
    
    /**
     * Target of the invoke (opcodes 25/26) and readValue (opcode 31) calls; null until setHandler,
     * and while null, opcodes 25/26 only print a warning.
     */
    private GameWorld handler;
    
    /**
     * Loaded code blobs in load order; the field is static, so all ScriptVm objects share it, and
     * each constructor replaces it with an empty 255-entry table.
     */
    private static byte[][] code;
    
    /**
     * Number of loaded blobs; addCode stores the next blob at this index.
     */
    private int codeCount;
    
    /**
     * Code indices sorted ascending by blob id, which binarySearch walks; the value found is an
     * index into code, not into this array.
     */
    private int[] order;
    
    // Per instance: [0] code position, [1] code id, [2]/[3] sizes of the argument and local areas,
    // [4] instance id, [5] caller instance id, [6] state bits, [7]/[8] wait data, [9] stack top;
    // arguments, locals and the stack follow.
    private int[][] instances;
    
    /**
     * Highest used slot in instances, -1 when none; slots 0..instanceCount stay packed because
     * removal moves the last slot's array into the freed slot.
     */
    private int instanceCount;
    
    /**
     * Maps a run-order offset to a slot in instances; spawnInstance and removeInstance move it
     * together with instanceCount. setActive, clearActive and findInstance take offsets, while
     * pushValue, popValue, popArgs and setInstanceFlag take slots.
     */
    private int[] instanceIndex;
    
    /**
     * Offset of the instance run() is executing; nextArg, nextShort and pushResult act on it, and
     * removeInstance lowers it when it removes an offset below it.
     */
    private int currentIndex = -1;
    
    /**
     * Number of live instances; spawnInstance returns it after incrementing, so its result is the
     * new offset plus one.
     */
    private int activeCount;
    
    /**
     * Running tally added to on each allocation; nothing in this class reads it.
     */
    private long memoryUsed;
    
    /**
     * Source of instance ids; reset sets it to 0, so the first instance spawned afterwards gets id
     * 1.
     */
    private int idCounter;
    
    /**
     * VM-wide bits: bit 0 ends the opcode loop after the current instruction, bit 1 guards run()
     * against re-entry, and bit 2 tells run() that an instance was removed during the current
     * turn.
     */
    private int flags;
    
    /**
     * Script globals indexed by the byte operand of opcodes 6 and 7; null until setHandler
     * allocates 37 zeroed entries.
     */
    public int[] globals;
    
    /**
     * Set for each invoke: true for opcode 25, so nextArg/nextShort read operand bytes from the
     * code, false for 26, so they pop the stack.
     */
    private boolean invokeFlag = false;
    
    /**
     * Empties the shared code table before resetting the instance tables, so addCode must be
     * called after construction.
     */
    public ScriptVm() {
        super();
        initCode();
        this.memoryUsed = 0L;
        this.idCounter = 0;
        this.flags = 0;
        this.globals = null;
        reset();
    }
    
    /**
     * Drops every instance and restarts ids at 1 but keeps the loaded code, globals and handler;
     * currentIndex is not changed.
     */
    public final void reset() {
        this.instances = new int[255][];
        
        for (int i = 0; i < 255; i++) {
            this.instances[i] = null;
        }
        this.instanceCount = -1;
        this.memoryUsed += this.instances.length << 2;
        
        this.instanceIndex = new int[255];
        this.activeCount = 0;
        this.memoryUsed += this.instanceIndex.length << 2;
        this.idCounter = 0;
    }
    
    /**
     * Returns the load index, or -1 when all 255 entries are full, checked before anything is
     * loaded. The new index is insertion-sorted into order at the first entry whose id is not
     * smaller, so a duplicate id goes before the earlier one. Example: blobs with ids 5, 2 and 9
     * loaded in that order leave order = {1, 0, 2}.
     */
    public final int addCode(int codeFileId) {
        if (this.codeCount >= code.length) {
            return -1;
        }
        byte[] holder = null;
        
        holder = ResourceLoader.loadBytes(codeFileId);
        
        code[this.codeCount] = holder;
        int position = 0;
        int theId = readShort(code[this.codeCount][0], code[this.codeCount][1]);
        while (position < this.codeCount && theId > readShort(code[this.order[position]][0], code[this.order[position]][1])) {
            position++;
        }
        
        // Shifts the larger entries up one place to open the insertion point.
        for (int k = this.codeCount; k > position; k--) {
            this.order[k] = this.order[k - 1];
        }
        
        this.order[position] = this.codeCount;
        return this.codeCount++;
    }
    
    /**
     * Returns an index into code, or -1 when no loaded blob has the id.
     */
    private int findCodeIndex(int searchedId) {
        final int searchedIndex = this.binarySearch(searchedId, 0, this.codeCount - 1);
        return searchedIndex;
    }
    
    /**
     * Creates a top-level instance with caller -1 and writes argList into argument words 10, 11,
     * ... in list order, unlike popArgs, which reverses them. Returns the 1-based offset from
     * spawnInstance (not the instance id), or -1 after printing an error.
     */
    public final int spawn(int codeClassId, int argCount, int[] argList) {
        int retVal = 0;
        int instanceId;
        instanceId = this.spawnInstance(codeClassId, -1);
        
        retVal = instanceId;
        
        if (instanceId == -1) {
	    System.out.println(new StringBuffer().append("FATAL ERROR: SpawnInstanceByID(").append(codeClassId).append(", ").append(-1).append(") returned " + "RET_CODE_INT_NOK").toString());
            return retVal;
        }
        
        if (argList != null) {
            for (int k = 0; k < argList.length; ++k)
                this.instances[this.instanceIndex[instanceId - 1]][k + 9 + 1] = argList[k];
        }
        return retVal;
    }
    
    /**
     * Allocates a slot and fills in its header; returns the new offset plus one, or -1 when the id
     * is unknown or either table is full. Example: a header with a stack size of 8, 2 arguments
     * and 3 locals gives an array of 23 ints: words 10-11 hold the arguments, 12-14 the locals and
     * 15-22 the stack.
     */
    public final int spawnInstance(int codeClassId, int callerInstanceId) {
        boolean initSuccess = false;
        
        final int codePosition = findCodeIndex(codeClassId);
        
        if (codePosition >= code.length || codePosition < 0) {
            return -1;
        }
        
        if (this.activeCount >= this.instanceIndex.length) {
            return -1;
        }
        
        // Header bytes 2-3 give the stack depth and bytes 4 and 5 the argument and local counts;
        // the 10 extra ints hold header words 0-9.
        final int allocSizeRequested = readShort(code[codePosition][2], code[codePosition][3]) + code[codePosition][4] + code[codePosition][5];
        
        if (this.instanceCount + 1 >= 255) {
            initSuccess = false;
        } else {
            this.instances[++this.instanceCount] = new int[allocSizeRequested + 10];
            this.memoryUsed += allocSizeRequested;
            initSuccess = true;
        }
        
        if (initSuccess == false) {
            return -1;
        }
        
        this.instanceIndex[this.activeCount] = this.instanceCount;
        // Execution starts at byte 6, just past the id, stack size, argument count and local
        // count.
        this.instances[this.instanceCount][9 - 9] = 6;
        this.instances[this.instanceCount][2] = code[codePosition][4];
        this.instances[this.instanceCount][3] = code[codePosition][5];
        this.instances[this.instanceCount][1] = readShort(code[codePosition][0], code[codePosition][1]);
        this.instances[this.instanceCount][4] = ++this.idCounter;
        this.instances[this.instanceCount][5] = callerInstanceId;
        // The stack top starts on the last local, meaning empty; popValue compares against this
        // same base.
        this.instances[this.instanceCount][9] = 9 + this.instances[this.instanceCount][2] + this.instances[this.instanceCount][3];
        return ++this.activeCount;
    }
    
    /**
     * Sets bit 0 of word 6, which makes run() skip the instance, so this call blocks it; takes an
     * offset.
     */
    private void setActive(int instanceOffset) {
        this.instances[this.instanceIndex[instanceOffset]][9 - 3] |= 1;
    }
    
    /**
     * Clears bit 0, so run() executes the instance again on its next visit; takes an offset.
     */
    private void clearActive(int instanceOffset) {
        this.instances[this.instanceIndex[instanceOffset]][9 - 3] &= ~1;
    }
    
    /**
     * Linear scan of live offsets for the id in word 4; returns the offset or -1.
     */
    private int findInstance(int instanceId) {
        for (int i = 0; i < this.activeCount; ++i) {
            if (this.instances[this.instanceIndex[i]] == null) {
                continue;
            }
            if (this.instances[this.instanceIndex[i]][4] == instanceId) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Sets flag bit 2 so run() recounts, unblocks the caller, then packs the slots by moving the
     * last slot's array into the freed one.
     */
    private void removeInstance(int instanceOffset) {
        setFlag((byte) 2);
        
        int actualInstanceIndex = this.instanceIndex[instanceOffset];
        
        // Only instances spawned by opcode 23 have a caller id other than -1; clearing the
        // caller's bit 0 resumes it after its call.
        if (this.instances[actualInstanceIndex][5] != -1) {
            int offsetMine = -1;
            offsetMine = findInstance(this.instances[actualInstanceIndex][5]);
            
            if (offsetMine != -1) {
                clearActive(offsetMine);
            }
        }
        
        this.instances[actualInstanceIndex] = null;
        
        // If the removed slot was the last one, this copies back the null just written. Otherwise,
        // for example, removing slot 1 of 4 moves the array from slot 3 into slot 1.
        this.instances[actualInstanceIndex] = this.instances[this.instanceCount--];
        
        // Below the running entry, the running instance takes the freed slot and the moved one
        // takes the running slot, so run() reaches it at the running offset.
        if (instanceOffset < this.currentIndex) {
            int runningIndex = this.instanceIndex[this.currentIndex];
            // If the running instance was in the last slot, the move above already placed it in
            // the freed slot, so no swap is needed.
            if (runningIndex <= this.instanceCount) {
                int[] moved = this.instances[actualInstanceIndex];
                this.instances[actualInstanceIndex] = this.instances[runningIndex];
                this.instances[runningIndex] = moved;
            }
            this.currentIndex = instanceOffset;
        }
        
        // Entries at offsets above activeCount are left as they were.
        this.instanceIndex[instanceOffset] = actualInstanceIndex;
        --this.activeCount;
    }
    
    /**
     * Allocates the static table and resets only this object's order and count.
     */
    private void initCode() {
        this.code = new byte[255][];
        
        for (int i = 0; i < 255; i++) {
            code[i] = null;
        }
        
        this.order = new int[255];
        this.codeCount = 0;
        this.memoryUsed += this.code.length;
    }
    
    /**
     * Takes a slot; pre-increments the top index in word 9 and then stores, so word 9 always
     * points at the last pushed value.
     */
    private void pushValue(int instanceOffset, int valueToPush) {
        this.instances[instanceOffset][++this.instances[instanceOffset][9]] = valueToPush;
    }
    
    /**
     * An empty stack yields -1 instead of failing; for example, opcode 9 on an empty stack pushes
     * -2.
     */
    private int popValue(int instanceOffset) {
        if (this.instances[instanceOffset][9] == 9 + this.instances[instanceOffset][2] + this.instances[instanceOffset][3]) {
            return -1;
        }
        
        return this.instances[instanceOffset][this.instances[instanceOffset][9]--];
    }
    
    public final void run() {
        // Bit 1 blocks re-entry, for example from handler code calling run(). It is cleared in
        // the finally block, also when an exception escapes.
        if (isBitSet(this.flags, 1)) {
            
            return;
        }
        setFlag((byte) 1);
        try {
        
        // The count is read once, so instances spawned during this pass get their first turn in
        // the next run() call, unless a removal re-reads the count.
        int numOfInstances = this.activeCount;
        int instanceOffset = -1;
        while (++instanceOffset < numOfInstances) {
            this.currentIndex = instanceOffset;
            // Frame wait (bit 2, set by opcode 45): word 7 counts down on every pass, even while
            // blocked, and reaching zero clears both the wait and the block so the instance runs
            // in that same pass. Example: a count of 3 skips the next two passes and runs on the
            // third.
            if (isBitSet(this.instances[this.instanceIndex[instanceOffset]][9 - 3], 2) && --this.instances[this.instanceIndex[instanceOffset]][9 - 2] <= 0) {
                this.instances[this.instanceIndex[instanceOffset]][9 - 3] &= ~4;
                clearActive(instanceOffset);
            }
            // Timed wait (bit 1, set by opcode 44): words 7 and 8 hold the high and low halves of
            // an absolute millisecond deadline, and the low half is masked so it is not
            // sign-extended.
            if (isBitSet(this.instances[this.instanceIndex[instanceOffset]][9 - 3], 1) && System.currentTimeMillis() >= (((long) this.instances[this.instanceIndex[instanceOffset]][9 - 2] << 32) | (this.instances[this.instanceIndex[instanceOffset]][9 - 1] & 0xffffffffL))) {
                this.instances[this.instanceIndex[instanceOffset]][9 - 3] &= ~2;
                clearActive(instanceOffset);
            }
            
            if (this.instances[this.instanceIndex[instanceOffset]] != null) {
                // Blocked instances get no turn.
                if (isBitSet(this.instances[this.instanceIndex[instanceOffset]][9 - 3], 0)) {
                    continue;
                }
                
                // Cleared per turn, so only a removal during this instance's turn makes run()
                // recount and revisit the offset.
                clearFlag((byte) 2);
                
                int cur = this.currentIndex;
                int me = this.instanceIndex[cur];
                // The code index is looked up again by id on each turn, because instances store
                // only the id.
                int codePosition = this.findCodeIndex(this.instances[me][1]);
                
                // At the end of the code, the position is put back and opcode 27 is used, so the
                // instance does nothing this turn.
                int currOp = this.instances[me][0]++;
                byte operationCode = 27;
                
                int tmp = -1;
                int tmp2 = -1;
                int[] intArgs = new int[2];
                byte byteArg = 0;
                
                if (currOp < code[codePosition].length) {
                    operationCode = code[codePosition][currOp];
                } else {
                    this.instances[me][0]--;
                }
                
                // Each case advances word 0 past its own operands. After a case, the next opcode
                // is fetched below, while break opLoop leaves without fetching, so the instance
                // resumes right after its operands on its next turn. A fetched 27 byte also ends
                // the turn, and the position is already past it.
                opLoop:
                while (operationCode != 27) {
                    switch (operationCode) {
                    // Unconditional jump by a signed 16-bit offset from the byte after the
                    // operand. Example: with the operand at bytes 10-11, word 0 becomes 12, and an
                    // offset of -5 moves it to 7.
                    case 16:
                        currOp = (this.instances[me][0] += 2) - 1;
                        byteArg = 2;
                        intArgs[0] = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
                        
                        instances[me][0] += intArgs[0];
                        break;
                    // Jump if zero; the tested value is pushed back, so it stays on the stack.
                    case 14:
                        tmp = this.popValue(me);
                        currOp = (this.instances[me][0] += 2) - 1;
                        byteArg = 2;
                        intArgs[0] = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
                        
                        if (tmp == 0) {
                            this.instances[me][0] += intArgs[0];
                        }
                        
                        pushValue(me, tmp);
                        break;
                    // Jump if nonzero; the tested value also stays on the stack.
                    case 15:
                        tmp = this.popValue(me);
                        currOp = (this.instances[me][0] += 2) - 1;
                        byteArg = 2;
                        intArgs[0] = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
                        
                        if (tmp != 0) {
                            this.instances[me][0] += intArgs[0];
                        }
                        
                        pushValue(me, tmp);
                        break;
                    // The signed byte operand n selects word 10+n, which covers the arguments and
                    // then the locals; opcode 4 loads from the same word.
                    case 5:
                        currOp = this.instances[me][0]++;
                        byteArg = 0;
                        tmp = popValue(me);
                        this.instances[me][9 + code[codePosition][currOp] + 1] = tmp;
                        
                        break;
                    case 4:
                        currOp = this.instances[me][0]++;
                        byteArg = 0;
                        pushValue(me, this.instances[me][9 + code[codePosition][currOp] + 1]);
                        break;
                    // Globals are indexed by the byte operand; opcode 6 is the matching load.
                    case 7:
                        currOp = this.instances[me][0]++;
                        byteArg = 0;
                        tmp = popValue(me);
                        globals[code[codePosition][currOp]] = tmp;
                        break;
                    case 6:
                        currOp = this.instances[me][0]++;
                        byteArg = 0;
                        pushValue(me, globals[code[codePosition][currOp]]);
                        break;
                    // Pushes the operand byte sign-extended, so 0xFF pushes -1.
                    case 1:
                        currOp = this.instances[me][0]++;
                        byteArg = 0;
                        pushValue(me, code[codePosition][currOp]);
                        break;
                    // Unsigned 16-bit push, unlike readShort: bytes 0xFF 0xFE push 65534.
                    case 2:
                        currOp = (this.instances[me][0] += 2) - 1;
                        byteArg = 2;
                        pushValue(me, (code[codePosition][currOp - byteArg + 1] & 0xff) << 8 | code[codePosition][currOp - byteArg + 2] & 0xff);
                        
                        break;
                    // Pushes a 32-bit big-endian value from four operand bytes.
                    case 3:
                        currOp = (this.instances[me][0] += 4) - 1;
                        byteArg = 4;
                        pushValue(me, (code[codePosition][currOp - byteArg + 1] & 0xff) << 24 | (code[codePosition][currOp - byteArg + 2] & 0xff) << 16 | (code[codePosition][currOp - byteArg + 3] & 0xff) << 8 | code[codePosition][currOp - byteArg + 4] & 0xff);
                        
                        break;
                    case 34:
                        tmp = popValue(me);
                        System.out.print(tmp);
                        break;
                    // Return: pops the result, and if the caller still exists, pushes the result
                    // and then arguments 0..n-1 onto the caller's stack, so the last argument ends
                    // on top. Removing this instance then unblocks the caller.
                    case 28:
                        tmp = popValue(me);
                        int tmpPos = 0;
                        
                        if (this.instances[me][5] != -1) {
                            tmpPos = findInstance(this.instances[me][5]);
                            if (tmpPos != -1) {
                                pushValue(this.instanceIndex[tmpPos], tmp);
                                for (int k = 0; k < this.instances[me][2]; ++k) {
                                    pushValue(this.instanceIndex[tmpPos], this.instances[me][k + 9 + 1]);
                                }
                                
                            } else {
                                System.out.print("Could not find the instance for the caller script! ");
                                System.out.println(this.instances[me][1]);
                            }
                        }
                        
                        removeInstance(this.currentIndex);
                        break opLoop;
                    // Skips one operand byte and discards the top of the stack.
                    case 32:
                        this.instances[me][0]++;
                        tmp = popValue(me);
                        break;
                    // Pushes this instance's id, the value that findInstance and opcodes 43, 47
                    // and 48 match on.
                    case 49:
                        pushValue(me, this.instances[me][4]);
                        break;
                    // Prints a length-prefixed string inline, one char per code byte, and leaves
                    // word 0 after the last byte.
                    case 33:
                        currOp = this.instances[me][0]++;
                        byteArg = 1;
                        int len = code[codePosition][currOp];
                        for (int i = 0; i < len; i++) {
                            System.out.print(new StringBuffer().append(((char)code[codePosition][this.instances[me][0]])).append("").toString());
                            this.instances[me][0]++;
                        }
                        break;
                    // The byte operand is the key passed to handler.readValue; the answer is
                    // pushed.
                    case 31:
                        currOp = this.instances[me][0]++;
                        byteArg = 1;
                        tmp = handler.readValue(code[codePosition][currOp]);
                        pushValue(me, tmp);
                        break;
                    case 29:
                        break;
                    // Blocks the instance with the popped id; blocking itself ends the turn at
                    // once.
                    case 43:
                        tmp = popValue(me);
                        tmp2 = findInstance(tmp);
                        if (tmp2 != -1) {
                            setActive(tmp2);
                        }
                        if (tmp2 == this.currentIndex) {
                            break opLoop;
                        }
                        break;
                    // Unblocks by id by clearing only bit 0; wait bits 1 and 2 are left as they
                    // are.
                    case 47:
                        tmp = popValue(me);
                        tmp2 = findInstance(tmp);
                        if (tmp2 != -1) {
                            clearActive(tmp2);
                        }
                        break;
                    // Call: the caller blocks itself until the callee returns or is removed. The
                    // callee is appended after the last offset, so it runs later in this pass only
                    // after a removal refreshes the count. If the spawn fails, the caller is
                    // unblocked and resumes after the operand.
                    case 23:
                        setActive(this.currentIndex);
				
                        currOp = (this.instances[me][0] += 2) - 1;
                        byteArg = 2;
                        intArgs[0] = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
                        tmp = spawnInstance(intArgs[0], this.instances[me][4]);
                        if (tmp != -1) {
                            // popArgs pops from the caller's top, so the last value pushed lands
                            // in argument 0. Example: pushing 7 and then 8 gives argument 0 = 8
                            // and argument 1 = 7.
                            popArgs(this.instanceIndex[tmp - 1]);
                        } else {
                            System.out.println(new StringBuffer().append("FATAL ERROR: Could not spawn instance for ").append(intArgs[0]).append("!").toString());
                            clearActive(this.currentIndex);
                        }
                        break opLoop;
                    // Spawns with caller -1, so nothing is returned to this instance and it keeps
                    // running in the same turn.
                    case 24:
                        currOp = (this.instances[me][0] += 2) - 1;
                        byteArg = 2;
                        intArgs[0] = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
                        tmp = spawnInstance(intArgs[0], -1);
                        if (tmp != -1) {
                            popArgs(this.instanceIndex[tmp - 1]);
                        } else {
                            System.out.println(new StringBuffer().append("FATAL ERROR: Could not spawn instance for ").append(intArgs[0]).append("!").toString());
                        }
                        break;
                    // Sleeps for the popped number of milliseconds: the deadline is split into the
                    // high and low ints that run() rebuilds.
                    case 44:
                        tmp = popValue(me);
                        long s = System.currentTimeMillis();
				
                        long r = s + tmp;
                        
                        instances[me][7] = (int) (r >> 32);
                        instances[me][8] = (int)r;
                        setInstanceFlag(me, 1);
                        
                        setActive(this.currentIndex);
				
                        break opLoop;
                    // Waits for the popped number of passes, counted down in word 7 by run().
                    case 45:
                        tmp = this.popValue(me);
                        this.instances[me][7] = tmp;
                        this.setInstanceFlag(me, 2);
                        this.setActive(this.currentIndex);
                        break opLoop;
                    // Comparisons pop the right operand first and then the left, and push 1 or 0.
                    // Example: push 3, push 5, then opcode 19 pushes 1 because 3 < 5.
                    case 17:
                        tmp2 = popValue(me);
                        tmp = popValue(me);
                        if (tmp > tmp2) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
			
                        pushValue(me, tmp);
                        break;
                    case 18:
                        tmp2 = popValue(me);
                        tmp = popValue(me);
                        if (tmp >= tmp2) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
                        pushValue(me, tmp);
                        break;
                    case 19:
                        tmp2 = popValue(me);
                        tmp = popValue(me);
				
                        if (tmp < tmp2) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
                        pushValue(me, tmp);
                        break;
                    case 20:
                        tmp2 = popValue(me);
                        tmp = popValue(me);
                        if (tmp <= tmp2) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
                        pushValue(me, tmp);
                        break;
                    case 21:
                        tmp2 = popValue(me);
                        tmp = popValue(me);
				
                        if (tmp == tmp2) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
                        pushValue(me, tmp);
                        break;
                    case 22:
                        tmp2 = popValue(me);
                        tmp = popValue(me);
                        if (tmp != tmp2) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
                        pushValue(me, tmp);
                        break;
                    // Logical xor: 1 when exactly one operand is nonzero.
                    case 39:
                        tmp = popValue(me);
                        tmp2 = popValue(me);
                        if ((tmp == 0 && tmp2 != 0) || (tmp != 0 && tmp2 == 0)) {
                            tmp = 1;
                        } else {
                            tmp = 0;
                        }
			
                        pushValue(me, tmp);
                        break;
                    // Logical not: 1 only for 0.
                    case 40:
                        tmp = popValue(me);
                        if (tmp != 0) {
                            tmp = 0;
                        } else {
                            tmp = 1;
                        }
                        pushValue(me, tmp);
                        break;
                    case 38:
                        pushValue(me, popValue(me) ^ popValue(me));
                        break;
                    case 9:
                        tmp = 0;
                        tmp += popValue(me);
                        tmp += popValue(me);
                        pushValue(me, tmp);
                        break;
                    case 35:
                        pushValue(me, popValue(me) & popValue(me));
                        break;
                    case 36:
                        pushValue(me, popValue(me) | popValue(me));
                        break;
                    // Subtracts the top from the value below it: push 9, push 4 leaves 5.
                    case 10:
                        tmp = 0;
                        tmp -= popValue(me);
                        tmp += popValue(me);
                        pushValue(me, tmp);
                        break;
                    case 11:
                        tmp = 1;
                        tmp *= popValue(me);
                        tmp *= popValue(me);
                        pushValue(me, tmp);
                        break;
                    // Java division truncates toward zero; a zero divisor discards the dividend
                    // and pushes 268435455.
                    case 12:
                        tmp = popValue(me);
                        if (tmp == 0) {
                            popValue(me);
                            tmp = 268435455;
                            pushValue(me, tmp);
                        } else {
                            tmp2 = popValue(me);
                            tmp = tmp2 / tmp;
                            pushValue(me, tmp);
                        }
                        break;
                    // A zero divisor pushes 268435455, as division does.
                    case 13:
                        tmp = 0;
                        tmp2 = 0;
                        tmp = popValue(me);
                        tmp2 = popValue(me);
                        tmp = tmp == 0 ? 268435455 : tmp2 % tmp;
				
                        pushValue(me, tmp);
                        break;
                    // The shift count is on top; Java uses only its low five bits, so a count of
                    // 33 shifts by 1, and opcode 42 keeps the sign.
                    case 41:
                        tmp = 0;
                        tmp2 = popValue(me);
				
                        tmp = popValue(me) << tmp2;
                        pushValue(me, tmp);
                        break;
                    case 42:
                        tmp = 0;
                        tmp2 = popValue(me);
                        tmp = popValue(me) >> tmp2;
                        pushValue(me, tmp);
                        break;
                    case 37:
                        tmp = ~popValue(me);
                        pushValue(me, tmp);
                        break;
                    // Kills an instance by id. If the victim was below the running offset,
                    // removeInstance moves the running instance into the freed slot, so me is read
                    // again from currentIndex.
                    case 48:
                        tmp = popValue(me);
                        tmp2 = findInstance(tmp);
                        if (tmp2 == -1) {
                            break;
                        }
                        tmp = this.currentIndex;
                        removeInstance(tmp2);
                        if (tmp2 == tmp) {
                            break opLoop;
                        }
                        me = this.instanceIndex[this.currentIndex];
                        break;
                    // Switch: a count byte, then count pairs of (16-bit value, 16-bit offset),
                    // then 4 more bytes whose last two hold the default offset. A match jumps by
                    // its offset plus one from the start of its offset field; no match jumps by
                    // the default offset from the end of those 4 bytes.
                    case 46:
                        currOp = this.instances[me][0]++;
                        byteArg = 1;
                        len = code[codePosition][currOp];
				
                        intArgs[0] = popValue(me);				
				
                        boolean found = false;
                        int j = currOp + ((byte) 1);
                        for (int i = j; i < j + len; i++) {
                            currOp = (this.instances[me][0] += 2) - 1;
                            byteArg = 2;
                            intArgs[1] = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
					
                            if (intArgs[0] == intArgs[1]) {
                                found = true;
                                currOp = this.instances[me][0];
                                byteArg = 2;
                                intArgs[0] = readShort(code[codePosition][currOp], code[codePosition][currOp + 1]);
						
                                this.instances[me][0] += intArgs[0] + 1;
                                break;
                            }
                            this.instances[me][0] += 2;
                        }
				
                        if (!found) {
                            this.instances[me][0] += 4;
                            currOp = this.instances[me][0];
                            byteArg = 2;
                            intArgs[0] = readShort(code[codePosition][currOp - byteArg], code[codePosition][currOp - byteArg + 1]);
					
                            this.instances[me][0] += intArgs[0];
                        }					
				
                        break;
                    // Discards the top of the stack.
                    case 8:
                        tmp = popValue(me);
                        break;
                    // The operand byte is the handler's function number. During invoke, the
                    // handler pulls its arguments through nextArg/nextShort and may push results
                    // with pushResult. With opcode 25 the arguments are inline bytes, so the
                    // handler must read exactly those for word 0 to land on the next opcode.
                    case 26:
                    case 25:
				
                        if (handler == null) {
                            System.out.println("WARNING: UINVOKE without registering the user class!!!");
                        } else {
                            invokeFlag = operationCode == 25? true : false;
					
                            currOp = this.instances[me][0]++;
				
                            byteArg = 1;
					
                            handler.invoke(code[codePosition][currOp], this);
                        }
                        break;
				
                    // Unknown opcodes are printed and skipped as single bytes.
                    default:
                        System.out.println("THIS OPERATION IS NOT IMPLEMENTED OR INVALID: " + operationCode + "");
                        break;
                    }
                    // Running past the last byte removes the instance, so a script can end without
                    // opcode 28, but then no result reaches a caller.
                    if (!isBitSet(flags, 0)) {
                        currOp = this.instances[me][0]++;
                        if (currOp >= code[codePosition].length) {
                            operationCode = 27;
                            removeInstance(this.currentIndex);
                        } else {
                            operationCode = code[codePosition][currOp];
                        }
                    } else {
                        operationCode = 27;
                    }
                }
                
                // After a removal, the decrement makes the loop's increment return to the same
                // offset, which now holds the moved instance; with no instances left, the value 0
                // ends the loop.
                if (isBitSet(this.flags, 2)) {
                    numOfInstances = this.activeCount;
                    if (this.activeCount > 0)
                        --instanceOffset;
                    else {
                        instanceOffset = numOfInstances;
                    }
                }
            }
            
        }
        } finally {
            clearFlag((byte) 1);
        }
    }
    
    /**
     * Used only from handler.invoke: reads the next signed operand byte for opcode 25, or pops the
     * running instance's stack for 26.
     */
    public final int nextArg() {
        int tmp = 0;
        int me = this.instanceIndex[this.currentIndex];
        int codePosition = this.findCodeIndex(this.instances[me][1]);
        
        if (invokeFlag) {
            int currOp = this.instances[me][0]++;
            tmp = code[codePosition][currOp];
        } else {
            tmp = popValue(me);
        }
        
        return tmp;
    }
    
    /**
     * Same as nextArg, but reads a signed 16-bit inline operand for opcode 25; for 26 it pops
     * exactly as nextArg does.
     */
    public final int nextShort() {
        int tmp = 0;
        int me = this.instanceIndex[this.currentIndex];
        int codePosition = this.findCodeIndex(this.instances[me][1]);
        
        if (invokeFlag) {
            int currOp = (this.instances[me][0] += 2) - 1;
            byte byteArg = 2;
            tmp = readShort(code[codePosition][currOp - byteArg + 1], code[codePosition][currOp - byteArg + 2]);
        } else {
            tmp = popValue(me);
        }
        
        return tmp;
    }
    
    /**
     * Pushes onto the running instance's stack, where the script reads it after the invoke opcode.
     */
    public final void pushResult(int int_value) {
        pushValue(this.instanceIndex[this.currentIndex], int_value);
    }
    
    /**
     * The parameter is a slot, not an offset; values move from the running instance's stack into
     * argument words 10 and up.
     */
    private void popArgs(int instanceOffset) {
        for (int i = 0; i < this.instances[instanceOffset][2]; ++i) {
            this.instances[instanceOffset][i + 9 + 1] = popValue(this.instanceIndex[this.currentIndex]);
        }
    }
    
    /**
     * Each call replaces the globals with 37 zeros.
     */
    public final void setHandler (GameWorld m_) {
        this.handler = m_;
        
        globals = new int[37];
    }
    
    /**
     * The first argument supplies the high byte, and the short cast sign-extends: 0xFF,0xFE gives
     * -2, and 0x01,0x02 gives 258.
     */
    private static int readShort(byte lowerByte, byte higherByte) {
        return (short)((lowerByte & 0xff) << 8) | higherByte & 0xff;
    }
    
    private void setFlag(byte bitOffset) {
        this.flags |= 1 << bitOffset;
    }
    
    private void clearFlag(byte bitOffset) {
        this.flags &= ~(1 << bitOffset);
    }
    
    /**
     * Takes a slot and sets a state bit in word 6.
     */
    private void setInstanceFlag(int instanceOffset, int bitOffset) {
    	this.instances[instanceOffset][9 - 3] |= 1 << bitOffset;
    }
    
    /**
     * Offsets above 31 return false because Java masks the shift count, so 1 << 32 would test bit
     * 0.
     */
    private static boolean isBitSet(int flags, int bitOffset) {
        if (bitOffset > 31) {
            return false;
        }
        if ((flags & 1 << bitOffset) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Recursive search over order[left..right], comparing ids read from blob headers; it relies on
     * addCode keeping order sorted. Example: with ids {2, 5, 9}, searching for 9 checks 5 first
     * and then finds 9 in the range 2..2.
     */
    private int binarySearch(int elementToFind, int left, int right) {
        int middle = left + (right - left) / 2;
        if (elementToFind == readShort(code[order[middle]][0], code[order[middle]][1])) {
            return order[middle];
        }
        if (left == right) {
            return -1;
        }
        if (elementToFind < readShort(code[order[middle]][0], code[order[middle]][1])) {
            return binarySearch(elementToFind, left, middle);
        }
        return binarySearch(elementToFind, middle + 1, right);
    }
    
}
