package game.render;

import unnamed.SoundManager;

/**
 * Index 0 is silence; settings[2] must stay within 0..3 or the lookup in TitleScreen throws.
 */
public final class GameSound extends SoundManager {
	// the volume, in percent, of each level that settings[2] picks
	public static final int[] volumeLevels = {0, 33, 66, 100};
}
