/*
 * Declares EntryJ, which differs from EntryI in its class identity only.
 */
package game.render;

public final class EntryJ extends EntryI {
	public EntryJ(int type, int index) {
		super(type, index);
	}
}
