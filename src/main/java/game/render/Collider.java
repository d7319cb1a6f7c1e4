package game.render;

// what the level does for its objects
public interface Collider {
	// which side of the sprite the player is on: low byte 2 when to its right, next byte 2 when below it
	int probe(Sprite sprite);

	// lands a falling or walking player on the platform's top (y - depth) within span pixels from x - halfSpan:
	// sets bit in both sprites' facing and clears the player's in-air bit 2
	void sweep(int x, int y, int halfSpan, int span, int depth, int bit, Sprite platform, Sprite player);
}
