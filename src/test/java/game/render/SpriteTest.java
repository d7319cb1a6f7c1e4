/*
 * Tests Sprite and SpriteLayer's static entry table directly on a bare emulator, using a Probe
 * sprite that does nothing on update or draw. Before each test the table is replaced with four
 * empty slots, and the camera and the wrap mode are zeroed. So cases on adding, culling,
 * visibility and drawing start from a known state. Each case sets the sprite fields it needs and
 * asserts the numbers that come out.
 */
package game.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameBase;

public class SpriteTest {
	private static final class Probe extends Sprite {
		public void update(SpriteLayer layer) {
		}

		public void draw(Graphics g) {
		}
	}

	private final Probe sprite = new Probe();

	@BeforeClass
	public static void host() {
		Host.startHost();
	}

	@Before
	public void table() {
		// Four slots make a full table easy to reach; addEntry returns null after that.
		SpriteLayer.entries = new Sprite[4];
		SpriteLayer.entryTypes = new int[4][8];
		SpriteLayer.originXA = 0;
		SpriteLayer.originYA = 0;
		LevelScreen.clipMode = 0;
	}

	@Test
	public void runScriptStepsFramesAndRunsItsCommands() {
		// The script is indexed by sprite.sequence; each case below picks a row and checks the
		// resulting frame, sequence and angle fields.
		int[][] script = {{2, 10, 11, -1}, {1, 20, 21, 22, -2, 2}, {1, 30, -3, 0}, {1, 40, -4, 41}, {1, 50, -6}};
		sprite.facing = 1;
		sprite.lastSequence = -1;
		int[] frames = new int[5];
		for (int i = 0; i < frames.length; i++) {
			sprite.runScript(script);
			frames[i] = sprite.currentFrame;
		}
		// Over five calls on row 0 the frames run 10, 11, 11, 10, 10, and with facing 1 the low
		// bits of flags end as 1.
		assertArrayEquals(new int[] {10, 11, 11, 10, 10}, frames);
		assertEquals(1, sprite.flags & 3);

		sprite.sequence = 1;
		for (int i = 0; i < 3; i++) {
			sprite.runScript(script);
			frames[i] = sprite.currentFrame;
		}
		// Row 1 steps 21, 22, then back to 21.
		assertArrayEquals(new int[] {21, 22, 21}, new int[] {frames[0], frames[1], frames[2]});

		sprite.sequence = 2;
		sprite.runScript(script);
		// Row 2 leaves sequence 0 and shows frame 10, row 0's first frame.
		assertEquals(0, sprite.sequence);
		assertEquals(10, sprite.currentFrame);

		sprite.sequence = 3;
		sprite.runScript(script);
		assertEquals(2, sprite.angleX);

		sprite.sequence = 4;
		sprite.runScript(script);
		assertEquals(2, sprite.angleY);
		// Row 4 sets angleY to 2 and leaves sequence at -1.
		assertEquals(-1, sprite.sequence);
	}

	@Test
	public void positionsArePacked16Dot16AndGravityAccelerates() {
		sprite.worldX = 10;
		sprite.velocityX = -128;
		// Velocity is in 1/256 px, so -128 is half a pixel: 10 becomes 9 with subPixelX 0x8000,
		// half of a 16.16 fraction. Adding 384, or 1.5 px, gives exactly 11 with no fraction left.
		sprite.applyVelocity();
		assertEquals(9, sprite.worldX);
		assertEquals(0x8000, sprite.subPixelX);
		sprite.velocityX = 384;
		sprite.applyVelocity();
		assertEquals(11, sprite.worldX);
		assertEquals(0, sprite.subPixelX);

		sprite.worldY = 100;
		sprite.applyGravity();
		sprite.applyGravity();
		// Two gravity steps from rest reach fallSpeed 108 without moving y: the fraction builds up
		// first. From fallSpeed 256, one step takes y to 101.
		assertEquals(108, sprite.fallSpeed);
		assertEquals(100, sprite.worldY);
		sprite.fallSpeed = 256;
		sprite.applyGravity();
		assertEquals(101, sprite.worldY);
	}

	@Test
	public void cullingRemovesSpritesOutsideTheWorldOrFarFromTheCamera() {
		Sprite near = SpriteLayer.addEntry(8);
		Sprite outside = SpriteLayer.addEntry(8);
		Sprite far = SpriteLayer.addEntry(8);
		Sprite kept = SpriteLayer.addEntry(8);
		near.worldX = 300;
		outside.worldX = -1;
		far.worldX = 2000;
		kept.worldX = 2000;
		kept.despawnable = false;
		// With the camera at 0, x 300 is kept, x -1 lies outside the world and x 2000 is too far.
		// A sprite that is not despawnable stays however far it is. Culled sprites leave null
		// slots.
		assertTrue(!near.checkCulled(null));
		assertTrue(outside.checkCulled(null));
		assertTrue(far.checkCulled(null));
		assertTrue(!kept.checkCulled(null));
		assertArrayEquals(new Sprite[] {near, null, null, kept}, SpriteLayer.entries);
	}

