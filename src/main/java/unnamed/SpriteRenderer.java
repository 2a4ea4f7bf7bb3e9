/*
 * Loads a colour palette, an image-region table and per-frame drawing command lists from numbered
 * resources into static arrays, then draws or measures those frames. loadCommands flattens each
 * frame's groups into one short array, with a parallel table of group start offsets. drawFrame,
 * drawScaledFrame, getWidth, getMinX and findAnchor all walk a group by stepping commandSize slots
 * per command. Image commands look up a five-short entry in frameTable, whose first value picks a
 * slot in images filled by loadImage. The loaders must succeed before any draw or measure call,
 * and a colour command sets the Graphics colour for every later shape in the group.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer implements CodeTable {
   /**
    * Three bytes per colour index, red, green and blue in that order, read from resource 33, with
    * the length taken from the dataTable entry of id 33.
    */
   private static byte[] palette;
   /**
    * 186 entries of five shorts: image slot, source x, source y, width and height, in the order
    * drawRegion consumes them.
    */
   private static short[][] frameTable;
   /**
    * One row of 34 slots; slot i holds the image for resource CodeTable.table[i].
    */
   private static Image[][] images = new Image[1][34];
   /**
    * Per frame, the id short read at the start of each group, indexed by group number.
    */
   private static short[][] hitDataLen;
   /**
    * Per frame, each group's start index into that frame's hitData row; groupEnd derives where
    * each group ends.
    */
   private static short[][] hitDataOffsets;
   /**
    * Per frame, the flattened command list: a type slot followed by its fields, taking
    * commandSize(type) slots per command.
    */
   private static short[][] hitData;

   private SpriteRenderer() {
   }

   /**
    * Any Throwable during reading yields false, which leaves palette allocated but possibly
    * unfilled.
    */
   public static final boolean loadPalette(ResourceLoader loader) {
      DataInputStream stream = new DataInputStream(loader.openStream(33));
      palette = new byte[GameResources.dataTable[GameResources.resourceIndex[33]]];

      try {
         stream.readFully(palette);
         stream.close();
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Example: colorIndex 2 reads bytes 6, 7 and 8; masking with 255 turns the signed bytes back
    * into channel values from 0 to 255.
    */
   public static final void setPaletteColor(Graphics graphics, int colorIndex) {
      colorIndex *= 3;
      graphics.setColor(palette[colorIndex] & 255, palette[colorIndex + 1] & 255, palette[colorIndex + 2] & 255);
   }

   /**
    * Reads 186 fixed records of one unsigned byte and four shorts, nine bytes each, from resource
    * 53. frameTable is replaced only after every record is read, so a failure leaves the previous
    * table in place and returns false.
    */
   public static final boolean loadFrameTable(ResourceLoader loader) {
      try {
         short[][] frames = new short[186][5];
         DataInputStream stream = new DataInputStream(loader.openStream(53));

         for(int index = 0; index < 186; ++index) {
            short[] frame;
            (frame = frames[index])[0] = (short)stream.readUnsignedByte();
            frame[1] = stream.readShort();
            frame[2] = stream.readShort();
            frame[3] = stream.readShort();
            frame[4] = stream.readShort();
         }

         frameTable = frames;
         stream.close();
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Parses resource 0 twice, because a frame's stored size is unknown until its commands are
    * counted. Each frame in the stream holds a group count byte, then for each group an id short,
    * a command count byte, and commands made of a type byte and its payload.
    */
   public static final boolean loadCommands(ResourceLoader loader) {
      try {
         DataInputStream stream = new DataInputStream(loader.openStream(0));
         short[][] groupIds = new short[258][];
         short[][] groupOffsets = new short[258][];
         short[][] commandData = new short[258][];

         // first pass only measures the data so the arrays can be sized
         for(int frame = 0; frame != 258; ++frame) {
            int dataSize = 0;
            int groupCount = stream.readUnsignedByte();

            for(int group = 0; group < groupCount; ++group) {
               stream.readShort();
               int commandCount = stream.readUnsignedByte();

               for(int command = 0; command < commandCount; ++command) {
                  int commandType = stream.readUnsignedByte();
                  // The bytes skipped here must match what the second pass reads for each type, or
                  // every later frame is parsed from the wrong position: three shorts for 0 and
                  // 11, four for 1 to 6, 8 and 12, two for 7, one byte for 10, and none otherwise.
                  int skipBytes;
                  switch(commandType) {
                  case 0:
                  case 11:
                     skipBytes = 6;
                     break;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 8:
                  case 12:
                     skipBytes = 8;
                     break;
                  case 7:
                     skipBytes = 4;
                     break;
                  case 10:
                     skipBytes = 1;
                     break;
                  default:
                     skipBytes = 0;
                  }

                  for(int skipped = 0; skipped < skipBytes; ++skipped) {
                     stream.readByte();
                  }

                  // Stored slots differ from stream bytes: a type-0 command takes seven stream
                  // bytes but four slots, the type plus three shorts.
                  dataSize += commandSize(commandType);
               }
            }

            groupIds[frame] = new short[groupCount];
            groupOffsets[frame] = new short[groupCount];
            commandData[frame] = new short[dataSize];
         }

         // The static fields point at the arrays before the second pass fills them, so a read
         // failure there returns false with the arrays installed but partly zero.
         hitDataLen = groupIds;
         hitDataOffsets = groupOffsets;
         hitData = commandData;
         stream.close();
         // Reopening resource 0 restarts reading at its first byte.
         stream = new DataInputStream(loader.openStream(0));

         // second pass fills the arrays
         for(int frame = 0; frame != 258; ++frame) {
            int dataPos = 0;
            short[] data = commandData[frame];
            short[] ids = groupIds[frame];
            short[] offsets = groupOffsets[frame];
            int groupCount = stream.readUnsignedByte();

            for(int group = 0; group < groupCount; ++group) {
               ids[group] = stream.readShort();
               // Example: if group 0 stores a type-0 and a type-3 command, it spans slots 0 to 8,
               // and group 1 starts at offset 9.
               offsets[group] = (short)dataPos;
               int commandCount = stream.readUnsignedByte();

               for(int command = 0; command < commandCount; ++command) {
                  int commandType = stream.readUnsignedByte();
                  switch(commandType) {
                  case 0:
                  case 11:
                     // The first stream short is the frameTable index and goes to slot 3; slots 1
                     // and 2 get the x and y offsets, matching how drawFrame reads them.
                     data[dataPos + 3] = stream.readShort();
                     data[dataPos + 1] = stream.readShort();
                     data[dataPos + 2] = stream.readShort();
                     break;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 8:
                  case 12:
                     data[dataPos + 1] = stream.readShort();
                     data[dataPos + 2] = stream.readShort();
                     data[dataPos + 3] = stream.readShort();
                     data[dataPos + 4] = stream.readShort();
                     break;
                  case 7:
                     data[dataPos + 1] = stream.readShort();
                     data[dataPos + 2] = stream.readShort();
                     break;
                  case 10:
                     // The colour index is kept as an unsigned byte, 0 to 255.
                     data[dataPos + 1] = (short)stream.readUnsignedByte();
                  }

                  // A type that occupies slots is written after its fields but into the first slot,
                  // so readers find it at dataPos.
                  if (commandSize(commandType) != 0) {
                     data[dataPos] = (short)commandType;
                  }
                  dataPos += commandSize(commandType);
               }
            }
         }

         stream.close();
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Number of slots one stored command occupies, type included; walkers add it to reach the next
    * command. Type 9 and unknown types count as zero slots.
    */
   private static final int commandSize(int commandType) {
      switch(commandType) {
      case 0:
      case 11:
         return 4;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 12:
         return 5;
      case 7:
         return 3;
      case 9:
      default:
         return 0;
      case 10:
         return 2;
      }
   }

   /**
    * Example: offsets {0, 9, 13} in a row of 18 slots give group 1 the end 13 and give the last
    * group, 2, the end 18.
    */
   private static final int groupEnd(int frame, int group) {
      short[] offsets = hitDataOffsets[frame];
      return group < offsets.length - 1 ? offsets[group + 1] : hitData[frame].length;
   }

   /**
    * Finds the slot whose CodeTable.table entry equals resourceId within the first 34 entries, and
    * loads it only if empty, so repeated calls reuse the image. Returns false if the id is not
    * listed or loading yields null; a null load leaves the slot null, so a later call tries again.
    */
   public static final boolean loadImage(ResourceLoader loader, int resourceId) {
      int index = 0;

      while(index < 34 && resourceId != CodeTable.table[index]) {
         ++index;
      }

      if (34 == index) {
         return false;
      } else {
         Image[] slots;
         if ((slots = images[0])[index] == null) {
            Image image = ResourceLoader.loadImage(resourceId);
            slots[index] = image;
            if (image == null) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Clears the matching slot in row set of images. Returns false when the id is not listed or the
    * slot is already empty, and true when an image was dropped.
    */
   public static final boolean releaseImage(int resourceId, int set) {
      (new StringBuffer()).append(GameResources.resourcePaths[resourceId]).append(" resId=").append(resourceId).toString();
      int index = 0;

      while(index < 34 && resourceId != CodeTable.table[index]) {
         ++index;
      }

      if (34 == index) {
         return false;
      } else if (images[set][index] == null) {
         return false;
      } else {
         images[set][index] = null;
         return true;
      }
   }

   /**
    * Draws one group of a frame, with offsets measured from x, y. A negative id draws nothing.
    */
   public static final void drawFrame(Graphics graphics, int frameId, int group, int x, int y) {
      if (frameId < 0) {
         return;
      }

      // bit 0x4000 marks a horizontally mirrored frame
      if ((frameId & 0x4000) != 0) {
         int frame = frameId & ~0x4000;
         Image[] frameImages = images[0];
         short[][] frames = frameTable;
         short[] commands = hitData[frame];
         int end = groupEnd(frame, group);

         short command;
         for(int pos = hitDataOffsets[frame][group]; pos < end; pos += commandSize(command)) {
            // Types 0 and 11 are image blits; types 1, 2, 7, 9 and 12 draw nothing here; type 10
            // only changes colour.
            if ((command = commands[pos]) != 0 && command != 11) {
               if (command != 2 && command != 7) {
                  switch(command) {
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     short width = commands[pos + 3];
                     short height = commands[pos + 4];
                     // Mirroring reflects about x. A box at offset 10 and width 20 would span 110
                     // to 130 unmirrored with x 100; here left is 100 - 30 = 70, so it spans 70 to
                     // 90.
                     int left = x - (commands[pos + 1] + width);
                     int top = y + commands[pos + 2];
                     switch(command) {
                     case 3:
                        // Outlines use width - 1 so they cover the same pixels as the filled form.
                        graphics.drawRect(left, top, width - 1, height - 1);
                        break;
                     case 4:
                        graphics.fillRect(left, top, width, height);
                        break;
                     case 5:
                        graphics.drawArc(left, top, width - 1, height - 1, 0, 360);
                        break;
                     case 6:
                        graphics.fillArc(left, top, width, height, 0, 360);
                     }
                     break;
                  case 8:
                     graphics.drawLine(x - commands[pos + 1], y + commands[pos + 2], x - commands[pos + 3], y + commands[pos + 4]);
                     break;
                  case 10:
                     setPaletteColor(graphics, commands[pos + 1]);
                  }
               }
            } else {
               short[] frameData = frames[commands[pos + 3]];
               Image image = frameImages[frameData[0] & 0xffff];
               if (image != null) {
                  // The region width is subtracted so the reflected image's right edge lands at x
                  // minus its offset.
                  int left = x - commands[pos + 1] - frameData[3];
                  int top = y + commands[pos + 2];
                  // Transform 2 is Sprite.TRANS_MIRROR and anchor 20 is TOP | LEFT. In this
                  // mirrored path type 0 is flipped and type 11 is drawn as stored, the reverse of
                  // the unmirrored path below.
                  graphics.drawRegion(image, frameData[1], frameData[2], frameData[3], frameData[4], command == 0 ? 2 : 0, left, top, 20);
               }
            }
         }

         return;
      }

      // In the unmirrored path, offsets are added to x and y as stored.
      Image[] frameImages = images[0];
      short[][] frames = frameTable;
      short[] commands = hitData[frameId];
      int end = groupEnd(frameId, group);

      short command;
      for(int pos = hitDataOffsets[frameId][group]; pos < end; pos += commandSize(command)) {
         if ((command = commands[pos]) != 0 && command != 11) {
            if (command != 2 && command != 7) {
               switch(command) {
               case 3:
               case 4:
               case 5:
               case 6:
                  int left = x + commands[pos + 1];
                  int top = y + commands[pos + 2];
                  short width = commands[pos + 3];
                  short height = commands[pos + 4];
                  switch(command) {
                  case 3:
                     graphics.drawRect(left, top, width - 1, height - 1);
                     break;
                  case 4:
                     graphics.fillRect(left, top, width, height);
                     break;
                  case 5:
                     graphics.drawArc(left, top, width - 1, height - 1, 0, 360);
                     break;
                  case 6:
                     graphics.fillArc(left, top, width, height, 0, 360);
                  }
                  break;
               case 8:
                  graphics.drawLine(x + commands[pos + 1], y + commands[pos + 2], x + commands[pos + 3], y + commands[pos + 4]);
                  break;
               case 10:
                  setPaletteColor(graphics, commands[pos + 1]);
               }
            }
         } else {
            short[] frameData = frames[commands[pos + 3]];
            Image image = frameImages[frameData[0] & 0xffff];
            if (image != null) {
               int left = x + commands[pos + 1];
               int top = y + commands[pos + 2];
               graphics.drawRegion(image, frameData[1], frameData[2], frameData[3], frameData[4], command == 0 ? 0 : 2, left, top, 20);
            }
         }
      }
   }

   public static final int getGroupCount(int frameId) {
      // -16385 equals ~0x4000, so mirrored and plain ids share one group table.
      return hitDataLen[frameId & -16385].length;
   }

   public static final short getGroupId(int frameId, int group) {
      return hitDataLen[frameId & -16385][group];
   }

   /**
    * Returns the field drawFrame adds to y, so it is a vertical offset. For lines it is the
    * smaller of the two y values, and colour or unknown types give 0.
    */
   private static final int getCommandX(short[] commands, int pos) {
      switch(commands[pos]) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 11:
      case 12:
         return commands[pos + 2];
      case 8:
         short first = commands[pos + 2];
         short second = commands[pos + 4];
         return first < second ? first : second;
      default:
         return 0;
      }
   }

   /**
    * Returns a vertical extent to pair with getCommandX: the height field for shapes, the region
    * height from frameTable for images, the y distance for lines, and the fourth field minus the
    * second for type 12. All other types give 0, including type 7.
    */
   private static final int getCommandWidth(short[] commands, int pos) {
      int result;
      switch(commands[pos]) {
      case 0:
      case 11:
         result = commands[pos + 3];
         result = frameTable[result & '\uffff'][4];
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         result = commands[pos + 4];
         break;
      case 8:
         result = commands[pos + 2];
         result = Math.abs(result - commands[pos + 4]);
         break;
      case 9:
         result = 0;
         break;
      case 12:
         result = commands[pos + 4];
         result -= commands[pos + 2];
         break;
      default:
         result = 0;
      }

      return result;
   }

   /**
    * Scans group 0 of frame 226 and returns the smallest getCommandX value among non-colour
    * commands. An empty group gives 0, and a group holding only colour commands gives
    * Integer.MAX_VALUE.
    */
   public static final int getMinX(int frameId, int group) {
      int min = Integer.MAX_VALUE;
      short command = 0;
      short[] commands = hitData[226];
      int pos = hitDataOffsets[226][0];
      int end = groupEnd(226, 0);
      if (pos == end) {
         return 0;
      } else {
         while(pos < end) {
            if ((command = commands[pos]) != 10) {
               int value = getCommandX(commands, pos);
               if (value < min) {
                  min = value;
               }
            }

            pos += commandSize(command);
         }

         return min;
      }
   }

   /**
    * Returns max(top + extent) - min(top) over the group's non-colour commands, using getCommandX
    * and getCommandWidth, so it measures the vertical span drawFrame uses. Example: a box at top 5
    * with height 10 and a line from y 2 to 8 give 15 - 2 = 13.
    */
   public static final int getWidth(int frameId, int group) {
      frameId &= -16385;
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      short command = 0;
      short[] commands = hitData[frameId];
      int pos = hitDataOffsets[frameId][group];
      int end = groupEnd(frameId, group);
      if (pos == end) {
         return 0;
      } else {
         while(pos < end) {
            if ((command = commands[pos]) != 10) {
               int start = getCommandX(commands, pos);
               int stop = start + getCommandWidth(commands, pos);
               if (start < min) {
                  min = start;
               }

               if (stop > max) {
                  max = stop;
               }
            }

            // command is assigned even for skipped colour commands, so the step always matches the
            // current command.
            pos += commandSize(command);
         }

         return max - min;
      }
   }

   /**
    * Copies the two fields of the group's first type-7 command into anchor[0] and anchor[1],
    * negating the first when bit 0x4000 is set. With no type-7 command it writes 0, 0 and returns
    * false. anchor must hold at least two ints.
    */
   public static final boolean findAnchor(int[] anchor, int frameId, int group, int unused) {
      int mirrored = 0;
      if ((frameId & 16384) != 0) {
         frameId &= -16385;
         mirrored = 1;
      }

      short[] commands = hitData[frameId];
      int pos = hitDataOffsets[frameId][group];
      int end = groupEnd(frameId, group);

      short command;
      for(; pos < end; pos += commandSize(command)) {
         if ((command = commands[pos]) == 7) {
            anchor[0] = commands[pos + 1];
            anchor[1] = commands[pos + 2];
            if (mirrored != 0) {
               anchor[0] = -anchor[0];
            }

            return true;
         }
      }

      anchor[0] = 0;
      anchor[1] = 0;
      return false;
   }

   /**
    * Draws group 0 of the frame scaled by 16.16 factors, taking mirroring from the flag rather
    * than from bit 0x4000. Only colour, outlined and filled boxes and ellipses, lines and type-12
    * triangles are drawn; image commands are skipped.
    */
   public static final void drawScaledFrame(Graphics graphics, int frameId, int group, int x, int y, int scaleX, int scaleY, boolean mirrored) {
      if (frameId < 0) {
         return;
      }

      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      short[] commands = hitData[frameId];
      int end = groupEnd(frameId, 0);

      short command;
      for(int pos = hitDataOffsets[frameId][0]; pos < end; pos += commandSize(command)) {
         if ((command = commands[pos]) != 0 && command != 11) {
            if (command == 10) {
               setPaletteColor(graphics, commands[pos + 1]);
            } else if (command != 2 && command != 7) {
               short left;
               switch(commands[pos]) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 9:
               case 11:
               case 12:
                  // The horizontal origin comes from field 1, or from the smaller x of a line.
                  left = commands[pos + 1];
                  break;
               case 8:
                  short first = commands[pos + 1];
                  short second = commands[pos + 3];
                  left = first < second ? first : second;
                  break;
               default:
                  left = 0;
               }

               // scale in 16.16 fixed point, rounding up
               int scaledX = FixedMath.multiply(left << 16, scaleX) + 65535 >> 16;
               // Example: if the product is 2.25 in 16.16, that is 147456; adding 65535 and
               // shifting right by 16 gives 3.
               int scaledY = FixedMath.multiply(getCommandX(commands, pos) << 16, scaleY) + 65535 >> 16;
               int width;
               switch(commands[pos]) {
               case 0:
               case 11:
                  // For images the width comes from the region's frameTable entry, though images
                  // themselves are not drawn here.
                  width = frameTable[commands[pos + 3] & '\uffff'][3];
                  break;
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
                  width = commands[pos + 3];
                  break;
               case 8:
                  width = Math.abs(commands[pos + 1] - commands[pos + 3]);
                  break;
               case 9:
                  width = 0;
                  break;
               case 12:
                  width = commands[pos + 3] - commands[pos + 1];
                  break;
               default:
                  width = 0;
               }

               int scaledWidth = FixedMath.multiply(width << 16, scaleX) + 65535 >> 16;
               int scaledHeight = FixedMath.multiply(getCommandWidth(commands, pos) << 16, scaleY) + 65535 >> 16;
               // Boxes reflect about x, so the new left is -left - width; example: left 4 and
               // width 6 become left -10 with width 6. Lines and triangles instead negate their
               // start x and their horizontal delta.
               if (mirrored) {
                  if (command != 8 && command != 12) {
                     scaledX = -scaledX - scaledWidth;
                  } else {
                     scaledX = -scaledX;
                     scaledWidth = -scaledWidth;
                  }
               }

               switch(command) {
               case 3:
                  graphics.drawRect(x + scaledX, y + scaledY, scaledWidth, scaledHeight);
                  break;
               case 4:
                  graphics.fillRect(x + scaledX, y + scaledY, scaledWidth, scaledHeight);
                  break;
               case 5:
                  graphics.drawArc(x + scaledX, y + scaledY, scaledWidth, scaledHeight, 0, 360);
                  break;
               case 6:
                  graphics.fillArc(x + scaledX, y + scaledY, scaledWidth, scaledHeight, 0, 360);
                  break;
               case 8:
                  graphics.drawLine(x + scaledX, y + scaledY, x + scaledX + scaledWidth, y + scaledY + scaledHeight);
                  break;
               case 12:
                  int triangleLeft = x + scaledX;
                  int triangleRight = x + scaledX + scaledWidth;
                  int triangleTop = y + scaledY;
                  int triangleBottom = y + scaledY + scaledHeight;
                  // The triangle's long edge joins the start and end corners. The third corner is
                  // bottom-left when both deltas share a sign and top-right otherwise; mirroring
                  // flips that choice so the filled half follows the reflection.
                  boolean sameSign = scaledWidth > 0 && scaledHeight > 0 || scaledWidth < 0 && scaledHeight < 0;
                  if (mirrored) {
                     sameSign = !sameSign;
                  }

                  if (sameSign) {
                     graphics.fillTriangle(triangleLeft, triangleTop, triangleRight, triangleBottom, triangleLeft, triangleBottom);
                  } else {
                     graphics.fillTriangle(triangleLeft, triangleTop, triangleRight, triangleBottom, triangleRight, triangleTop);
                  }
               }
            }
         }
      }

      // Restores the clip read on entry.
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
