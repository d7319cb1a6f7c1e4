/*
 * Declares EntryL, a final EntryI subclass with no behaviour of its own.
 */
package game.render;

public final class EntryL extends EntryI {
	public EntryL(int type, int index) {
		super(type, index);
	}
}
