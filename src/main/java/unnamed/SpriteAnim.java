/*
 * Loads a packed sprite animation from a stream, then steps and draws it. readFrom fills the slice
 * rectangles and the parts, which are lists of cells that place slices. It also fills each part's
 * bounds and hitbox edges, plus each action's frame list and motion bytes. It has to run before
 * the other methods, since they index those arrays. advance moves a caller-owned four-int state
 * through an action's frames, and draw renders one part by turning each cell's flips and rotation
 * into a transform code for Game.drawSpriteRegion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵帧动画数据（切片、部件与动作帧）。
 */
public final class SpriteAnim implements Loadable {

  public SpriteAnim() {}

  /**
   * The header order is fixed: animFlags, then nine size and type codes, each read with a fixed
   * width.
   */
  public final void readFrom(DataInputStream stream) throws Exception {
      this.animFlags = stream.readInt();
      // The locals named ...Type choose the width of later values through readValue: 0 means a
      // byte, 1 a short, anything else an int.
      int sliceType = readValue(stream, 0, true);
      int sliceCount = readValue(stream, 1, true);
      int edgeType = readValue(stream, 0, true);
      int partCount = readValue(stream, 1, true);
      int partOffsetType = readValue(stream, 0, true);
      int frameIdType = readValue(stream, 0, true);
      int animCount = readValue(stream, 1, true);
      int motionType = readValue(stream, 0, true);
      int imageCount = readValue(stream, 0, true);
      // Image ids are always unsigned shorts, whatever the type codes say.
      this.imageIds = new int[imageCount];

      for (int i = 0; i < imageCount; ++i) {
          this.imageIds[i] = stream.readUnsignedShort();
      }

      // Each slice takes five shorts, in the order draw reads them: image index, source x, source
      // y, width, height.
      this.slices = new short[sliceCount * 5];

      for (int i = 0; i < sliceCount * 5; ++i) {
          this.slices[i] = (short) readValue(stream, sliceType, true);
      }

      this.partData = new short[partCount][];
      this.boundsEdges = new short[partCount][];
      this.hitboxEdges = new short[partCount][];

      for (int i = 0; i < partCount; ++i) {
          // The high four bits say whether the four bounds edges follow, the low four bits whether
          // the four hitbox edges follow; an absent set stays at zero.
          int edgeFlags = readValue(stream, 0, false);
          this.boundsEdges[i] = new short[4];
          this.hitboxEdges[i] = new short[4];
          // edgeFlags is a signed byte, but the 255 mask keeps the shifted value non-negative, so
          // a set top bit still counts as present.
          if ((edgeFlags >> 4 & 255) > 0) {
              for (int j = 0; j < 4; ++j) {
                  this.boundsEdges[i][j] = (short) readValue(stream, edgeType, false);
              }
          }

          if ((edgeFlags & 15) > 0) {
              for (int j = 0; j < 4; ++j) {
                  this.hitboxEdges[i][j] = (short) readValue(stream, edgeType, false);
              }
          }

          // Each cell takes four shorts: an unsigned flags byte, a slice index, then x and y
          // offsets.
          int cellCount = readValue(stream, 1, true);
          this.partData[i] = new short[cellCount * 4];

          for (int j = 0; j < cellCount * 4; ++j) {
              if (j % 4 == 0) {
                  this.partData[i][j] = (short) readValue(stream, 0, true);
              } else {
                  this.partData[i][j] = (short) readValue(stream, partOffsetType, false);
              }
          }
      }

      this.actionFrames = new short[animCount][];
      // actionFrameCounts keeps each frame count as a byte, while actionFrames holds two shorts
      // per frame.
      this.actionFrameCounts = new byte[animCount];
      this.actionMotion = new byte[animCount * 5];

      for (int i = 0; i < animCount; ++i) {
          int frameCount = readValue(stream, 1, false);
          this.actionFrameCounts[i] = (byte) frameCount;
          this.actionFrames[i] = new short[frameCount * 2];

          for (int j = 0; j < frameCount; ++j) {
              // Each frame is a pair, a frame id and then the number of advance calls it is held
              // for.
              this.actionFrames[i][j * 2] = (short) readValue(stream, frameIdType, false);
              this.actionFrames[i][j * 2 + 1] = (short) readValue(stream, 0, false);
          }

          // The high nibble of flags becomes the first of five motion bytes per action; the other
          // four are read only when the low nibble is non-zero and otherwise stay zero.
          int flags = readValue(stream, 0, false);
          this.actionMotion[i * 5 + 0] = (byte) ((flags & 240) >> 4);
          if ((flags & 15) != 0) {
              for (int j = 1; j < 5; ++j) {
                  this.actionMotion[i * 5 + j] = (byte) readValue(stream, motionType, false);
              }
          }
      }

  }

  /** 按类型读取数值: 0 为字节, 1 为短整型, 其他为整型. */
  private static int readValue(DataInputStream stream, int type, boolean unsigned) throws IOException {
      // The unsigned flag applies only to bytes and shorts; an int is always read signed.
      return type == 0 ? (unsigned ? stream.readUnsignedByte() : stream.readByte()) : (type == 1 ? (unsigned ? stream.readUnsignedShort() : stream.readShort()) : stream.readInt());
  }

  public final int getFrameId(int anim, int frame) {
      // The mask keeps the low byte, so a stored -1 reads back as 255.
      return this.actionFrames[anim][frame << 1] & 255;
  }

