/*
 * Base type for in-level objects. It holds position as whole pixels plus a 16-bit fraction, along
 * with velocity, animation and collision fields, and leaves per-tick behaviour and drawing to
 * subclasses. createSprite maps a numeric type to a SpriteLayer factory. runScript steps an
 * animation table each tick and sets currentFrame, which drawFrame hands to SpriteLayer. The
 * culling methods free the object's LevelScreen slot, may clear the high bit of its layout entry,
 * and remove it from SpriteLayer when it leaves the level bounds or the area around the camera.
 */
package game.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

	/**
	 * Only the low two bits matter; runScript copies them into flags.
	 */
	protected int facing;

	protected boolean active = true;

	public int state;

	public int frameRate = 30;

	protected int worldX;

	protected int worldY;

	/**
	 * Fractional x, the low 16 bits of the packed position.
	 */
	protected int subPixelX;

	private int subPixelY;

	/**
	 * Bits 0 and 1 hold the facing, bit 0x80 is set by updateVisibility when the object is on
	 * screen, and bits 0x4 and 0x8 select whether visibility is tested at all.
	 */
	public int flags;

	public int stepCounter = 0;

	protected int frameId;

	protected int imageOffset;

	protected int paletteIndex;

	protected int currentFrame;

	protected int velocityX;

	protected int fallSpeed;

	protected int boxWidth;

	protected int boxHeight;

	protected int hitWidth;

	protected int hitHeight;

	protected int offsetX;

	protected int offsetY;

	public int[] frameIndices;

	/**
	 * Each row is read as x at [0], y at [1] and frame index at [3].
	 */
	protected int[][] subFrames;

	public Image[] frames;

	public int[][] frameTable;

	public int animIndex;

	public int frameCounter;

	public int health;

	public int damage;

	public int alpha;

	public int tileIndex;

	public int angleX;

	public int angleY;

	public int angleZ;

	/**
	 * When sequence differs from lastSequence, runScript restarts the animation at the new
	 * sequence.
	 */
	public int sequence;

	public int lastSequence;

	public int spawnX;

	public int spawnY;

	public int wrapCount;

	public int bounceCount;

	public int animSpeed;

	public int jumpCount;

	public int rings;

	public int bumpCount;

	public int bumpLimit;

	public int dirX;

	public int dirY;

	/**
	 * A value above 0 refers to LevelScreen.layout[trackIndex + 2]; the culling paths treat 0 as
	 * untracked.
	 */
	public int trackIndex;

	/**
	 * -1 means the object holds no entry in LevelScreen.slotUsed.
	 */
	public int slotIndex = -1;

	public int tileX;

	public int tileY;

	public boolean onGround;

	public Sprite parent;

	public int frameTimer = 0;

	public int spawnTimer;

	public int speedY;

	public boolean visible = false;

	public int rotation;

	public int aliveTimer;

	public int deathTimer;

	public int score;

	public boolean despawnable = true;

	public Object owner;

	protected int facingFlagsX;

	protected int facingFlagsY;

	protected int deltaX;

	protected int deltaY;

	public abstract void update(SpriteLayer layer);

	public abstract void draw(Graphics g);

	/**
	 * Unknown types return null, so callers must check. Types 221, 126, 58, 223, 224 and 55 reach
	 * newEntryI through a second case list.
	 */
	public static Sprite createSprite(int type, int data) {
		Sprite sprite = null;

		switch (type) {
			case 1: // '\001'
			case 2: // '\002'
			case 5: // '\005'
				sprite = SpriteLayer.newPlayer(type, data);
				break;
			case 11: // '\013'
			case 27: // '\033'
			case 29: // '\035'
			case 30: // '\036'
			case 120: // 'x'
			case 123: // '{'
			case 165: // '\245'
			case 166: // '\246'
			case 167: // '\247'
			case 168: // '\250'
			case 169: // '\251'
			case 170: // '\252'
			case 171: // '\253'
				sprite = SpriteLayer.newEntryL(type, data);
				break;
			case 20: // '\024'
			case 22: // '\026'
			case 47: // '/'
			case 48: // '0'
			case 146: // '\222'
			case 147: // '\223'
			case 149: // '\225'
			case 150: // '\226'
			case 151: // '\227'
				sprite = SpriteLayer.newEntryH(type, data);
				break;
			case 52: // '4'
			case 53: // '5'
			case 37: // '%'
			case 40: // '('
			case 39: // '\''
			case 41: // ')'
			case 8: // '\b'
			case 56: // '8'
			case 57: // '9'
			case 10: // '\n'
				sprite = SpriteLayer.newEntryI(type, data);
				break;
			case 68: // 'D'
			case 200: // '\310'
			case 134: // '\206'
			case 210: // '\322'
			case 215: // '\327'
			case 211: // '\323'
			case 214: // '\326'
			case 212: // '\324'
			case 213: // '\325'
			case 220: // '\334'
			case 216: // '\330'
			case 133: // '\205'
				sprite = SpriteLayer.newEntryC(type, data);
				break;
			case 32: // ' '
			case 86: // 'V'
			case 82: // 'R'
			case 81: // 'Q'
			case 93: // ']'
			case 222: // '\336'
			case 137: // '\211'
				sprite = SpriteLayer.newEntryR(type, data);
				break;
			case 73: // 'I'
			case 157: // '\235'
			case 92: // '\\'
			case 17: // '\021'
			case 75: // 'K'
				sprite = SpriteLayer.newLevelObject(type, data);
				break;
			case 3: // '\003'
			case 64: // '@'
			case 50: // '2'
			case 107: // 'k'
			case 62: // '>'
			case 54: // '6'
			case 38: // '&'
			case 114: // 'r'
			case 121: // 'y'
			case 122: // 'z'
			case 45: // '-'
			case 46: // '.'
			case 132: // '\204'
			case 88: // 'X'
			case 28: // '\034'
			case 65: // 'A'
			case 24: // '\030'
			case 21: // '\025'
			case 13: // '\r'
			case 49: // '1'
			case 116: // 't'
			case 6: // '\006'
			case 31: // '\037'
			case 25: // '\031'
				sprite = SpriteLayer.newEntryF(type, data);
				break;
			case 221: // 'Ý'
			case 126: // '~'
			case 58: // ':'
			case 223: // 'ß'
			case 224: // 'à'
			case 55: // '7'
				sprite = SpriteLayer.newEntryI(type, data);
				break;
			case 34: // '"'
			case 35: // '#'
			case 36: // '$'
			case 145: // '\221'
			case 43: // '+'
			case 140: // '\214'
			case 142: // '\216'
			case 143: // '\217'
			case 141: // '\215'
			case 131: // '\203'
			case 130: // '\202'
				sprite = SpriteLayer.newEntryJ(type, data);
		}
		return sprite;
	}

	/**
	 * Does nothing until both frames and frameTable are set. The main frame is skipped when it is
	 * inactive or out of range, but sub-frames are always drawn, each at its own coordinates with
	 * the shared flags.
	 */
	public final void drawFrame(SpriteLayer layer) {
		if (frames == null || frameTable == null) {
			return;
		}
		if (currentFrame >= 0 && currentFrame < frameTable.length && active) {
			layer.drawFrame(frames, frameTable, currentFrame, flags, worldX, worldY, frameId, rotation, paletteIndex);
		}
		if (subFrames != null) {
			for (int i = 0; i < subFrames.length; i++) {
				layer.drawFrame(frames, frameTable, subFrames[i][3], flags, subFrames[i][0], subFrames[i][1], frameId, rotation, paletteIndex);
			}
		}
	}

	/**
	 * fallSpeed is in 1/256 pixel: from rest, 10 calls give 540, about 2.1 pixels per tick.
	 */
	protected final void applyGravity() {
		fallSpeed += 54;
		applyVelocity();
	}

	/**
	 * Velocities in 1/256 pixel are shifted up 8 to line up with the 16-bit fraction; for example,
	 * velocityX 384 moves 1.5 pixels.
	 */
	protected final void applyVelocity() {
		setPackedX(getPackedX() + (velocityX << 8));
		setPackedY(getPackedY() + (fallSpeed << 8));
	}

	// position packed as 16.16 fixed point: whole pixels high, fraction low
	protected final int getPackedX() {
		return worldX << 16 | subPixelX & 0xffff;
	}

	protected final void setPackedX(int value) {
		// Keeps only 16 bits of whole pixels, so -1 becomes 65535, which the culling checks then
		// see as beyond the 16384 level edge.
		worldX = value >> 16 & 0xffff;
		subPixelX = value & 0xffff;
	}

	protected final int getPackedY() {
		return worldY << 16 | subPixelY & 0xffff;
	}

	protected final void setPackedY(int value) {
		worldY = value >> 16 & 0xffff;
		subPixelY = value & 0xffff;
	}

	public static final void resetAll() {
		CommonObjects.reset();
		CommonItems.reset();
		CommonEffects.reset();
	}

	/**
	 * Zone 15 also resets the set used for zone 12; any zone not listed resets nothing.
	 */
	public static final void resetZone(int zone) {
		switch (zone) {
			case 12: // '\f'
				ObjectSetTwelve.reset();
				break;
			case 0: // '\0'
				ObjectSetZero.reset();
				break;
			case 15: // '\017'
				ObjectSetFifteen.reset();
				ObjectSetTwelve.reset();
				break;
			case 7: // '\007'
				ObjectSetSeven.reset();
				break;
			case 13: // '\r'
				ObjectSetThirteen.reset();
				break;
		}
	}

	// script rows: [delay, frame, ...]; negative entries are commands
	protected final void runScript(int[][] script) {
		if (sequence != lastSequence) {
			lastSequence = sequence;
			animIndex = 0;
			frameCounter = script[sequence][0];
			currentFrame = script[sequence][1];
		}
		if (--frameCounter <= 0) {
			frameCounter = script[sequence][0];
			animIndex = (animIndex + 1) % (script[sequence].length - 1);

			switch (script[sequence][animIndex + 1]) {
				case -1: // '\377'
					animIndex = 0;
					currentFrame = script[sequence][animIndex + 1];
					break;
				case -2: // '\376'
					// For example, row {2, 5, 6, 7, -2, 2} reaching the -2 at animIndex 3 steps
					// back 2 to index 1 and shows frame 6.
					animIndex -= script[sequence][animIndex + 2];
					currentFrame = script[sequence][animIndex + 1];
					break;
				case -3: // '\375'
					sequence = script[sequence][animIndex + 2];
					lastSequence = sequence;
					animIndex = 0;
					frameCounter = script[sequence][0];
					currentFrame = script[sequence][1];
					break;
				case -4: // '\374'
					angleX += 2;
					// Advances once more without changing currentFrame, so the following value is
					// skipped.
					animIndex = (animIndex + 1) % (script[sequence].length - 1);
					break;
				case -5: // '\373'
					angleY = 0;
					// Commands -5, -6 and -7 set sequence to -1 and change one angle field.
					sequence = -1;
					break;
				case -6: // '\372'
					angleY += 2;
					sequence = -1;
					break;
				case -7: // '\371'
					angleZ += 2;
					sequence = -1;
					break;
				default:
					currentFrame = script[sequence][animIndex + 1];
					break;
			}
			// Both branches keep only bits 2 to 7 of the old flags and put the facing in bits 0
			// and 1.
			flags = flags & 0xfc | facing & 3;
		} else {
			flags = flags & 0xfc | facing & 3;
			currentFrame = script[sequence][animIndex + 1];
		}
	}

	/**
	 * data supplies, in order, flags, frameId, boxWidth and imageOffset.
	 */
	protected void setFrameData(int[] data) {
		flags = data[0];
		frameId = data[1];
		boxWidth = data[2];
		imageOffset = data[3];
	}

	public final void release(SpriteLayer layer) {
		if (slotIndex >= 0) {
			LevelScreen.slotUsed[slotIndex] = false;
		}
		SpriteLayer.removeEntry(this);
	}

	public final boolean checkCulled(SpriteLayer layer) {
		// Leaving the level box (0..16384 in x, 0..2048 in y) always removes the object.
		if (worldX < 0 || worldX > 16384 || worldY < 0 || worldY > 2048) {
			if (slotIndex >= 0) {
				LevelScreen.slotUsed[slotIndex] = false;
			}
			SpriteLayer.removeEntry(this);
			return true;
		}
		// x is rounded down to 128 and compared with a window from 256 left of the camera's
		// 128-aligned x to 640 right of it; a camera at 1000 gives 640 up to 1536, exclusive.
		int viewRight = (SpriteLayer.originXA & 0xff80) + 256;
		int viewLeft = (SpriteLayer.originXA & 0xff80) - 256;
		if ((worldX & 0xff80) < viewLeft || (worldX & 0xff80) >= viewRight + 384) {
			// Outside the window, a despawnable tracked object clears bit 7 of its layout entry
			// and an untracked one is simply removed; any other object stays.
			if (despawnable && trackIndex > 0) {
				LevelScreen.layout[trackIndex + 2] &= 0x7f;
				if (slotIndex >= 0) {
					LevelScreen.slotUsed[slotIndex] = false;
				}

				SpriteLayer.removeEntry(this);
				return true;
			}
			if ((worldX & 0xff80) < viewLeft || (worldX & 0xff80) >= viewRight + 384) {
				if (despawnable && trackIndex == 0) {
					if (slotIndex >= 0) {
						LevelScreen.slotUsed[slotIndex] = false;
					}
					SpriteLayer.removeEntry(this);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Objects with neither bit 0x4 nor 0x8 set are always marked visible. Otherwise the larger of
	 * the hit size and the box size pads a 320 by 320 view at the camera origin.
	 */
	protected final void updateVisibility() {
		if ((flags & 0xc) == 0) {
			flags |= 0x80;
			return;
		}
		int width = Math.max(hitWidth, boxWidth);
		int height = Math.max(hitHeight, boxHeight);
		if (LevelScreen.clipMode != 65280) {
			if (worldX + width >= SpriteLayer.originXA && worldX - width <= SpriteLayer.originXA + 320 && worldY + height >= SpriteLayer.originYA && worldY - height <= SpriteLayer.originYA + 320) {
				flags |= 0x80;
			} else {
				flags &= ~0x80;
			}
		} else if (worldX + width >= SpriteLayer.originXA && worldX - width <= SpriteLayer.originXA + 320) {
			// In clip mode 65280, y wraps every 2048, so the object is tested against the view
			// shifted by -2048, 0 and +2048.
			int top = SpriteLayer.originYA & 0x7ff;
			int bottom = (SpriteLayer.originYA & 0x7ff) + 320;
			int spriteBottom = worldY + height;
			int spriteTop = worldY - height;
			if (spriteBottom >= top && spriteTop <= bottom || spriteBottom >= top - 2048 && spriteTop <= bottom - 2048 || spriteBottom >= top + 2048 && spriteTop <= bottom + 2048) {
				flags |= 0x80;
			} else {
				flags &= ~0x80;
			}
		} else {
			flags &= ~0x80;
		}
	}

	public final boolean isInView(SpriteLayer layer) {
		return isInViewAt(layer, worldX);
	}

	/**
	 * Returns true only when the object has been removed. Leaving the level bounds, using position
	 * for x, always removes it; leaving the camera window removes it only when it is despawnable
	 * and untracked.
	 */
	public final boolean isInViewAt(SpriteLayer layer, int position) {
		int tileStart;

		if ((tileStart = position & 0xff80) < 0 || tileStart > 16384 || worldY < 0 || worldY > 2048) {
			if (trackIndex > 0) {
				LevelScreen.layout[trackIndex + 2] &= 0x7f;
			}
			if (slotIndex >= 0) {
				LevelScreen.slotUsed[slotIndex] = false;
			}

			SpriteLayer.removeEntry(this);
			return true;
		}
		int viewRight = (SpriteLayer.originXA & 0xff80) + 256;
		int viewLeft = (SpriteLayer.originXA & 0xff80) - 256;
		if (tileStart < viewLeft || tileStart >= viewRight + 384) {
			if (despawnable && trackIndex == 0) {
				if (slotIndex >= 0) {
					LevelScreen.slotUsed[slotIndex] = false;
				}
				SpriteLayer.removeEntry(this);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Takes SpriteLayer's focus entry without searching. deltaX and deltaY are this object's
	 * position minus the target's, and facingFlagsX and facingFlagsY become 2 when the target lies
	 * at a larger x or y, and 0 otherwise.
	 */
	protected final Sprite findNearestTarget(SpriteLayer layer) {
		Sprite result = null;
		facingFlagsY = facingFlagsX = 0;
		result = SpriteLayer.getFocusEntry();
		deltaX = worldX - result.worldX;
		if (deltaX < 0) {
			facingFlagsX += 2;
		}
		deltaY = worldY - result.worldY;
		if (deltaY < 0) {
			facingFlagsY += 2;
		}
		return result;
	}

}
