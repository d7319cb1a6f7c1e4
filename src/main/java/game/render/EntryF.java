/*
 * Declares EntryF, another sprite family that adds nothing to EntryI.
 */
package game.render;

public final class EntryF extends EntryI {
	public EntryF(int type, int index) {
		super(type, index);
	}
}
