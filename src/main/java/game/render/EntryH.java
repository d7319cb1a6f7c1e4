/*
 * Declares EntryH, a sprite family whose constructor only forwards to EntryI.
 */
package game.render;

public final class EntryH extends EntryI {
	public EntryH(int type, int index) {
		super(type, index);
	}
}
