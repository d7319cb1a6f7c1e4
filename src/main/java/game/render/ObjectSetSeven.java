package game.render;

// an object set whose objects this build does not hold: it keeps no static state to reset
public final class ObjectSetSeven {
	public static void reset() {
	}
}
