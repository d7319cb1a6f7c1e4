package game.render;

// the first zone's object set, LevelObject: drops its cached frames and tables so that a level loads them afresh
public final class ObjectSetZero {
	public static void reset() {
		LevelObject.releaseAll();
	}
}
