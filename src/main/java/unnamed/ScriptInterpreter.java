/*
 * Runs compiled byte scripts as cooperative instances that share one static code table. loadScript
 * stores each script's bytes and keeps an index sorted by the 16-bit id in the first two bytes,
 * which findCode binary-searches. createInstance allocates an int array holding a ten-word header,
 * the arguments, the locals and an operand stack. Each execute call first drops finished
 * instances, then runs the runnable ones in slot order until each yields, sleeps, waits, calls
 * another script or ends. A host set through setHost supplies settings and commands, and during a
 * command reads operands through readByte and readShort and returns values through pushValue.
 */
package unnamed;

/**
 * Handles all the scripts
 * Allows you to run simple programs
 */
public final class ScriptInterpreter
{
	/**
	 * Static, so all interpreters share it, and each constructor call replaces it with an empty
	 * table. Each script starts with a header: bytes 0-1 the id, 2-3 the stack size, 4 the
	 * argument count and 5 the local count, with opcodes from byte 6.
	 */
	private static byte[][] code;
	/**
	 * Indices into code, ordered by ascending script id and kept in step by loadScript's
	 * insertion; only the first codeCount entries count.
	 */
	private int[] sortedOrder;
	private int codeCount;
	/*
	 * Per instance: program counter, script id, argument count, local count, instance id,
	 * parent instance id, state bits, two timer words, stack top, then arguments, locals and stack
	 */
	private int[][] instances;
	/**
	 * Index of the highest used pool entry, or -1; removeInstance keeps entries 0 through
	 * instanceTop packed by moving the top entry into any gap.
	 */
	private int instanceTop;
	/**
	 * Maps each active slot, 0 up to activeCount-1, to its pool index; createInstance returns that
	 * slot plus one.
	 */
	private int[] activeSlots;
	private long memoryUsage;
	private int activeCount;
	/**
	 * Pre-incremented, so the first instance after reset gets id 1.
	 */
	private int idCounter;
	/**
	 * Bit 1 marks execute as running and blocks re-entry, bit 0 ends the current run after each
	 * opcode, and bit 2, tested after each instance, makes the pass reread activeCount and revisit
	 * the same slot.
	 */
	private int flags;
	public int[] globals;
	/**
	 * Slot of the instance being run; readByte, readShort, pushValue and popArgs act on it.
	 */
	private int currentSlot = -1;
	/**
	 * Set by opcode 25 and cleared by 26; it chooses whether host reads take operands from the
	 * code bytes or from the stack.
	 */
	private boolean readFromCode = false;
	private Battlefield host;
	/**
	 * Kept as a field so opcodes that yield or stop the running instance can name its slot.
	 */
	private int loopIndex;

	public ScriptInterpreter()
	{
		initCodeTable();
		this.memoryUsage = 0L;
		this.idCounter = 0;
		this.flags = 0;
		this.globals = null;

		reset();
	}

	/**
	 * Resets many of the important variables
	 */
	public final void reset()
	{
		int i = 0;

		// A fresh pool of 64 arrays; running instances are dropped without waking parents, while
		// loaded code is kept.
		this.instances = new int['@'][];

		for (i = 0; i < 64; i++)
		{
			this.instances[i] = null;
		}

		this.instanceTop = -1;
		// Counts four bytes per entry, 256 for 64 entries.
		this.memoryUsage += (this.instances.length << 2);

		i = 64;

		this.activeSlots = new int['@'];
		this.activeCount = 0;
		this.memoryUsage += (this.activeSlots.length << 2);
		this.idCounter = 0;
	}

