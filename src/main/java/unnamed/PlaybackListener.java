package unnamed;

// what SoundManager.init takes to be told of playback; the game hands it none
public interface PlaybackListener {
}
