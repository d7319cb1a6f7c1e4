package game.render;

import javax.microedition.lcdui.Graphics;

// the plainest sprite: it stands where it is put until the level culls it. The object families whose
// behaviour no file of this build describes (EntryI, EntryF, EntryR, EntryL, EntryJ, EntryC, EntryH) are it.
public class EntryI extends Sprite {
	public EntryI(int type, int index) {
		state = type;
	}

	public void update(SpriteLayer layer) {
	}

	public void draw(Graphics g) {
	}
}