	@Test
	public void visibilityFollowsTheCameraAndWrapsWithTheLevel() {
		sprite.worldX = 100;
		sprite.worldY = 2048 + 100;
		sprite.updateVisibility();
		// With flags 0 the sprite counts as visible even at y 2148. With flags 4 it does not,
		// until the wrap mode maps 2148 onto 100. At x 1000 it is off screen sideways.
		assertEquals(0x80, sprite.flags & 0x80);
		sprite.flags = 4;
		sprite.updateVisibility();
		assertEquals(0, sprite.flags & 0x80);
		LevelScreen.clipMode = 0xFF00;
		sprite.updateVisibility();
		assertEquals(0x80, sprite.flags & 0x80);
		sprite.worldX = 1000;
		sprite.updateVisibility();
		assertEquals(0, sprite.flags & 0x80);
	}

	@Test
	public void entryTableAddsInsertsLinksFindsAndRemoves() {
		// createSprite picks the class from the type number.
		assertTrue(Sprite.createSprite(17, 0) instanceof LevelObject);
		assertTrue(Sprite.createSprite(1, 0) instanceof Player);
		Sprite first = SpriteLayer.addEntry(8);
		Sprite second = SpriteLayer.addEntry(8);
		// removeEntry empties the slot and sets the sprite's state to 0.
		SpriteLayer.removeEntry(first);
		assertNull(SpriteLayer.entries[0]);
		assertEquals(0, first.state);
		Sprite inserted = SpriteLayer.insertEntry(second, 10);
		// insertEntry after second (slot 1) takes slot 2, and the next addEntry reuses the freed
		// slot 0.
		assertSame(inserted, SpriteLayer.entries[2]);
		assertSame(SpriteLayer.addEntry(8), SpriteLayer.entries[0]);

		second.worldX = 70;
		second.worldY = 80;
		// spawnLinked takes {type, tileIndex}, copies the parent's position and sets owner. It
		// fills the last free slot, so the table is then full.
		Sprite linked = SpriteLayer.createLayer(12, null).spawnLinked(second, new int[] {8, 5});
		assertSame(linked, SpriteLayer.entries[3]);
		assertEquals(5, linked.tileIndex);
		assertEquals(70, linked.worldX);
		assertEquals(80, linked.worldY);
		assertSame(second, linked.owner);
		assertNull(SpriteLayer.addEntry(8));
		assertEquals(3, SpriteLayer.countByType(8));
		assertArrayEquals(new Sprite[] {inserted}, SpriteLayer.getEntriesByType(10));
	}

	@Test
	public void queuedPartsDrawMirroredAndTurnedPixels() {
		SpriteLayer layer = SpriteLayer.createLayer(12, null);
		sprite.frames = new Image[] {Image.createRGBImage(new int[] {0xffff0000, 0xff0000ff}, 2, 1, false)};
		sprite.frameTable = new int[][] {{0, 0, 0, 2, 1, 0, 0}};
		sprite.worldX = 10;
		sprite.worldY = 10;
		// drawFrame only queues parts; pixels appear at layer.paint, which also empties the queue.
		sprite.drawFrame(layer);
		sprite.flags = 1;
		sprite.worldY = 12;
		sprite.drawFrame(layer);
		sprite.flags = 0;
		sprite.rotation = 1;
		sprite.worldX = 20;
		sprite.drawFrame(layer);
		Image screen = Image.createImage(GameBase.getScreenWidth(), GameBase.getScreenHeight());
		layer.paint(screen.getGraphics());
		assertEquals(0, layer.pendingCount);
		int[] row = new int[4];
		screen.getRGB(row, 0, 2, 10, 10, 2, 1);
		// The mirrored copy, drawn with flags 1, is read from x 8, two pixels left of worldX, and
		// comes out blue then red.
		screen.getRGB(row, 2, 2, 8, 12, 2, 1);
		assertArrayEquals(new int[] {0xff0000, 0x0000ff, 0x0000ff, 0xff0000}, new int[] {row[0] & 0xffffff, row[1] & 0xffffff, row[2] & 0xffffff, row[3] & 0xffffff});
		int[] column = new int[2];
		// rotation 1 turns the 2×1 strip into a column at x 20, blue above red.
		screen.getRGB(column, 0, 1, 20, 10, 1, 2);
		assertEquals(0x0000ff, column[0] & 0xffffff);
		assertEquals(0xff0000, column[1] & 0xffffff);
	}
}
