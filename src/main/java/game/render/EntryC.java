/*
 * Declares the EntryC sprite family, which inherits all of EntryI's behaviour unchanged.
 */
package game.render;

public final class EntryC extends EntryI {
	public EntryC(int type, int index) {
		super(type, index);
	}
}
