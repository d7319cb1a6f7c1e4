/*
 * Shows the saved rankings and goes back to the title on fire or the right soft key. It keeps no
 * state, so reset and pause do nothing.
 */
package game.render;

import javax.microedition.lcdui.Graphics;

import unnamed.GameBase;

// the rankings screen (type 32): the saved top five; fire or "Back" returns to the title
public final class RankingScreen extends SpriteLayer {
	public final void initialize() {
		setFooterText(256, null);
		setFooterText(512, "Back");
	}

	public final void update() {
		// Fire is read from the held keys and the soft key from getKeysBefore, as on the other
		// screens.
		if ((GameCanvas.getKeys() & 0x4000) != 0 || (GameCanvas.getKeysBefore() & 0x40) != 0) {
			GameCanvas.switchScreen(4, null);
		}
	}

	public final void paint(Graphics g) {
		int width = GameBase.getScreenWidth();
		g.setColor(0x002266);
		g.fillRect(0, 0, width, GameBase.getScreenHeight());
		g.setFont(labelFont);
		int y = labelHeight * 2;
		GameCanvas.drawOutlinedText(g, "Ranking", width / 2, y, 0xffcc00, 0, Graphics.HCENTER | Graphics.BASELINE);
		// Each row shows the first number of a rankings pair. Rows step down by the label height
		// plus 4 px.
		for (int i = 0; i < GameCanvas.rankings.length; i++) {
			y += labelHeight + 4;
			GameCanvas.drawOutlinedText(g, (i + 1) + ".  " + GameCanvas.rankings[i][0], width / 2, y, 0xffffff, 0, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	public final void reset() {
	}

	public final void pause() {
	}
}
