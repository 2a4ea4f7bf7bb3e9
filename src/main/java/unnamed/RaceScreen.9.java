package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.ea.sdk.TextBuffer;

/**
 * Race screen: supplies the text for keyed fields, decides which opcodes are available, and paints
 * the map and box items.
 */
final class RaceScreen extends GameCanvas {

   private byte difficulty;
   private int mode;
   private Body player;
   private Body altNode;


   private short bitWidth;

   private int accentA;
   private int countdownTime;

   private int boostDelta;

   private int basePos;
   private int gridZ;
   private int limit;
   private int depth;
   private byte flagBits;
   private boolean isFinal;
   private boolean paused = false;
   private boolean flagged;
   private byte checkpointCount;
   private Image hudImage;
   private int heading;
   private Renderer renderer;
   private Shape currentShape;
   private int accentB;
   private boolean dirtyFlag;
   private TextBuffer currentBuffer;

   private int brakeForce;
   private int bestLap;
   private int bonusOffset;
   private int bonusKind;
   private static final short[] angleFrames = new short[]{165, 158, 151, 144, 200, 172, 179, 186, 193};
   private static final short[] fireTable;

   private int lastIndex2 = -1;

   private Body bestTarget;
   private Body focusedNode;
   private static final TextBuffer TEMPLATE;
   private Target buttonK;
   private short groupIndex;
   private static int screenWidth;
   private byte[] codeBytes;
   private static short[] scaleTable2;
   private int pulse;
   private static Matrix scratchMatrix = new Matrix();
   private static final int[] scratchA = new int[4];
   private static final int[] scratchB = new int[4];
   private int gap;
   private int fireCooldown;
   private int bonusExtra;
   private int[] valueTable;

   private final TextBuffer hitBuffer = new TextBuffer(32, 0);
   private final TextBuffer auxBuffer = new TextBuffer(32, 0);
   private int stage;

