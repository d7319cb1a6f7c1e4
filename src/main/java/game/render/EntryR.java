/*
 * Declares EntryR, which reuses EntryI as is and forwards both constructor arguments.
 */
package game.render;

public final class EntryR extends EntryI {
	public EntryR(int type, int index) {
		super(type, index);
	}
}
