/*
 * Gives subclasses one integer state field, which SoundManager uses as its playback state.
 */
package unnamed;

public abstract class StatefulBase {
   protected int state;
}