   /**
    * Maps a numeric field key to display text. The result may be a fresh buffer from inputPad, a
    * pooled string or a shared field buffer, so callers should not assume they own it.
    */
   public final TextBuffer formatOperand(int key) {
      InputPad pad;
      TextBuffer buffer = (pad = this.inputPad).newBuffer();
      if (key == 101) {
         // The low 12 bits of the speed are dropped before printing.
         pad.appendInt(this.player.getSpeed() >> 12);
         buffer.append(" ");
         if (Controller.isMetric()) {
            pad.append(this.inputPad.getString(220));
         } else {
            pad.append(this.inputPad.getString(221));
         }
      } else {
         if (key == 103) {
            TextBuffer result = buffer;
            int[] fields = this.platform.unpackFields(this.platform.stateId());
            pad = this.inputPad;
            switch (this.mode) {
               case 0: {
                  TextBuffer valueBuffer = this.inputPad.newBuffer();
                  (result = pad.newBuffer()).append(this.inputPad.getString(195));
                  result.append(" ");
                  this.platform.appendValue(this.readDelta(), 0, valueBuffer);
                  result.append(valueBuffer);
                  result.append(" ");
                  result.append(this.getBitWidth());
                  result.append(" ");
                  result.append(this.inputPad.getString(226));
                  break;
               }
               case 1:
               case 2: {
                  TextBuffer valueBuffer = this.inputPad.newBuffer();
                  result = pad.newBuffer();
                  result.append(this.inputPad.getString(195));
                  result.append(" ");
                  this.platform.appendValue(this.readDelta(), 0, valueBuffer);
                  result.append(valueBuffer);
                  result.append(" ");
                  result.append(this.getBitWidth());
                  result.append(" ");
                  result.append(this.buildRepairMenu());
                  break;
               }
               case 3: {
                  result = pad.newBuffer();
                  result.append(this.inputPad.getString(196));
                  result.append(" ");
                  // The scaled value is 16.16, and only its integer part is shown.
                  result.append(this.platform.scaleValue(fields[2]) >> 16);
                  result.append(" ");
                  result.append(this.inputPad.getString(29));
                  result.append(" ");
                  TextBuffer valueBuffer = this.inputPad.newBuffer();
                  int delta = this.sumPositiveDeltas();
                  int scaled = this.platform.scaleValue(delta);
                  this.platform.appendValue(scaled, false, valueBuffer);
                  result.append(valueBuffer);
                  break;
               }
               case 4:
               case 5: {
                  TextBuffer valueBuffer = this.inputPad.newBuffer();
                  result = pad.newBuffer();
                  result.append(this.inputPad.getString(195));
                  result.append(" ");
                  this.platform.appendValue(this.readDelta(), 0, valueBuffer);
                  result.append(valueBuffer);
                  break;
               }
               case 6: {
                  TextBuffer valueBuffer = this.inputPad.newBuffer();
                  result = pad.newBuffer();
                  result.append(this.inputPad.getString(195));
                  result.append(" ");
                  this.platform.appendValue(this.basePos, 0, valueBuffer);
                  result.append(valueBuffer);
                  result.append(" ");
                  result.append(this.inputPad.getString(183));
                  result.append(" ");
                  result.append(this.gridZ);
                  result.append(" ");
                  break;
               }
               case 7:
                  // A non-positive limit returns an empty result before anything is borrowed from
                  // the pool.
                  if (this.limit <= 0) {
                     result.append("");
                     return result;
                  }

                  int[] args;
                  (args = ScratchBuffers.getInstance().borrowIntBuffer(2))[0] = this.limit;
                  // A stage above 23 puts 5 into the format arguments. Any other stage puts 8.
                  args[1] = this.stage > 23 ? 5 : 8;
                  pad.format(result, pad.getString(228), args);
                  ScratchBuffers.getInstance().releaseIntBuffer();
                  return result;
               default:
                  return result;
            }

            return result;
         }

         if (key == 168) {
            TextBuffer text = buffer;
            switch (this.mode) {
               case 0:
                  int ratio = this.player == null ? 0 : (this.player.isBroken() ? 65536 : MathUtil.div(this.player.getFuel(),
                          this.player.getSetup().getTier()));
                  // Ratio is 16.16 and 6553600 is 100.0, so the integer part after >> 16 is the
                  // percent. A ratio of 16384 (0.25) prints 25. A broken player counts as 65536,
                  // which prints 100. A null player prints 0.
                  int percent = MathUtil.mul(ratio, 6553600);
                  text.append(percent >> 16);
                  text.append("%");
                  return text;
               default:
                  return text.append("");
            }
         }

         if (key == 153) {
            // A rank tier of -1 means no label, and the buffer comes back unchanged.
            if (this.getRankTier() != -1) {
               buffer = this.platform.appendLabel(this.getRankTier(), buffer);
            }

            return buffer;
         }

         if (key != 104) {
            if (key == 106) {
               switch (this.bonusKind) {
                  case 3:
                  case 4:
                     // For bonus kinds 3 and 4 this returns the currentBuffer field itself, not a
                     // copy. A caller that edits it changes what later calls return.
                     return this.currentBuffer;
                  default:
                     return buffer;
               }
            }

            if (key == 105) {
               return this.inputPad.getString(207).insertInt(this.bonusOffset);
            }

            if (key == 107) {
               // This returns the shared auxBuffer field. Edits by the caller persist.
               return this.auxBuffer;
            }

            if (key == 169) {
               // This returns the shared hitBuffer field. Edits by the caller persist.
               return this.hitBuffer;
            }

            if (key == 157) {
               buffer.append("");
               return buffer;
            }

            if (key == 158) {
               buffer.append("");
               return buffer;
            }

            if (key == 140) {
               return buffer.append(this.inputPad.getString(195));
            }

            if (key == 147) {
               byte precision = 0;
               this.platform.appendValue(this.readDelta(), precision, buffer);
               return buffer;
            }

            if (key == 141) {
               return buffer.append(this.inputPad.getString(194));
            }

            if (key == 148) {
               byte tier;
               // Tiers 3, 2 and 1 map to their own strings. Every other value, including -1, falls
               // to string 6.
               if ((tier = this.getRankTier()) == 3) {
                  return this.inputPad.getString(121);
               }

               if (tier == 2) {
                  return this.inputPad.getString(120);
               }

               if (tier == 1) {
                  return this.inputPad.getString(119);
               }

               return this.inputPad.getString(6);
            }

            if (key == 142) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 4:
                  case 5:
                  case 6:
                     buffer.append(this.inputPad.getString(188));
                     break;
                  case 3:
                     buffer.append(this.inputPad.getString(189));
                     break;
                  default:
                     return buffer;
               }

               return buffer;
            }

            if (key == 149) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 4:
                  case 5:
                  case 6:
                     pad.appendInt(this.platform.scaleValue(this.player.getWeight() >> 12));
                     pad.append(" ");
                     if (Controller.isMetric()) {
                        buffer.append(this.inputPad.getString(220));
                     } else {
                        buffer.append(this.inputPad.getString(221));
                     }

                     return buffer;
                  case 3:
                     TextBuffer valueBuffer = this.inputPad.newBuffer();
                     int delta = this.sumPositiveDeltas();
                     int scaled = this.platform.scaleValue(delta);
                     this.platform.appendValue(scaled, false, valueBuffer);
                     buffer.append(valueBuffer);
                     buffer.append(" ");
                     if (Controller.isMetric()) {
                        buffer.append(this.inputPad.getString(220));
                     } else {
                        buffer.append(this.inputPad.getString(221));
                     }

                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 143) {
               switch (this.mode) {
                  case 1:
                  case 2:
                     buffer.append(this.inputPad.getString(177));
                     return buffer;
                  default:
                     buffer.append("");
                     return buffer;
               }
            }

