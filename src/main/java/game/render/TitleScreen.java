/*
 * Runs the title around fades. fadeTicks counts the fade steps left. nextScreen stays 0 during the
 * opening fade-in and becomes 12 (the level) once Start begins a fade-out. Keys are ignored while
 * a fade runs, so Start cannot be taken twice.
 */
package game.render;

import javax.microedition.lcdui.Graphics;

import unnamed.GameBase;

// the title screen (type 4): fades in over the title tune; "Start" fades it out and opens the level, "Ranking"
// opens the rankings
public final class TitleScreen extends SpriteLayer {
	private static final int FADE_STEP = 16;

	private int fadeTicks;

	private int nextScreen;

	public TitleScreen(int type, Object arg) {
	}

	public final void initialize() {
		GameCanvas.startFade(-FADE_STEP, 0);
		// 256 / 16 gives 16 steps. GameTest sees the title half lit after 8 updates and fully lit
		// after 16.
		fadeTicks = 256 / FADE_STEP;
		setFooterText(256, "Start");
		setFooterText(512, "Ranking");
		GameCanvas.sound.load(new String[] {"/title.mid"}, new int[] {1});
		GameCanvas.sound.play(0, -1);
	}

	public final void update() {
		if (fadeTicks > 0) {
			GameCanvas.stepFade();
			// Only a fade-out switches screens when it ends. The fade-in ends with nextScreen
			// still 0.
			if (--fadeTicks == 0 && nextScreen != 0) {
				GameCanvas.sound.resetFades();
				GameCanvas.switchScreen(nextScreen, null);
			}
		} else if ((GameCanvas.getKeys() & 0x4000) != 0) {
			GameCanvas.startFade(FADE_STEP, 0);
			fadeTicks = 256 / FADE_STEP;
			nextScreen = 12;
			// The tune fades out over the same steps, starting from the volume that settings[2]
			// selects.
			GameCanvas.sound.fade(0, GameSound.volumeLevels[GameCanvas.settings[2]], 0);
		} else if ((GameCanvas.getKeysBefore() & 0x40) != 0) {
			GameCanvas.switchScreen(32, null);
		}
	}

	public final void paint(Graphics g) {
		int width = GameBase.getScreenWidth();
		int height = GameBase.getScreenHeight() - 24;
		g.setColor(0x0033cc);
		g.fillRect(0, 0, width, height);
		g.setFont(labelFont);
		GameCanvas.drawOutlinedText(g, MidletApp.getProperty("MIDlet-Name"), width / 2, height / 2, 0xffcc00, 0, Graphics.HCENTER | Graphics.BASELINE);
		if (fadeTicks > 0) {
			GameCanvas.drawFade(g, true);
		}
	}

	public final void reset() {
	}

	public final void pause() {
	}
}
