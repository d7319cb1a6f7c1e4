/*
 * Runs one level. initialize copies the zone layout, clears the shared sprite state, adds the
 * player as the focus entry and starts the level tune. Each update spawns the layout objects near
 * the camera, updates every entry, then recentres the camera on the player. A layout record is
 * marked live with flag 0x80 when its sprite is added, so it is not spawned twice while that
 * sprite exists. paint queues the visible entries' parts through drawFrame and then draws the
 * queue in table order. As the Collider, it tells sprites where the player stands and lands the
 * player on platforms.
 */
package game.render;

import javax.microedition.lcdui.Graphics;

import unnamed.GameBase;

// the level screen (types 12 and 20): spawns the zone's objects as the camera nears them, runs every entry and
// follows the player with the camera
public final class LevelScreen extends SpriteLayer implements Collider {
	public static final int[] progressDefaults = {0};

	public static final int[] unlockDefaults = {0};

	/**
	 * One flag per entry slot, sized with the entry table at each start.
	 */
	public static boolean[] slotUsed;

	// the zone's object layout, copied from ZONE_LAYOUT at each start
	public static int[] layout;

	// 0xFF00: the level wraps vertically every 2048 px
	public static int clipMode;

	// the first zone: the player's start x, y, then a record an object: x, y, flags (0x80 while it is live), type,
	// tileIndex (the bridge's segment count)
	private static final int[] ZONE_LAYOUT = {
			48, 200,
			400, 224, 0, 17, 12,
			400, 300, 0, 92, 0,
			640, 140, 0, 157, 0,
			800, 150, 0, 75, 0,
			1000, 160, 0, 73, 0
	};

	/**
	 * Size of the entry table. Once all 64 slots are full, addEntry returns null; spawnObjects
	 * then leaves the record unmarked and tries again on a later tick.
	 */
	private static final int ENTRY_COUNT = 64;

	public LevelScreen(int type, Object arg) {
	}

	public final void initialize() {
		// Each start builds fresh tables and a fresh copy of the layout, so live flags set during
		// an earlier run of the level do not carry over.
		entries = new Sprite[ENTRY_COUNT];
		entryTypes = new int[ENTRY_COUNT][8];
		slotUsed = new boolean[ENTRY_COUNT];
		layout = new int[ZONE_LAYOUT.length];
		System.arraycopy(ZONE_LAYOUT, 0, layout, 0, ZONE_LAYOUT.length);
		clipMode = 0;
		paused = false;
		Sprite.resetAll();
		// The zone number comes from bits 8 and up of settings[8].
		Sprite.resetZone(GameCanvas.settings[8] >> 8);
		LevelObject.loadAll();
		// The player is type 1. It is the first entry added to a new, empty table, so it takes
		// slot 0 and updates before every object on each tick.
		focusEntry = addEntry(1);
		focusEntry.worldX = focusEntry.spawnX = layout[0];
		focusEntry.worldY = focusEntry.spawnY = layout[1];
		// Places the camera before the first spawnObjects, which reads originXA.
		followPlayer();
		setFooterText(256, null);
		setFooterText(512, "Pause");
		GameCanvas.sound.load(new String[] {"/level.mid"}, new int[] {1});
		GameCanvas.sound.play(0, -1);
	}

	public final void update() {
		if (paused) {
			// While paused, fire resumes and the right soft key quits to the title (type 4).
			// Nothing else runs, so the entries and the camera stand still.
			if ((GameCanvas.getKeys() & 0x4000) != 0) {
				paused = false;
				setFooterText(256, null);
				setFooterText(512, "Pause");
				GameCanvas.sound.resumePlayback();
			} else if ((GameCanvas.getKeysBefore() & 0x40) != 0) {
				GameCanvas.switchScreen(4, null);
			}
			return;
		}
		if ((GameCanvas.getKeysBefore() & 0x40) != 0) {
			pause();
			return;
		}
		spawnObjects();
		for (int i = 0; i < entries.length; i++) {
			Sprite entry = entries[i];
			if (entry != null) {
				entry.update(this);
				// An update may remove or replace its own entry. The identity check skips
				// visibility and culling for a slot that no longer holds the same sprite.
				if (entries[i] == entry) {
					entry.updateVisibility();
					entry.checkCulled(this);
				}
			}
		}
		// Following after all updates means the next tick's spawnObjects works from the player's
		// new position.
		followPlayer();
	}

