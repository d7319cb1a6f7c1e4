/*
 * Opens the level with switchScreen on a bare emulator and drives it by calling update directly,
 * so no key is held and tick counts are exact. Tests move the player by setting worldX. They check
 * spawning and culling against each record's live flag, the camera position, and the colour
 * painted at the player's spot. They also check how the zone's object types 17, 92, 157, 75 and 73
 * move, turn and throw.
 */
package game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameBase;

// the level as switchScreen opens it, ticked by hand with no key held; the player is put where a case needs it
public class LevelTest {
	private Sprite player;

	@BeforeClass
	public static void host() {
		Host.startHost();
	}

	@Before
	public void open() {
		// Each test starts a fresh level, so the layout flags and entries left by earlier tests
		// are gone.
		GameCanvas.switchScreen(12, null);
		player = SpriteLayer.focusEntry;
	}

	private static void tick(int count) {
		for (int i = 0; i < count; i++) {
			GameBase.activeScreen.update();
		}
	}

	private static Sprite only(int type) {
		Sprite[] found = SpriteLayer.getEntriesByType(type);
		// Fails unless exactly one entry of the type exists.
		assertEquals(1, found.length);
		return found[0];
	}

	// the camera follows at the end of a tick, and the objects near it spawn at the start of the next
	private void moveTo(int x) {
		player.worldX = x;
		tick(2);
	}