            if (key == 150) {
               switch (this.mode) {
                  case 1:
                  case 2:
                     this.platform.appendValue(this.brakeForce, 0, buffer);
                     return buffer;
                  default:
                     buffer.append("");
                     return buffer;
               }
            }

            if (key == 144) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                     buffer.append(this.inputPad.getString(186));
                     return buffer;
                  case 5:
                  case 6:
                     buffer.append(this.inputPad.getString(187));
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 151) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     this.platform.appendFixed(this.boostDelta, buffer);
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 145) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     buffer.append(this.inputPad.getString(185));
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 152) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     this.platform.appendFixed(this.bestLap, buffer);
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 146) {
               // A final race never shows this warning. Modes 4 and 6 only test the high
               // threshold, while modes 0 to 3 and 5 also test the low one. Mode 7 and unknown
               // modes never warn.
               if (this.isFinal) {
                  return buffer.append("");
               }

               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 5:
                     if (Controller.maxRate(this.platform.stateId()) > this.platform.thresholdHigh) {
                        return buffer.append(this.inputPad.getString(184));
                     }

                     if (Controller.minRate(this.platform.stateId()) < this.platform.thresholdLow) {
                        return buffer.append(this.inputPad.getString(184));
                     }
                     break;
                  case 4:
                  case 6:
                     if (Controller.maxRate(this.platform.stateId()) > this.platform.thresholdHigh) {
                        return buffer.append(this.inputPad.getString(184));
                     }
                     break;
                  default:
                     break;
               }

               return buffer.append("");
            }

            if (key == 159) {
               if (this.getRankTier() == -1) {
                  buffer.append(this.inputPad.getString(192));
               } else {
                  buffer.append(this.inputPad.getString(193));
               }

               return buffer;
            }

            // Keys still unmatched go to this switch. Keys 103 and 105 to 107 never get here
            // because earlier branches return for them. Key 104 skips this switch and ends at the
            // appendInt(0) below. Listed and unknown codes both go to platform.appendFor.
            TextBuffer out = buffer;
            final int code = key;
            RaceScreen me = this;
            switch (code) {
               case 66:
                  return me.inputPad.appendAll(out);
               case 67:
                  return Controller.formatSpeed(me.speed, out);
               case 69:
               case 70:
               case 71:
               case 72:
               case 73:
               case 74:
               case 75:
               case 76:
               case 77:
               case 78:
               case 79:
               case 80:
               case 81:
               case 82:
               case 83:
               case 84:
               case 85:
               case 87:
               case 90:
               case 91:
               case 94:
               case 95:
               case 98:
               case 99:
               case 102:
               case 103:
               case 104:
               case 105:
               case 106:
               case 107:
               case 111:
               default:
                  return me.platform.appendFor(code, out);
               case 86:
                  int level;
                  switch (level = me.player.getUpgradeLevel()) {
                     case 0:
                        me.inputPad.appendKey(179);
                        return out;
                     case 1:
                        me.inputPad.appendKey(180);
                        return out;
                     case 2:
                        me.inputPad.appendKey(181);
                        return out;
                     default:
                        // Levels 0 to 2 use fixed string keys. Higher levels print one-based, so
                        // level 3 shows 4.
                        me.inputPad.appendInt(level + 1);
                        return out;
                  }
               case 88:
                  return me.inputPad.getString(195);
               case 89:
                  if (me.platform.isLive()) {
                     int lap = me.bestLap;
                     me.platform.appendFixed(lap, out);
                  }
                  break;
               case 92:
                  me.inputPad.appendInt(0);
                  break;
               case 93:
                  me.platform.appendNumber(me.brakeForce, out);
                  break;
               case 96:
               case 110:
                  if (me.stage != 0) {
                     me.inputPad.appendKey(me.getStageIcon());
                  }
                  break;
               case 97:
               case 109:
                  if (me.stage != 0) {
                     me.inputPad.appendKey(79);
                  }
                  break;
               case 100:
                  Controller.appendStat(me.getBoostTier(), out);
                  break;
               case 108:
                  if (me.mode == 7) {
                     return me.inputPad.getString(214);
                  } else {
                     return me.inputPad.getString(48);
                  }
               case 112:
                  // Only keys 48 and 55 to 57 produce text here. Any other key breaks out and
                  // returns the buffer unchanged. The textId of -1 can't be reached because the
                  // outer test already limits the key to 55 to 57.
                  if (me.keyState.currentKey() == 48) {
                     me.inputPad.appendKey(me.getStageIcon());
                  } else if (me.keyState.currentKey() == 55 || me.keyState.currentKey() == 56 || me.keyState.currentKey() == 57) {
                     InputPad labels = me.inputPad;
                     int textId;
                     switch (me.keyState.currentKey()) {
                        case 55:
                           textId = 47;
                           break;
                        case 56:
                           textId = 198;
                           break;
                        case 57:
                           textId = 52;
                           break;
                        default:
                           textId = -1;
                           break;
                     }

                     return labels.getString(textId);
                  }
                  break;
               case 113:
                  if (me.keyState.currentKey() == 48) {
                     me.inputPad.appendKey(79);
                  } else {
                     InputPad labels = me.inputPad;
                     // Keys 55 and 56 share string 205. An unmatched key returns the static
                     // TEMPLATE, which is shared by every instance.
                     switch (me.keyState.currentKey()) {
                        case 55:
                           return labels.getString(205);
                        case 56:
                           return labels.getString(205);
                        case 57:
                           return labels.getString(48);
                        default:
                           return TEMPLATE;
                     }
                  }
            }

            return out;
         }

         // Only key 104 reaches this point. It always prints 0.
         pad.appendInt(0);
      }

      return buffer;
   }

   private void updateFlags() {
      if (this.platform.isLive()) {
         this.platform.applyFlag(1048576, this.platform.getMask());
      }

      if (!this.platform.isLocked()) {
         // Lap count and health flags are written only while the platform is unlocked. The live
         // mask above does not depend on the lock.
         this.platform.applyFlag(128, this.player.getLapCount());
         this.platform.applyFlag(262144, this.player.getHealth());
      }

   }

   private void setPaused(boolean flagged) {
      // Starting pulse at 600 runs the blink in validateOpcode case 22 for six 100-unit bands.
      // This method does not change the paused field.
      this.pulse = 600;
      this.flagged = flagged;
   }

   /**
    * Returns 0 to keep an opcode and -1 to reject it. Opcode 3 is always rejected. Unlisted
    * opcodes are kept.
    */
   public final int validateOpcode(int opcode) {
      int currentKey = this.keyState.currentKey();
      switch (opcode) {
         case 3:
            return -1;
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 20:
         case 23:
         case 24:
         default:
            break;
         case 18:
            if (!this.inputPad.canMove(-1)) {
               return -1;
            }
            break;
         case 19:
            if (!this.inputPad.canMove(1)) {
               return -1;
            }
            break;
         case 21:
            // Opcode 21 is kept only while the current key is 41, 39 or 49.
            if (currentKey != 41 && currentKey != 39 && currentKey != 49) {
               return -1;
            }
            break;
         case 22:
            // blinks while the pulse timer runs, otherwise follows the key state
            boolean visible;
            if (this.pulse > 0) {
               // The display alternates in 100-unit bands of pulse. At 600 and at 499 to 400 it is
               // shown. At 599 to 500 and at 399 to 300 it is hidden, and so on down.
               visible = this.pulse / 100 % 2 == 0;
            } else {
               int key = this.keyState.currentKey();
               KeyState keys;
               if ((keys = this.keyState).findIndex(key) != -1) {
                  visible = !this.keyState.isHeld();
               } else {
                  visible = true;
               }
            }

            if (!visible) {
               return -1;
            }
            break;
         case 25:
            if (this.mode == 7) {
               return -1;
            }
            break;
         case 26:
            // Opcode 26 is kept only outside mode 7 and only while the platform is live.
            if (this.mode != 7 && this.platform.isLive()) {
               return 0;
            }

            return -1;
      }

      return 0;
   }

   /**
    * Item 2 draws the rotating map centred in the given box. Item 6 fills the box. Every other
    * item draws nothing.
    */
   public final void paintItem(Graphics g, int item, int left, int top, int right, int bottom) {
      switch (item) {
         case 2:
            int height = bottom - top;
            int width = right - left;
            int x = left;
            int y = top;
            RaceScreen me = this;
            // When dirty, the button is drawn if visible and otherwise has its state reset, so
            // nothing of it shows this frame. The -6 offset places the frame 6 pixels up and left
            // of the box.
            if (me.dirtyFlag) {
               if (me.buttonK.isVisible()) {
                  me.buttonK.draw(g, x - 6, y - 6);
               } else {
                  me.buttonK.setState(255, 4);
               }
            } else {
               Painter.paint(g, 254, 0, x - 6, y - 6);
            }

            // fixed-point map zoom: 1.5 at rest, easing down to 0.8
            int rpm;
            int zoom;
            if ((rpm = this.player.getRpm()) < 491520) {
               // Zoom falls linearly from 98304 (1.5) and reaches 52428 (0.8) right at the
               // threshold, so the two branches meet. 491520 is 7.5 in 16.16, 8738 is about 2/15,
               // and -45876 is -0.7. The factor mul(rpm, 8738) runs 0 to 1 and the zoom is 1.5 -
               // 0.7 times it. For example, rpm 245760 (3.75) gives a factor of 0.5 and a zoom of
               // about 75366 (1.15).
               zoom = 98304 + MathUtil.mul(MathUtil.mul(rpm, 8738), -45876);
            } else {
               zoom = 52428;
            }

            int sizeX = this.player.getSize().getX();
            int sizeY = this.player.getSize().getY();
            // The clip is saved here because the map render below narrows it to the item box. It
            // must be restored afterwards or later painting would be cut off.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            this.currentShape.reset();
            // Positions are 16.16. The origin moves to the box centre, so a box at x 10 with width
            // 100 translates by 60 << 16.
            this.currentShape.translate((x << 16) + (width >> 1 << 16), (y << 16) + (height >> 1 << 16));
            this.currentShape.setHeading(this.heading);
            this.currentShape.translate(MathUtil.mul(sizeX, zoom), MathUtil.mul(sizeY, zoom));
            // Negative scale flips both axes as well as zooming. The size offset above is scaled
            // by the same zoom so it stays consistent.
            this.currentShape.scale(-zoom, -zoom);
            this.renderer.setShape(this.currentShape);
            g.setClip(x, y, width, height);
            this.renderer.render(g, null);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.setColor(16776960);
            // The 3 by 3 marker is shifted by -1 so that it centres on the middle pixel. 16776960
            // is 0xFFFF00.
            g.fillRect(x + (width >> 1) - 1, y + (height >> 1) - 1, 3, 3);
            return;
         case 3:
         case 4:
         case 5:
         default:
            return;
         case 6:
            this.inputPad.fillBox(left, top, right, bottom, 26);
      }

   }

}