	// spawns each layout object that is not live and lies in the range that checkCulled keeps
	private void spawnObjects() {
		// The window is aligned to 128 px blocks. Example: originXA 580 gives 580 & 0xff80 = 512,
		// so the window is [256, 1152). An object at x 640 (block 640) spawns; one at 1200 (block
		// 1152) does not.
		int viewLeft = (originXA & 0xff80) - 256;
		int viewRight = (originXA & 0xff80) + 256 + 384;
		// Records are five ints long and come after the two-int player start, so i always points
		// at a record's x.
		for (int i = 2; i < layout.length; i += 5) {
			int tileStart = layout[i] & 0xff80;
			if ((layout[i + 2] & 0x80) == 0 && tileStart >= viewLeft && tileStart < viewRight) {
				Sprite spawned = addEntry(layout[i + 3]);
				if (spawned != null) {
					// The record is marked live only after a successful add. trackIndex lets the
					// sprite find its record again, and the tests see the flag cleared once the
					// sprite is culled.
					layout[i + 2] |= 0x80;
					spawned.trackIndex = i;
					spawned.worldX = layout[i];
					spawned.worldY = layout[i + 1];
					spawned.tileIndex = layout[i + 4];
				}
			}
		}
	}

	private void followPlayer() {
		// Centres the player horizontally, and vertically within the area above the 24 px footer.
		// Clamping at 0 keeps the view off negative coordinates: a player at x 48 on a 240 px
		// screen gives max(0, -72) = 0.
		originXA = Math.max(0, focusEntry.worldX - GameBase.getScreenWidth() / 2);
		originYA = Math.max(0, focusEntry.worldY - (GameBase.getScreenHeight() - 24) / 2);
	}

	public final void paint(Graphics g) {
		g.setColor(0x3366cc);
		g.fillRect(0, 0, GameBase.getScreenWidth(), GameBase.getScreenHeight());
		for (int i = 0; i < entries.length; i++) {
			// Only entries whose visibility bit 0x80 was set by updateVisibility get their parts
			// queued.
			if (entries[i] != null && (entries[i].flags & 0x80) != 0) {
				entries[i].drawFrame(this);
			}
		}
		// Draws the parts queued this frame. Resetting pendingCount afterwards empties the queue
		// for the next paint.
		for (partCursor = 0; partCursor < pendingCount; partCursor++) {
			pendingParts[partCursor].draw(g);
		}
		pendingCount = 0;
		// The pause overlay is drawn last, over the level.
		if (paused) {
			GameCanvas.drawOverlay(g);
		}
	}

	public final void reset() {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null) {
				// Each entry releases itself before LevelObject's shared data is dropped. A null
				// focusEntry is how the tests tell that the level has been left.
				entries[i].release(this);
			}
		}
		focusEntry = null;
		LevelObject.releaseAll();
	}

	public final void pause() {
		// The guard keeps a second pause from restarting the overlay or pausing the sound again.
		if (!paused) {
			paused = true;
			GameCanvas.startOverlay(0, GameBase.getScreenHeight() - 24, 0);
			setFooterText(256, "Resume");
			setFooterText(512, "Quit");
			GameCanvas.sound.pausePlayback();
		}
	}

	public final int probe(Sprite sprite) {
		// findNearestTarget fills the sprite's facing flags. X is packed into the low byte and Y
		// into the next byte.
		sprite.findNearestTarget(this);
		return sprite.facingFlagsX | sprite.facingFlagsY << 8;
	}

	public final void sweep(int x, int y, int halfSpan, int span, int depth, int bit, Sprite platform, Sprite player) {
		// across is the player's x measured from the platform's left end. Example: x 400, halfSpan
		// 48, span 96, y 224, depth 8. A player not rising, at x 420 (across 68), with feet
		// between 216 and 232, lands at worldY 216 - 16 = 200 for a hit height of 16.
		int across = player.worldX - x + halfSpan;
		int feet = player.worldY + player.hitHeight;
		if (player.fallSpeed >= 0 && across >= 0 && across < span && feet >= y - depth && feet <= y + depth) {
			player.worldY = y - depth - player.hitHeight;
			player.fallSpeed = 0;
			player.facing = player.facing & ~2 | bit;
			platform.facing |= bit;
		}
	}
}