	@Test
	public void spawnsNearObjectsCullsFarOnesAndDrawsWhatIsOnScreen() {
		// With the camera at 0 the window is [-256, 640). Type 17 at block 384 spawns; type 157 at
		// 640 is just outside.
		tick(1);
		Sprite bridge = only(17);
		assertEquals(0x80, LevelScreen.layout[bridge.trackIndex + 2]);
		assertEquals(0, SpriteLayer.countByType(157));
		assertEquals(0, SpriteLayer.originXA);

		moveTo(700);
		// With the player at 700 the camera centres it, and block 640 now lies inside the window.
		assertEquals(700 - GameBase.getScreenWidth() / 2, SpriteLayer.originXA);
		assertEquals(1, SpriteLayer.countByType(157));
		moveTo(2000);
		// At 2000 the type-17 object is culled and its record's live flag cleared, so going back
		// to 48 spawns a new one.
		assertEquals(0, SpriteLayer.countByType(17));
		assertEquals(0, LevelScreen.layout[bridge.trackIndex + 2]);
		moveTo(48);
		assertEquals(0x80, LevelScreen.layout[only(17).trackIndex + 2]);

		// The player is visible, so paint draws it.
		assertTrue((player.flags & 0x80) != 0);
		Image screen = Image.createImage(GameBase.getScreenWidth(), GameBase.getScreenHeight());
		GameBase.activeScreen.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, player.worldX - SpriteLayer.originXA, player.worldY - SpriteLayer.originYA, 1, 1);
		assertEquals(0x0040ff, pixel[0] & 0xffffff);
	}

	@Test
	public void bridgeLandsThePlayerAndSagsUnderHimThenSettles() {
		tick(1);
		Sprite bridge = only(17);
		moveTo(400);
		// Standing at x 400 on the type-17 object sets bit 8 in both facings, which sweep does
		// with its bit argument.
		assertEquals(8, player.facing & 8);
		assertEquals(8, bridge.facing & 8);
		tick(20);
		// 12 segments, the player on the 7th: hashitbl.bin gives 12 px there, and the sag falls off to both ends
		assertEquals(224 + 12, bridge.subFrames[6][1]);
		// This follows sweep's y - depth - hitHeight with a sagged top of 236: 236 - 8 - 16 = 212.
		assertEquals(224 + 12 - 8 - 16, player.worldY);
		for (int i = 1; i < 12; i++) {
			// Every other segment sags less than 12 px; only the 7th reaches it.
			assertTrue(bridge.subFrames[i][1] - 224 < 12 == (i != 6));
		}
		assertTrue(bridge.subFrames[0][1] < bridge.subFrames[5][1] && bridge.subFrames[11][1] < bridge.subFrames[7][1]);

		// Walking off clears bit 8. After 20 ticks the player is back on its floor and every
		// segment is back at 224.
		moveTo(600);
		assertEquals(0, player.facing & 8);
		tick(20);
		assertEquals(player.spawnY, player.worldY);
		for (int i = 0; i < 12; i++) {
			assertEquals(224, bridge.subFrames[i][1]);
		}
	}

	@Test
	public void fishLeapsAndFallsBack() {
		tick(1);
		Sprite fish = only(92);
		// The rest height is the object's layout y.
		int base = LevelScreen.layout[fish.trackIndex + 1];
		int top = base;
		boolean back = false;
		for (int i = 0; i < 150; i++) {
			tick(1);
			top = Math.min(top, fish.worldY);
			// back records a return to the rest height after having risen above it.
			back |= top < base && fish.worldY == base;
		}
		assertTrue(top < base - 100);
		assertTrue(back);
	}

	@Test
	public void monkeyTurnsToThePlayerThrowsACoconutAndPatrols() {
		moveTo(600);
		Sprite monkey = only(157);
		int y = monkey.worldY;
		tick(1);
		// With the player at 600, left of the object at 640, it turns: facing bit 0 is set.
		assertEquals(1, monkey.facing & 1);
		for (int i = 0; i < 20 && SpriteLayer.countByType(157) == 1; i++) {
			tick(1);
		}
		// The second type-157 entry is the thrown object, shown at frame 3.
		Sprite coconut = SpriteLayer.getEntriesByType(157)[1];
		assertEquals(3, coconut.currentFrame);
		int coconutY = coconut.worldY;
		tick(40);
		assertTrue(coconut.worldY > coconutY);
		assertTrue(monkey.worldY != y);
		for (int i = 0; i < 100 && SpriteLayer.countByType(157) > 1; i++) {
			tick(1);
		}
		assertEquals(1, SpriteLayer.countByType(157));
		// It falls until it is culled, more than 320 px below the camera's top.
		assertTrue(coconut.worldY > SpriteLayer.originYA + 320);

		moveTo(700);
		tick(80);
		// With the player at 700, right of it, the object ends up facing back: bit 0 clear.
		assertEquals(0, monkey.facing & 1);
	}

	@Test
	public void beeFliesTurnsAndShootsWhenThePlayerIsAhead() {
		moveTo(800);
		Sprite bee = only(75);
		int right = bee.worldX;
		for (int i = 0; i < 300; i++) {
			tick(1);
			right = Math.max(right, bee.worldX);
		}
		// It flies right past x 1000, then turns back, ending mirrored with flags bit 0 set.
		assertTrue(right > 1000 && bee.worldX < right);
		assertEquals(1, bee.flags & 1);
		for (int i = 0; i < 400 && SpriteLayer.countByType(75) == 1; i++) {
			tick(1);
		}
		Sprite shot = SpriteLayer.getEntriesByType(75)[1];
		int distance = bee.worldX - player.worldX;
		// It shoots only once the player is 40 to 48 px away.
		assertTrue(distance >= 40 && distance <= 48);
		assertEquals(6, shot.angleX);
		assertTrue(shot.velocityX < 0 && shot.fallSpeed > 0);

		// An entry added with flags bit 0 set moves left and faces left from its first update.
		Sprite placedLeft = SpriteLayer.addEntry(75);
		placedLeft.flags = 1;
		placedLeft.update(GameBase.activeScreen);
		assertTrue(placedLeft.velocityX < 0);
		assertEquals(1, placedLeft.facing & 1);
	}

	@Test
	public void waterfallStandsAndIsCulled() {
		moveTo(1000);
		Sprite waterfall = only(73);
		tick(50);
		// The type-73 object does not move in 50 ticks.
		assertEquals(1000, waterfall.worldX);
		assertEquals(160, waterfall.worldY);
		moveTo(3000);
		assertEquals(0, SpriteLayer.countByType(73));
		assertNotNull(LevelScreen.layout);
		// Culling cleared its record's live flag, so it can spawn again.
		assertEquals(0, LevelScreen.layout[waterfall.trackIndex + 2]);
	}
}