  /**
   * state holds the current frame id, the action, the frame index and a tick counter. Each call
   * adds one tick, and when the tick reaches the frame's hold count the frame index advances, the
   * tick resets and state[0] is refreshed. Example: with a hold of 3 and a tick of 0, the first
   * two calls return false and the third moves to the next frame. The method returns true whenever
   * the last frame's hold runs out.
   */
  public final boolean advance(int[] state, boolean loop) {
      ++state[3];
      if (state[3] < this.actionFrames[state[1]][(state[2] << 1) + 1]) {
          return false;
      } else {
          ++state[2];
          boolean finished = false;
          // Past the last frame, loop wraps the index to 0; otherwise it steps back and stays on
          // the last frame.
          if (state[2] > this.actionFrameCounts[state[1]] - 1) {
              if (loop) {
                  state[2] = 0;
              } else {
                  --state[2];
              }

              finished = true;
          }

          state[0] = this.getFrameId(state[1], state[2]);
          state[3] = 0;
          return finished;
      }
  }

  /**
   * Draws every cell of the part relative to (x, y). flipX and flipY mirror the whole part,
   * offsets included. Within each cell, flag bit 1 flips it horizontally, bit 2 vertically, and
   * bit 4 rotates it, which swaps its drawn width and height.
   */
  public final void draw(Graphics graphics, Image[] images, int x, int y, int part, boolean flipX, boolean flipY, boolean toBuffer) {
      short[] cells = this.partData[part];
      int anchor = 0;
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();

      for (int i = 0; i < cells.length; i += 4) {
          // The cell's second short picks a five-short entry in slices.
          int sliceIndex = cells[i + 1] * 5;
          int cellFlags = cells[i] & 255;
          short imageIndex = this.slices[sliceIndex];
          short srcX = this.slices[sliceIndex + 1];
          short srcY = this.slices[sliceIndex + 2];
          short width = this.slices[sliceIndex + 3];
          short height = this.slices[sliceIndex + 4];
          boolean cellFlipX = flipX ^ (cellFlags & 1) != 0;
          boolean cellFlipY = flipY ^ (cellFlags & 2) != 0;
          boolean rotated = (cellFlags & 4) != 0;
          // A whole-part flip mirrors the cell offset about x or y before the cell's own flip is
          // applied.
          int drawX = flipX ? x - cells[i + 2] : x + cells[i + 2];
          int drawY = flipY ? y - cells[i + 3] : y + cells[i + 3];
          short drawnWidth = rotated ? height : width;
          short drawnHeight = rotated ? width : height;
          // x moves back by the drawn width when exactly one of cellFlipX and rotated holds, and y
          // by the drawn height when cellFlipY holds. Example: a 10 by 20 slice, rotated and not
          // flipped, has a drawn width of 20, so drawX moves 20 left.
          drawX -= cellFlipX ^ rotated ? drawnWidth : 0;
          drawY -= cellFlipY ? drawnHeight : 0;
          // Culls against a rectangle at 0,0 the size of the clip, using the unrotated width and
          // height.
          if (Sprite.rectsIntersect(drawX, drawY, width, height, 0, 0, clipWidth, clipHeight)) {
              int transformBase;
              int transformExtra;
              // The sum is a code from 0 to 7: unrotated cells get 0 to 3 from their two flips,
              // and rotated cells get 4 to 7, for example 5 when neither flip is set.
              if (rotated) {
                  transformBase = (cellFlipX ? 0 : 1) + (cellFlipY ? 2 : 0);
                  transformExtra = 4;
              } else {
                  transformBase = cellFlipX ? 2 : 0;
                  transformExtra = cellFlipY ? 1 : 0;
              }

              Game.drawSpriteRegion(graphics, images[imageIndex], srcX, srcY, width, height, transformBase + transformExtra, drawX, drawY, anchor, toBuffer, x, y);
          }
      }

  }

  /**
   * When flipped, indexes 0 and 2 swap and change sign, mirroring the box about x = 0, while 1 and
   * 3 come back unchanged; for example, edges 0 and 2 of -5 and 8 read back as -8 and 5.
   */
  public final short getBoundsEdge(int part, int index, boolean flipped) {
      if (flipped) {
          if (index == 0) {
              return (short) (-this.boundsEdges[part][2]);
          } else {
              return index == 2 ? (short) (-this.boundsEdges[part][0]) : this.boundsEdges[part][index];
          }
      } else {
          return this.boundsEdges[part][index];
      }
  }

  /**
   * Mirrors the hitbox edges the same way getBoundsEdge mirrors the bounds edges.
   */
  public final short getHitboxEdge(int part, int index, boolean flipped) {
      if (flipped) {
          if (index == 0) {
              return (short) (-this.hitboxEdges[part][2]);
          } else {
              return index == 2 ? (short) (-this.hitboxEdges[part][0]) : this.hitboxEdges[part][index];
          }
      } else {
          return this.hitboxEdges[part][index];
      }
  }


  private short[] slices;
  private short[][] partData;
  private short[][] actionFrames;
  private short[][] boundsEdges;
  private short[][] hitboxEdges;
  private byte[] actionFrameCounts;
  /**
   * Five bytes per action, starting at action times five.
   */
  public byte[] actionMotion;
  public int animFlags;
  public int[] imageIds;
}