	/**
	 * Loads a script, reads its 2 byte id
	 * then inserts it into the sorted list
	 */
	public final int loadScript(int id)
	{
		// The table holds at most 64 scripts; a further load returns -1 and leaves the table as it
		// was.
		if (this.codeCount >= code.length)
		{
			return -1;
		}

		code[this.codeCount] = com.ea.sdk.a.a_3(id);
		int pos = 0;
		int scriptId = combineBytes(code[this.codeCount][0], code[this.codeCount][1]);

		// Insertion step: stops at the first sorted entry whose id is not below the new one, so an
		// equal id goes before existing ones. Example: loading ids 30, 10, then 20 leaves
		// sortedOrder as 1, 2, 0.
		while (pos < this.codeCount && scriptId > combineBytes(code[this.sortedOrder[pos]][0], code[this.sortedOrder[pos]][1]))
		{
			pos++;
		}

		for (int j = this.codeCount; j > pos; j--)
		{
			this.sortedOrder[j] = this.sortedOrder[j - 1];
		}

		this.sortedOrder[pos] = this.codeCount;

		// Returns the code index of the new script, then counts it.
		return this.codeCount++;
	}

	/**
	 * Does a binary search on the current loaded code
	 */
	private int findCode(int id)
	{
		// Returns the code index for a script id, or -1. Needs at least one loaded script, since
		// searchSorted reads its middle entry before comparing bounds.
		return searchSorted(id, 0, codeCount - 1);
	}

