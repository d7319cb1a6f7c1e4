package game.render;

import javax.microedition.lcdui.Graphics;

// the player (types 1, 2 and 5): walks with left and right, jumps with fire, falls back to its floor (the y it
// started on) and stands on a platform that the level lands it on
public final class Player extends Sprite {
	private static final int[][] FRAMES = {{0, 0, 0, 16, 32, -8, -16}};

	public Player(int type, int index) {
		state = type;
		frames = FrameStore.loadFrames(type);
		frameTable = FRAMES;
		flags = 4;
		hitWidth = 8;
		hitHeight = 16;
		despawnable = false;
	}

	/**
	 * Both keys held: right wins, because it is tested last.
	 */
	public final void update(SpriteLayer layer) {
		int keys = GameCanvas.getKeys();
		// Reset each tick, so the player stops as soon as the key is let go.
		velocityX = 0;
		if ((keys & 4) != 0) {
			velocityX = -512;
			facing |= 1;
		}
		if ((keys & 8) != 0) {
			velocityX = 512;
			facing &= ~1;
		}
		// A jump starts only on the ground (bit 2 clear), and it clears platform bit 8 so the
		// player leaves the platform.
		if ((keys & 0x4000) != 0 && (facing & 2) == 0) {
			fallSpeed = -1280;
			facing = facing & ~8 | 2;
		}
		// Off its floor and on no platform means in the air.
		if ((facing & 8) == 0 && worldY != spawnY) {
			facing |= 2;
		}
		if ((facing & 2) != 0) {
			applyGravity();
			// Snaps to the floor only when falling, so the jump's first rising ticks are not cut
			// short.
			if (worldY >= spawnY && fallSpeed > 0) {
				worldY = spawnY;
				fallSpeed = 0;
				facing &= ~2;
			}
		} else {
			fallSpeed = 0;
			applyVelocity();
		}
		// Bits 0 and 1 of flags take the facing bit, and bit 1 ends up clear; the bits above are
		// kept.
		flags = flags & 0xfc | facing & 1;
	}

	public final void draw(Graphics g) {
	}
}
