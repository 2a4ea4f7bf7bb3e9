/*
 * Keeps a stack of screen nodes read from a stream, and drives each node's enter, exit, fade and
 * key-frame animations. Node data lives in the flat table, and cursor groups live in rules.
 * Entries fire from key input, cursor moves or finished steps, and they request transitions
 * through the schedule methods. update carries out a request only once the current node is idle,
 * and may play an exit animation first. enter must come before update, handleKey or any pop,
 * because those use board.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ActionTree {
	/**
	 * Eleven ints per node: sprite, group, frame, state, result code, then six packed entries at
	 * offsets 5 to 10; node n starts at n*11.
	 */
	private int[] table = null;
	/**
	 * One array per group: item count, cursor position, mode, wrap flag, then four ints per item,
	 * a visibility key followed by three packed entries.
	 */
	private int[][] rules = null;

	private ActorBase board = null;
	private MapRenderer renderer = null;

	private short depth = 0;
	/**
	 * Node indices from bottom to top; depth counts used slots and the top one is current.
	 */
	private short[] history = new short[8];

	/**
	 * Waiting transition: 0 none, 1 replace whole stack, 2 push, 3 pop, 4 replace top, 5 hand
	 * pendingSlot and target to Context.
	 */
	private int pending;
	private int target = -1;
	private int pendingSlot = -1;

	private int timer;
	/**
	 * Fade level from 0 to 255, driven by timer over 500 units for results -4 and -5.
	 */
	private int alpha;

	private int current = 0;

	/**
	 * A sentinel stack holding -1 keeps current at -1 until enter; a failed stream leaves table
	 * and rules null.
	 */
	public ActionTree(DataInputStream in, MapRenderer r, short a) {
		renderer = r;
		current = -1;
		history[0] = -1;
		depth = 1;
		pending = 0;
		load(in);
	}

	public final MapRenderer getRenderer() {
		return renderer;
	}

	public final void enter(ActorBase board, int x) {
		this.board = board;
		depth = 0;
		push(x);
		activate(x);
	}

	public final void reset() {
		// popAll calls board.refresh per level, so board may be cleared only afterwards.
		popAll();
		board = null;
	}

	public final int getDepth() {
		return depth;
	}

	private void push(int b) {
		history[depth++] = (short)b;
		current = b;
	}

	private void pop() {
		board.refresh();
		--depth;
		if (depth > 0) {
			current = (int)history[depth - 1];
		} else {
			current = -1;
		}
	}

	private void popAll() {
		while (depth > 0) {
			pop();
		}
	}

	/**
	 * pending is cleared first, so a schedule call made by entries that activate fires starts a
	 * new request instead of being lost.
	 */
	private void flushPending() {
		int a = target;
		int v = pending;
		pending = 0;
		switch (v) {
			case 1: {
				int b = a;
				ActionTree self = this;
				// Empties the stack, refreshing the board per level, and resets renderer and
				// players before the target becomes the only node.
				popAll();
				self.push(b);
				self.current = b;
				self.renderer.reset();
				self.renderer.resetPlayers();
				board.setMode(a);
				activate(a);
				return;
			}
			case 2: {
				push(a);
				board.setMode(a);
				activate(a);
				return;
			}
			case 4: {
				pop();
				push(a);
				board.setMode(a);
				activate(a);
				return;
			}
			case 3: {
				pop();
				return;
			}
			case 5: {
				// Only records slot and target in Context; the stack stays as it is.
				Context.setPendingScreen(pendingSlot, a);
			}
		}
	}

	public final void update(int dt) {
		renderer.update(dt);
		renderer.updatePlayers(dt);

		int idx = current;
		int state = getState(idx);
		if (state == 0) {
			if (pending != 0) {
				// A push leaves the current node drawn underneath, so no exit animation is played.
				if (pending == 2) {
					int b = idx;
					ActionTree self = this;
					flushPending();
				} else {
					int b = idx;
					ActionTree self = this;
					int v = self.getSprite(b);
					int d;
					// The exit code from board.getY is kept for fades (-4, -5) or when the node
					// has an animation, otherwise it becomes -1. For example, code 3 with sprite
					// -1 gives -1, and the transition runs at once.
					if ((d = self.board.getY(b)) != -4 && d != -5 && (v == -1 || self.renderer.findThresholdValue(v, 0) == -1)) {
						d = -1;
					}
					if (d != -1) {
						// State 2 plays the exit first; completeStep runs flushPending when it
						// ends.
						self.setState(b, 2);
						self.setResult(b, d);
						return;
					} else {
						int b2 = b;
						ActionTree self2 = self;
						self2.flushPending();
					}
				}
			}
		} else if(state != 4) {
			// An out-of-range index, as with no current node, reads as -1, which only resets the
			// state.
			int i = idx * 11 + 4;
			int action = i >= 0 && i < table.length ? table[i] : -1;
			int v = getSprite(idx);
			int b = getFrame(idx);
			switch (action) {
				case -3: {
				// Reverse play at double speed: frame 300 with dt 50 becomes 200; reaching zero
				// clamps and completes.
				int b2 = b - (dt << 1);
				if (b2 <= 0){
					setFrame(idx, 0);
					completeStep();
					return;
				} else {
					setFrame(idx, b2);
					return;
				}
				}

				case -5: {
				this.timer -= dt;
				if (this.timer < 0) {
					this.alpha = 0;
					completeStep();
					return;
				} else {
					// With timer 400, alpha is 255*400/500 = 204.
					this.alpha = 255 * this.timer / 500;
					return;
				}
				}

				case -1: {
				setState(idx, 0);
				return;
				}
				case -4: {
				this.timer -= dt;
				if (this.timer < 0) {
					this.alpha = 255;
					completeStep();
					return;
				}

				this.alpha = 255 - 255 * this.timer / 500;
				return;
				}

				default: {
				// Forward play up to the next threshold: b 90, dt 20, h 100 gives 110 >= 100, so
				// the frame clamps to 100 and the step completes.
				int h = renderer.findThresholdValue(v, b);
				if (b + dt >= h) {
					setFrame(idx, h);
					completeStep();
				} else {
					setFrame(idx, b + dt);
				}
				break;
				}
			}
		}
	}

	/**
	 * A node without a sprite finishes at once. An entry code from board.getX plus an animation
	 * gives state 1. Otherwise the frame jumps to the start threshold, or to 0 with code -1 when
	 * there is none, and the node finishes. The result is stored last in every case.
	 */
	private void activate(int idx) {
		int v = getSprite(idx);
		int b = board.getX(idx);

		int h = -1;
		if (v != -1) h = renderer.findThresholdValue(v, 0);

		if (v == -1) {
			finishNode(idx);
		} else if (b != -1 && h != -1) {
			setState(idx, 1);
		} else {
			if (h == -1) {
				setFrame(idx, 0);
				b = -1;
			} else {
				setFrame(idx, h);
			}
			finishNode(idx);
		}

		setResult(idx, b);
	}

	/**
	 * A key missing from the sprite turns into result -1 and leaves the state alone; a found key
	 * plays from that frame in state 3.
	 */
	public final void advance(int dir) {
		int idx = current;
		int v = getSprite(idx);
		int b = 0;

		if (dir >= 0) b = renderer.findKeyValue(v, dir);
		if (b == -1) dir = -1;

		setResult(idx, dir);
		if (dir != -1) {
			setState(idx, 3);
			setFrame(idx, b);
		}
	}

	/**
	 * Fires the node's id-8 entries, then ends the step by state: 1 finishes entry, 3 returns to
	 * idle and calls board.finish, and 2 runs the transition that waited for the exit.
	 */
	private void completeStep() {
		ActionTree self = this;
		int[] t = this.table;
		for (int i = 0; i < 6; ++i) {
			self = this;
			int v = t[this.current * 11 + 5 + i];
			int b = v;
			if ((byte)v == 8) self.applyEntry(v);
		}
		self = this;
		int idx = this.current;
		int state = getState(idx);
		switch (state) {
			case 1: {
				finishNode(idx);
				return;
			}
			case 3: {
				int b = idx;
				ActionTree self2 = self;
				self2.setState(b, 0);
				self2.refreshGroup();
				self2.board.finish();
				return;
			}
			case 2: {
				int b2 = idx;
				ActionTree self2 = self;
				self2.flushPending();
			}
		}
	}

	private void finishNode(int b) {
		setState(b, 0);
		board.setSpeed(b);
		refreshGroup();
	}

	/**
	 * Clears the whole display to black, then draws each stacked node with a sprite, bottom first,
	 * at the origin with its current frame.
	 */
	public final void render(Graphics c, int ox, int oy, int clipW, int clipH) {
		c.setColor(0);

		Displayable g = Context.getInstance();
		c.setClip(0, 0, g.getWidth(), g.getHeight());
		c.fillRect(0, 0, g.getWidth(), g.getHeight());

		short cnt = depth;
		short[] hist = history;

		for (int a = 0; a < cnt; a++) {
			int x = 0;
			int y = 0;

			short b = hist[a];
			Graphics gRef = c;
			ActionTree self = this;
			int c2 = clipH;
			int c1 = clipW;

			int idx = b;
			int value = self.getSprite(idx);
			int aux = self.getFrame(idx);

			if (value == -1) continue;

			self.renderer.drawFrame(gRef, value, x, y, c1, c2, aux);
		}
	}

	/**
	 * Only key 0 is handled, and only while idle. The checks run in order, and the first match
	 * wins: the selected item's three entries (board paused first), the node's six entries, then
	 * cursor navigation.
	 */
	public final void handleKey(int key, int[] cursor) {
		if (isBusy()) return;

		Context g = Context.getInstance();
		ActorBase player = g.getCurrentScreen();
		int[] tmp = table;

		switch (key) {
			case 0: {
				// testEntry receives cursor[1] first and cursor[0] second.
				int a = cursor[1];
				int b = cursor[0];

				int tab = getCurrentGroup();
				if (tab != -1) {
					for (int c = 0; c < 3; c++) {
						int code = getEntry((short)(c + 1));
						if (testEntry(player, code, a, b)) {
							board.pause();
							applyEntry(code);
							return;
						}
					}
				}

				for (int c = 0; c < 6; c++) {
					int code = tmp[this.current * 11 + 5 + c];
					if (testEntry(player, code, a, b)) {
						applyEntry(code);
						return;
					}
				}

				if (tab != -1) {
					int seek = 0;
					// These default masks equal those of entry ids 2 and 1; mode-2 groups use
					// those of ids 4 and 3.
					int p1 = 65600;
					int p2 = 32784;

					if (this.rules[tab][2] == 2) {
						p1 = 16640;
						p2 = 8196;
					}

					if (player.updateIfMasked(a, b, p1, 0)) {
						seek = 1;
					} else if (player.updateIfMasked(a, b, p2, 0)) {
						seek = -1;
					}

					if (seek != 0) {
						Context.getInstance().playSound(6);
						moveCursor(seek, rules[tab][3] == 1);
					}
				}
			}
		}
	}

	/**
	 * With no current node, getState yields -1, so this reports busy.
	 */
	public final boolean isBusy() {
		ActionTree self = this;
		return self.getState(self.current) != 0;
	}

	public final boolean isTransferring() {
		return pending == 5;
	}

	public final boolean isIdle() {
		ActionTree self = this;
		return self.getState(self.current) == 0 && pending == 0;
	}

	public final boolean isOnStack(short b) {
		short[] hist = history;
		for (int i = 0; i < this.depth; ++i) {
			if (hist[i] == b) {
				return true;
			}
		}
		return false;
	}

	public final void scheduleMove(int a) {
		// Each schedule call first carries out any earlier request rather than overwriting it.
		if (pending != 0) flushPending();
		target = a;
		pending = 1;
	}

	public final void scheduleChoice(int a) {
		if (pending != 0) flushPending();
		target = a;
		pending = 2;
	}

	public final void scheduleAdvance(int a) {
		if (pending != 0) flushPending();
		target = a;
		pending = 4;
	}

	public final void scheduleEnd() {
		// Unlike the others, this overwrites an earlier request without running it.
		pending = 3;
	}

	public final void scheduleTransfer(int slot, int t) {
		if (pending != 0) flushPending();
		pending = 5;
		pendingSlot = slot;
		target = t;
	}

	public final int getCurrent() {
		return current;
	}

	/**
	 * Out-of-range slots such as -1 read as -1 in these accessors; setResult has no such check.
	 */
	public final int getSprite(int slot) {
		int idx = slot * 11;
		return (idx >= 0 && idx < this.table.length) ? this.table[idx] : -1;
	}

	public final int getGroup(int slot) {
		int idx = slot * 11 + 1;
		return (idx >= 0 && idx < this.table.length) ? this.table[idx] : -1;
	}

	private int getFrame(int slot) {
		int idx = slot * 11 + 2;
		return (idx >= 0 && idx < this.table.length) ? this.table[idx] : -1;
	}

	private void setFrame(int slot, int frame) {
		int idx = slot * 11 + 2;
		if (idx >= 0 && idx < this.table.length) this.table[slot * 11 + 2] = frame;
	}

	private int getState(int slot) {
		int idx = slot * 11 + 3;
		return (idx >= 0 && idx < this.table.length) ? this.table[idx] : -1;
	}

	private void setState(int slot, int st) {
		int idx = slot * 11 + 3;
		if (idx >= 0 && idx < this.table.length) this.table[idx] = st;
	}

	/**
	 * Stores the code and resets alpha to opaque. -2 rewinds to frame 0, -3 starts at the first
	 * threshold for reverse play, -5 fades out and -4 fades in over 500 units. Non-negative codes
	 * keep the frame for forward play.
	 */
	private void setResult(int slot, int res) {
		table[slot * 11 + 4] = res;
		alpha = 255;
		int v = getSprite(slot);
		switch (res) {
			case -2: {
				setFrame(slot, 0);
				return;
			}
			case -5: {
				timer = 500;
				return;
			}
			case -3: {
				setFrame(slot, renderer.findThresholdValue(v, 0));
				return;
			}
			case -4: {
				timer = 500;
				alpha = 0;
				return;
			}
			case -1: {
				break;
			}
		}
	}

	/**
	 * off 1 to 3 picks an entry of the selected item; with cursor 2, idx is 12 and off 1 reads
	 * index 13.
	 */
	private int getEntry(int off) {
		int t = getCurrentGroup();
		int i = off;
		ActionTree self = this;
		int[] tab = self.rules[t];
		// entries of the selected item start after its 4-int block
		int idx = 4 + (tab[1] << 2);
		return tab[idx + off];
	}

	private int getCurrentGroup() {
		ActionTree self = this;
		int slot = self.current;
		return self.getGroup(slot);
	}

	/**
	 * Zeroing the wrap flag makes handleKey's cursor moves in this group stop at the ends.
	 */
	public final void clearTriggered(int t, boolean flag) {
		int[] tab = rules[t];
		tab[3] = 0;
	}

	/**
	 * Stepping back and then forward with wrapping settles on the selected item if it is visible,
	 * or else on the next visible one.
	 */
	private final void refreshGroup() {
		ActionTree self = this;
		self = this;
		int t = self.current;
		int g = self.getGroup(t);
		if (g != -1) {
			self = this;
			self.moveCursor(-1, true);
			self = this;
			self.moveCursor(1, true);
			self = this;
			self.triggerEntries(7);
		}
	}

	/**
	 * Steps through items until board shows one, trying at most count of them; without flag,
	 * passing an end returns unchanged. Example: count 3, pos 0, dir 1, only item 0 visible: 1 and
	 * 2 fail, then the wrap to 0 is taken.
	 */
	private void moveCursor(int dir, boolean flag) {
		int t = getCurrentGroup();
		int[] tab = rules[t];
		int count = tab[0];
		int pos = tab[1];

		boolean valid = false;
		int steps = 0;
		// If no item in a wrapping group is visible the old position is kept.
		while (!valid) {
			if (steps++ >= count) return;
			pos += dir;
			if (pos >= count) {
				if (dir <= 0 || !flag) return;
				pos = 0;
			} else if (pos < 0) {
				if (dir >= 0 || !flag) return;
				pos = count - 1;
			}

			valid = true;
			int e = tab[(pos << 2) + 4];
			if (!board.isVisible(e)) {
				valid = false;
			}
		}

		if (valid) {
			int a = pos;
			ActionTree self = this;
			int grp = self.getCurrentGroup();
			self.rules[grp][1] = (short)a;

			self = this;
			int b = self.current;
			int v = self.getSprite(b);
			// Shows the sprite keyframe matching the new position; id-7 entries fire on each
			// successful move.
			self.setFrame(b, self.renderer.getKeyframeValue(v, a));
			self.triggerEntries(7);
		}
	}

	/**
	 * Counts come from single bytes, and short trigger lists are padded with empty entries. A
	 * failing readByte nulls both arrays, while a failing short read becomes -1.
	 */
	private void load(DataInputStream in) {
		try {
			int count = in.readByte();
			int[] nodes = new int[count * 11];

			for (int k = 0; k < nodes.length; k += 11) {
				nodes[k] = readShortSafe(in);
				nodes[k + 1] = readShortSafe(in);

				int trigs = in.readByte();
				for (int t = 0; t < trigs; ++t) {
					nodes[k + t + 5] = packEntry(in.readByte(), in.readByte(), readShortSafe(in));
				}

				for (int t = trigs; t < 6; ++t) {
					nodes[k + t + 5] = packEntry((byte)0, (byte)0, (short)0);
				}
			}

			this.table = nodes;
			int[][] groups = new int[in.readByte()][];

			for (int g = 0; g < groups.length; ++g) {
				int mode = in.readByte();
				short items = (short)in.readByte();
				int[] data = new int[(items << 2) + 4];
				data[0] = items;
				data[1] = 0;
				data[2] = mode;
				data[3] = 1;

				for (int i = 4; i < data.length; i += 4) {
					data[i] = readShortSafe(in);
					int trig = in.readByte();

					for (int t = 0; t < trig; ++t) {
						data[i + 1 + t] = packEntry(in.readByte(), in.readByte(), readShortSafe(in));
					}

					for (int t = trig; t < 3; ++t) {
						data[i + 1 + t] = packEntry((byte)0, (byte)0, (short)0);
					}
				}

				groups[g] = data;
			}

			this.rules = groups;
		} catch (IOException ex) {
			table = null;
			rules = null;
		}
	}

	private static short readShortSafe(DataInputStream in) {
		try {
			return in.readShort();
		} catch (IOException ex) {
			return (short)-1;
		}
	}

	/**
	 * Example: id 5, act 2, val 3 packs to 0x00030205; val -1 fills the upper half with ones,
	 * which the arithmetic shift in applyEntry restores to -1.
	 */
	private static int packEntry(byte id, byte act, short val) {
		return (val << 16) | (act << 8) | (id & 0xff);
	}

	private void triggerEntries(int code) {
		for (int i = 0; i < 3; ++i) {
			int e = getEntry((short)(i + 1));
			int b = e;
			if ((byte)e == 7) {
				applyEntry(b);
			}
		}
	}

	/**
	 * Dispatches on act: 1, 2 and 4 schedule transitions to val, 3 requests a pop, and other acts
	 * go to board.setParam. Empty entries have id 0, which no caller's filter passes.
	 */
	private void applyEntry(int data) {
		int b = data;
		byte id = (byte)b;
		int d = data;
		byte act = (byte)(d >> 8);
		int val = data >> 16;

		if (id == 5) {
			if (act != 5 && act != 14) {
				Context.getInstance().playSound(4);
			}
		} else if (id == 6) {
			Context.getInstance().playSound(5);
		} else if ((id == 2 || id == 1) && act == 1 || act == 6) {
			Context.getInstance().playSound(6);
		}

		switch (act) {
			case 1: {
				scheduleMove(val);
				return;
			}
			case 2: {
				scheduleChoice(val);
				return;
			}
			case 3: {
				ActionTree self = this;
				// Like scheduleEnd, this replaces any earlier request without running it.
				self.pending = 3;
				return;
			}
			case 4: {
				scheduleAdvance(val);
				return;
			}
			default: {
				this.board.setParam(act, (short)val);
			}
		}
	}

	/**
	 * Ids 1 to 6 each map to a fixed mask and mode for updateIfMasked; any other id never matches.
	 */
	private boolean testEntry(ActorBase p, int code, int px, int py) {
		byte mode = (byte)code;
		switch (mode) {
			case 3: return p.updateIfMasked(px, py, 8196, 0);
			case 4: return p.updateIfMasked(px, py, 16640, 0);
			case 5: return p.updateIfMasked(px, py, 4128, 1);
			case 6: return p.updateIfMasked(px, py, 524288, 2);
			case 1: return p.updateIfMasked(px, py, 32784, 0);
			case 2: return p.updateIfMasked(px, py, 65600, 0);
			default: return false;
		}
	}
}