	/**
	 * Starts an instance with no parent and copies args in order into its argument words from
	 * index 10. Returns the 1-based active slot or -1; args {5, 7} put 5 in argument 0 and 7 in
	 * argument 1.
	 */
	public final int spawnWithArgs(int scriptId, int reserved, int[] args)
	{
		int slot = -1;

		if ((slot = createInstance(scriptId, -1)) == -1)
		{
			return slot;
		}
		else if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				// slot is 1-based, hence the minus one.
				this.instances[this.activeSlots[slot - 1]][i + 9 + 1] = args[i];
			}
		}

		return slot;
	}

	/**
	 * Returns -1 when the id is unknown, 64 instances are active, or the pool is full.
	 */
	public final int createInstance(int scriptId, int parentId)
	{
		int codeIdx = findCode(scriptId);

		if (codeIdx >= code.length || codeIdx < 0)
		{
			return -1;
		}
		else if (this.activeCount >= this.activeSlots.length)
		{
			return -1;
		}

		// Words after the ten-word header: stack size from bytes 2-3 plus the argument and local
		// counts. Example: stack 8, two args and one local give 11, so the array holds 21 ints.
		int size = combineBytes(code[codeIdx][2], code[codeIdx][3]) + code[codeIdx][4] + code[codeIdx][5];
		boolean allocated = false;

		if (this.instanceTop + 1 >= 64)
		{
			allocated = false;
		}
		else
		{
			this.instances[++this.instanceTop] = new int[size + 10];
			this.memoryUsage += size;
			allocated = true;
		}

		if (!allocated)
		{
			return -1;
		}

		this.activeSlots[this.activeCount] = this.instanceTop;
		// Execution starts at byte 6, just past the script header.
		this.instances[this.instanceTop][0] = 6;
		this.instances[this.instanceTop][2] = code[codeIdx][4];
		this.instances[this.instanceTop][3] = code[codeIdx][5];
		this.instances[this.instanceTop][1] = combineBytes(code[codeIdx][0], code[codeIdx][1]);
		this.instances[this.instanceTop][4] = ++this.idCounter;
		this.instances[this.instanceTop][5] = parentId;
		// Stack top starts on the last local, so the first push lands at 10 plus arguments plus
		// locals, and pop reports empty when the top is back at this value.
		this.instances[this.instanceTop][9] = 9 + this.instances[this.instanceTop][2] + this.instances[this.instanceTop][3];

		// 1-based slot of the new instance, which is always the last active slot.
		return ++this.activeCount;
	}

	/**
	 * Stops every instance running the given script and the direct children of each; deeper
	 * descendants are left alone. Stopped instances stay in the pool until the next execute
	 * removes them.
	 */
	public final void terminateById(int scriptId)
	{
		for (int slot = -1; ++slot < this.activeCount;)
		{
			if (this.instances[this.activeSlots[slot]][1] == scriptId)
			{
				int instanceId = this.instances[this.activeSlots[slot]][4];

				for (int child = -1; ++child < this.activeCount;)
				{
					if (this.instances[this.activeSlots[child]][5] == instanceId)
					{
						stopInstance(child);
					}
				}

				stopInstance(slot);
			}
		}
	}

	/**
	 * Bit 0 of word 6 makes execute skip the instance; together with bit 3 it marks the instance
	 * for removal.
	 */
	private void setDone(int slot)
	{
		this.instances[this.activeSlots[slot]][6] |= 1;
	}

	private void clearDone(int slot)
	{
		this.instances[this.activeSlots[slot]][6] &= ~1;
	}

	/**
	 * Linear search of active slots by instance id; returns the slot or -1 and skips null entries.
	 */
	private int findInstanceSlot(int instanceId)
	{
		for (int i = 0; i < this.activeCount; i++)
		{
			if (this.instances[this.activeSlots[i]] != null && this.instances[this.activeSlots[i]][4] == instanceId)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Sets bit 3 (stopped) and bit 0 (skipped), so the next execute removes the instance. It also
	 * clears bit 0 on the parent, so a caller blocked by opcode 23 runs again.
	 */
	private void stopInstance(int slot)
	{
		int instance = this.activeSlots[slot];

		setInstanceFlag(instance, 3);
		setDone(slot);

		if (this.instances[instance][5] != -1)
		{
			int parentSlot = -1;
			if ((parentSlot = findInstanceSlot(this.instances[instance][5])) != -1)
			{
				clearDone(parentSlot);
			}
		}
	}

	/**
	 * Wakes the parent, frees the instance and moves the top pool entry into the gap, then points
	 * the slot that referred to the top entry at the new index.
	 */
	private void removeInstance(int slot)
	{
		int instance = this.activeSlots[slot];

		if (this.instances[instance][5] != -1)
		{
			int parentSlot = -1;
			if ((parentSlot = findInstanceSlot(this.instances[instance][5])) != -1)
			{
				clearDone(parentSlot);
			}
		}

		this.instances[instance] = null;
		int topSlot = -1;

		for (int j = 0; j < this.activeCount; j++)
		{
			if (this.instanceTop == this.activeSlots[j])
			{
				topSlot = j;

				break;
			}
		}

		if (this.activeCount > 0 && instance != this.instanceTop)
		{
			this.instances[instance] = this.instances[this.instanceTop--];
			this.activeSlots[slot] = instance;
		}
		else if (instance == this.instanceTop)
		{
			this.instanceTop--;
		}

		if (topSlot != -1)
		{
			this.activeSlots[topSlot] = instance;
		}

		this.activeCount--;
	}

	/**
	 * Initializes the code tables
	 * Does not load any code into them
	 * Also adds their size to the memory usage
	 */
	private void initCodeTable()
	{
		// Entries stay null until loadScript fills them.
		code = new byte['@'][];
		for (int i = 0; i < 64; i++)
		{
			code[i] = null;
		}

		this.sortedOrder = new int['@'];
		this.codeCount = 0;
		this.memoryUsage += code.length;
	}

	/**
	 * Pre-increments word 9, so word 9 always indexes the current top value.
	 */
	private void push(int instance, int value)
	{
		this.instances[instance][++this.instances[instance][9]] = value;
	}

	/**
	 * An empty stack yields -1 instead of failing; for example, opcode 9 on an empty stack pushes
	 * -2.
	 */
	private int pop(int instance)
	{
		if (this.instances[instance][9] == 9 + this.instances[instance][2] + this.instances[instance][3])
		{
			return -1;
		}
		else
		{
			return this.instances[instance][this.instances[instance][9]--];
		}
	}

	public final void execute()
	{
		// Re-entry guard: a host command that calls execute during a run returns at once.
		if (testBit(this.flags, 1))
		{
			return;
		}

		this.flags |= 2;
		try {
		int i;

		// First pass, from the last slot down, removes instances that are both skipped and
		// stopped.
		for (i = this.activeCount - 1; i >= 0; i--)
		{
			if (this.instances[this.activeSlots[i]] == null)
			{
				continue;
			}

			if (testBit(this.instances[this.activeSlots[i]][6], 0) && testBit(this.instances[this.activeSlots[i]][6], 3))
			{
				removeInstance(i);
			}
		}

		// The bound is taken before running, so instances spawned during this pass wait for the
		// next execute unless bit 2 of flags refreshes it.
		i = this.activeCount;

		// Runs every active instance that is not suspended
		for (this.loopIndex = -1; ++this.loopIndex < i;)
		{
			this.currentSlot = this.loopIndex;

			if (this.instances[this.activeSlots[this.loopIndex]] == null)
			{
				continue;
			}
			else if (testBit(this.instances[this.activeSlots[this.loopIndex]][6], 2))
			{
				// A wait counts down once per execute, and the instance runs in the same call that
				// reaches zero. Example: a wait of 3 runs again on the third execute.
				if (--this.instances[this.activeSlots[this.loopIndex]][7] <= 0)
				{
					this.instances[this.activeSlots[this.loopIndex]][6] &= ~4;
					clearDone(this.loopIndex);
				}
			}
			else if (testBit(this.instances[this.activeSlots[this.loopIndex]][6], 1) && !testBit(this.instances[this.activeSlots[this.loopIndex]][6], 3)
					&& System.currentTimeMillis() >= ((long)this.instances[this.activeSlots[this.loopIndex]][7] << 32 | this.instances[this.activeSlots[this.loopIndex]][8] & 0xFFFFFFFFL))
			{
				// Sleep: the instance wakes once the absolute time in slots 7 and 8 has passed.
				this.instances[this.activeSlots[this.loopIndex]][6] &= ~2;
				clearDone(this.loopIndex);
			}

			if (this.instances[this.activeSlots[this.loopIndex]] == null)
			{
				continue;
			}
			else if (testBit(this.instances[this.activeSlots[this.loopIndex]][6], 0))
			{
				continue;
			}

			// Clears bit 2 so the check after this instance sees only changes made while it ran.
			clearFlag((byte)2);

			int slot = this.loopIndex;
			byte b1 = 0;
			int instance = this.activeSlots[slot];
			int codeIdx = findCode(this.instances[instance][1]);

			int offset = 0;

			// Fetches the opcode at the counter and moves past it; at the end of the code the else
			// branch undoes the increment.
			if (this.instances[instance][0]++ < code[codeIdx].length)
			{
				b1 = code[codeIdx][this.instances[instance][0] - 1];

				// Opcode 27 ends the run of this instance for the current update
				run:
				while (b1 != 27)
				{
					int pos;
					int value;
					int other;

					switch (b1)
					{
					case 49:
						// Pushes the running instance's own id, which opcodes 43, 47 and 48 can
						// use.
						push(instance, this.instances[instance][4]);

						break;

					case 1:
						pos = this.instances[instance][0]++;

						// The operand byte is signed, so 0xFF pushes -1.
						push(instance, code[codeIdx][pos]);

						break;

					case 2:
						pos = this.instances[instance][0] += 2;

						// Unsigned big-endian 16-bit operand: bytes 0x01 0x02 push 258.
						push(instance, (code[codeIdx][pos - 2] & 0xFF) << 8 | code[codeIdx][pos - 1] & 0xFF);

						break;

					case 33:
						pos = this.instances[instance][0]++;
						byte length = code[codeIdx][pos];

						for (int j = 0; j < length; j++)
						{
							// Prints each of the length bytes as a char; a negative length prints
							// nothing.
							System.out.print((char) code[codeIdx][this.instances[instance][0]] + "");
							this.instances[instance][0]++;
						}

						break;

					case 34:
						value = pop(instance);

						System.out.print(value);

						break;

					case 3:
						pos = this.instances[instance][0] += 4;

						push(instance, (code[codeIdx][pos - 4] & 0xFF) << 24 | (code[codeIdx][pos - 3] & 0xFF) << 16 | (code[codeIdx][pos - 2] & 0xFF) << 8 | code[codeIdx][pos - 1] & 0xFF);

						break;

					case 35:
						push(instance, pop(instance) & pop(instance));

						break;

					case 36:
						push(instance, pop(instance) | pop(instance));

						break;

					case 37:
						push(instance, ~pop(instance));

						break;

					case 38:
						push(instance, pop(instance) ^ pop(instance));

						break;

					case 39:
						value = pop(instance);
						other = pop(instance);

						// Logical xor: pushes 1 when exactly one of the two values is zero.
						if ((value == 0 && other != 0) || (value != 0 && other == 0))
						{
							push(instance, 1);
						}
						else
						{
							push(instance, 0);
						}

						break;

					case 40:
						value = pop(instance);

						if (value != 0)
						{
							push(instance, 0);
						}
						else
						{
							push(instance, 1);
						}

						break;

					case 41:
						value = pop(instance);
						other = pop(instance);

						// Shifts the second value by the top one: pushing 3 then 2 gives 12.
						push(instance, other << value);

						break;

					case 42:
						value = pop(instance);
						other = pop(instance);

						push(instance, other >> value);

						break;

					case 4:
						pos = this.instances[instance][0]++;

						// Operand n selects word 10+n, where arguments come first and locals
						// follow.
						push(instance, this.instances[instance][9 + code[codeIdx][pos] + 1]);

						break;

					case 5:
						pos = this.instances[instance][0]++;
						value = pop(instance);

						this.instances[instance][9 + code[codeIdx][pos] + 1] = value;

						break;

					case 6:
						pos = this.instances[instance][0]++;

						// Needs setHost first, because it allocates the globals.
						push(instance, this.globals[code[codeIdx][pos]]);

						break;

					case 7:
						pos = this.instances[instance][0]++;
						value = pop(instance);
						this.globals[code[codeIdx][pos]] = value;

						break;

					case 8:
						pop(instance);

						break;

					case 9:
						value = 0 + pop(instance) + pop(instance);

						push(instance, value);

						break;

					case 10:
						// The top value is the right operand: pushing 7 then 2 gives 0 - 2 + 7 =
						// 5.
						value = 0 - pop(instance) + pop(instance);

						push(instance, value);

						break;

					case 11:
						value = 1 * pop(instance) * pop(instance);

						push(instance, value);

						break;

					// Division
					case 12:
						other = pop(instance);

						if (other == 0)
						{
							pop(instance);
							// Division by zero drops the dividend and pushes the fixed value
							// 268435455; modulo does the same.
							push(instance, 268435455);
						}
						else
						{
							// 1 / 2 = 0
							value = pop(instance) / other;

							push(instance, value);
						}

						break;

					// Modulo
					case 13:
						other = pop(instance);
						value = pop(instance);

						// Pushing 7 then 2 gives 1, and opcode 12 gives 3.
						push(instance, other == 0 ? 268435455 : value % other);

						break;

					case 14:
						value = pop(instance);
						pos = this.instances[instance][0];
						this.instances[instance][0] += 2;
						// The signed offset counts from the byte after the operand, and the tested
						// value is pushed back onto the stack. Example: an operand at 100 with
						// offset -10 moves the counter to 92.
						offset = combineBytes(code[codeIdx][pos], code[codeIdx][pos + 1]);

						if (value == 0)
						{
							this.instances[instance][0] += offset;
						}

						push(instance, value);

						break;

					case 15:
						value = pop(instance);
						pos = this.instances[instance][0];

						this.instances[instance][0] += 2;
						offset = combineBytes(code[codeIdx][pos], code[codeIdx][pos + 1]);

						if (value != 0)
						{
							this.instances[instance][0] += offset;
						}

						push(instance, value);

						break;

					case 16:
						pos = this.instances[instance][0];

						this.instances[instance][0] += 2;
						offset = combineBytes(code[codeIdx][pos], code[codeIdx][pos + 1]);
						this.instances[instance][0] += offset;

						break;

					case 17:
						value = pop(instance);

						other = pop(instance);

						// Comparisons test the second value against the top one and push 1 or 0;
						// pushing 5 then 3 gives 1 here.
						other = other > value ? 1 : 0;

						push(instance, other);

						break;

					case 18:
						value = pop(instance);
						other = pop(instance);

						push(instance, other >= value ? 1 : 0);

						break;

					case 19:
						value = pop(instance);
						other = pop(instance);

						push(instance, other < value ? 1 : 0);

						break;

					case 20:
						value = pop(instance);
						other = pop(instance);

						push(instance, other <= value ? 1 : 0);

						break;

					case 21:
						value = pop(instance);
						other = pop(instance);

						push(instance, other == value ? 1 : 0);

						break;

					case 22:
						value = pop(instance);
						other = pop(instance);

						push(instance, other != value ? 1 : 0);

						break;

					case 23:
						// Call: the caller marks itself skipped and yields, and runs again when
						// the child stops and clears that bit.
						setDone(loopIndex);

						int scriptId = this.instances[instance][0]++;
						int index = this.instances[instance][0]++;
						scriptId = combineBytes(code[codeIdx][scriptId], code[codeIdx][index]);

						if ((index = createInstance(scriptId, this.instances[instance][4])) != -1)
						{
							// Arguments come off the caller's stack top first, so the last value
							// pushed becomes argument 0.
							popArgs(this.activeSlots[index - 1]);
						}
						else
						{
							System.out.println("FATAL ERROR: Could not spawn instance for " + scriptId + "!");
							// On failure the caller is unblocked and goes on after the operand at
							// the next update.
							clearDone(loopIndex);
						}

						break run;

					case 24:
						scriptId = this.instances[instance][0]++;
						index = this.instances[instance][0]++;
						scriptId = combineBytes(code[codeIdx][scriptId], code[codeIdx][index]);

						// The child has no parent, and the caller keeps running.
						if ((index = createInstance(scriptId, -1)) != -1)
						{
							popArgs(this.activeSlots[index - 1]);
						}
						else
						{
							System.out.println("FATAL ERROR: Could not spawn instance for " + scriptId + "!");
						}

						break;

					// Suspend instance
					case 43:
						// Suspends the instance with the popped id; an instance that suspends
						// itself also ends its run at once.
						value = pop(instance);

						index = findInstanceSlot(value);

						if (index != -1)
						{
							setDone(index);
						}

						if (value == this.instances[instance][4])
						{
							break run;
						}

						break;

					// Sleep
					case 44:
						// Stores an absolute wake time, split into high and low words in 7 and 8.
						long wakeTime = System.currentTimeMillis() + pop(instance);

						this.instances[instance][7] = (int)(wakeTime >> 32);
						this.instances[instance][8] = (int)wakeTime;
						setInstanceFlag(instance, 1);
						setDone(loopIndex);

						break run;

					// Wait
					case 45:
						// Word 7 counts the updates to wait.
						this.instances[instance][7] = pop(instance);
						setInstanceFlag(instance, 2);
						setDone(loopIndex);

						break run;

					case 46:
						pos = this.instances[instance][0]++;

						// Layout: a count byte, then per case a 2-byte signed value and a 2-byte
						// offset, then two bytes that are skipped and a 2-byte default offset.
						byte caseCount = code[codeIdx][pos];
						boolean matched = false;

						value = pop(instance);

						int start = pos;
						int k = 0;

						for (k = start + 1; k < start + caseCount + 1; k++)
						{
							index = this.instances[instance][0]++;
							int next = this.instances[instance][0]++;
							int caseValue = combineBytes(code[codeIdx][index], code[codeIdx][next]);

							if (value == caseValue)
							{
								// A match adds its offset plus one to the position of that offset:
								// offset 10 stored at byte 200 makes the next opcode come from
								// byte 211.
								this.instances[instance][0] += combineBytes(code[codeIdx][this.instances[instance][0]], code[codeIdx][this.instances[instance][0] + 1]) + 1;
								matched = true;

								break;
							}
							else
							{
								this.instances[instance][0] += 2;
							}
						}

						if (!matched)
						{
							// With no match the counter sits past all cases; two bytes are
							// skipped, and the default offset counts from the byte after it.
							this.instances[instance][0] += 2;
							this.instances[instance][0] += 2;

							int high = this.instances[instance][0] - 2;
							int low = this.instances[instance][0] - 1;
							int jump = combineBytes(code[codeIdx][high], code[codeIdx][low]);

							this.instances[instance][0] += jump;
						}

						break;

					case 47:
						value = pop(instance);

						value = findInstanceSlot(value);

						if (value != -1)
						{
							// Resumes a suspended instance by id; an unknown id is ignored.
							clearDone(value);
						}

						break;

					case 48:
						value = pop(instance);

						index = findInstanceSlot(value);

						if (index != -1)
						{
							// An instance that stops itself also ends its run at once.
							stopInstance(index);
						}

						if (value == this.instances[instance][4])
						{
							break run;
						}

						break;

					case 29:
						break;

					case 28:
						// Return: pushes the value onto the parent's stack, then each argument
						// word in order, so the last argument ends on top. With no parent the
						// value is dropped; either way the instance stops.
						value = pop(instance);

						if (this.instances[instance][5] != -1)
						{
							index = findInstanceSlot(this.instances[instance][5]);

							if (index != -1)
							{
								push(this.activeSlots[index], value);

								for (int j = 0; j < this.instances[instance][2]; j++)
								{
									push(this.activeSlots[index], this.instances[instance][j + 9 + 1]);
								}
							}
							else
							{
								System.out.print("Could not find the instance for the caller script! ");
								System.out.println(this.instances[instance][1]);
							}
						}

						stopInstance(loopIndex);

						break run;

					case 31:
						pos = this.instances[instance][0]++;

						push(instance, this.host.getSetting(code[codeIdx][pos]));
						break;

					case 32:
						pos = this.instances[instance][0]++;

						this.host.setSetting(code[codeIdx][pos], pop(instance));
						break;

					case 25:
					case 26:
						if (this.host == null)
						{
							System.out.println("WARNING: UINVOKE without registering the user class!!!");
						}
						else
						{
							// With 25, readByte and readShort take operands inline after the
							// command byte; with 26 they pop them from the stack.
							this.readFromCode = b1 == 25;
							pos = this.instances[instance][0]++;

							// The host gets this interpreter so its reads and pushes act on the
							// current slot.
							this.host.executeCommand(code[codeIdx][pos], this);
						}
						break;

					default:
						// After an unknown opcode, execution goes on with the next byte.
						System.out.println("THIS OPERATION IS NOT IMPLEMENTED OR INVALID: " + b1);
					}

					if (testBit(this.flags, 0))
					{
						b1 = 27;
					}
					else
					{
						int nextPos = this.instances[instance][0]++;

						// Running past the last byte stops the instance.
						if (nextPos >= code[codeIdx].length)
						{
							b1 = 27;
							stopInstance(slot);
						}
						else
						{
							b1 = code[codeIdx][nextPos];
						}
					}
				}
			}
			else
			{
				this.instances[instance][0]--;
			}

			// Rereads activeCount and steps back so the same slot index runs again; with nothing
			// active the loop ends.
			if (testBit(this.flags, 2))
			{
				i = this.activeCount;

				if (this.activeCount > 0)
				{
					this.loopIndex--;
				}
				else
				{
					this.loopIndex = i;
				}
			}
		}

		} finally {
			// Releases the re-entry guard even when an opcode throws.
			clearFlag((byte)1);
		}
	}

	/**
	 * Reads a signed operand byte after the command, or pops one value, depending on opcode 25 or
	 * 26.
	 */
	public final int readByte()
	{
		int instance = this.activeSlots[this.currentSlot];
		int codeIdx = findCode(this.instances[instance][1]);
		int value;

		if (this.readFromCode)
		{
			int pos = this.instances[instance][0]++;

			value = code[codeIdx][pos];
		}
		else
		{
			value = pop(instance);
		}

		return value;
	}

	/**
	 * Reads a signed big-endian 16-bit operand and advances past it, or pops one value.
	 */
	public final int readShort()
	{
		int value = 0;
		int instance = this.activeSlots[this.currentSlot];
		int codeIdx = findCode(this.instances[instance][1]);

		if (this.readFromCode)
		{
			int pos = (this.instances[instance][0] += 2) - 1;

			value = combineBytes(code[codeIdx][pos - 1], code[codeIdx][pos]);
		}
		else
		{
			value = pop(instance);
		}

		return value;
	}

	/**
	 * Lets a host command leave a result on the running instance's stack.
	 */
	public final void pushValue(int value)
	{
		push(this.activeSlots[this.currentSlot], value);
	}

	/**
	 * target is a pool index, not a slot; argument 0 gets the current instance's top value.
	 */
	private void popArgs(int target)
	{
		for (int i = 0; i < this.instances[target][2]; i++)
		{
			this.instances[target][i + 9 + 1] = pop(this.activeSlots[this.currentSlot]);
		}
	}

	public final void setHost(Battlefield host)
	{
		this.host = host;
		// Each call replaces globals with 50 zeros.
		this.globals = new int[50];
	}

	/**
	 * Combines 2 bytes together into 1, signed 16 bit int
	 */
	private static int combineBytes(byte high, byte low)
	{
		// The sign comes from the high byte: 0xFF 0xFE gives -2, and 0x01 0x02 gives 258.
		return (short)((high & 0xFF) << 8) | low & 0xFF;
	}

	private void clearFlag(byte bit)
	{
		this.flags &= ~(1 << bit);
	}

	private void setInstanceFlag(int instance, int bit)
	{
		this.instances[instance][6] |= 1 << bit;
	}

	/**
	 * Bits above 31 count as unset.
	 */
	private static boolean testBit(int value, int bit)
	{
		if (bit > 31)
		{
			return false;
		}

		if ((value & 1 << bit) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Recursive binary search of sortedOrder from low to high inclusive, returning the code index
	 * or -1. Example: with ids 10, 20, 30, searching for 25 checks 20, then 30 with low equal to
	 * high, and returns -1.
	 */
	private int searchSorted(int id, int low, int high)
	{
		int mid = low + (high - low) / 2;

		if (id == combineBytes(code[this.sortedOrder[mid]][0], code[this.sortedOrder[mid]][1]))
		{
			return this.sortedOrder[mid];
		}
		else if (low == high)
		{
			return -1;
		}
		else if (id < combineBytes(code[this.sortedOrder[mid]][0], code[this.sortedOrder[mid]][1]))
		{
			return searchSorted(id, low, mid);
		}
		else
		{
			return searchSorted(id, mid + 1, high);
		}
	}

	public final void resetCodes()
	{
		// Later loads overwrite the table from index 0 and rebuild the sorted order.
		this.codeCount = 0;
	}

	public final void killAll()
	{
		// Removes instances from the last slot down, waking parents as it goes.
		for (int i = this.activeCount - 1; i >= 0; i--)
		{
			if (this.instances[this.activeSlots[i]] != null)
			{
				removeInstance(i);
			}
		}
	}
}
