/*
 * Drives one SoundManager through loading, deferred starting, pausing, resuming, fading out and
 * stopping a MIDI tune, checking Player states after each update, and checks that out-of-range
 * volumes are ignored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import game.render.Host;

// MicroEmulator's MIDI player keeps its states without a sound card
public class SoundManagerTest {
   private final SoundManager sound = new SoundManager();

   @BeforeClass
   public static void host() {
      Host.startHost();
   }

   @Test
   public void updateStartsPausesResumesFadesAndStopsTheTune() {
      sound.init(null, 1);
      // A load containing one missing path returns -1, while loading only the present file returns
      // index 0.
      assertEquals(-1, sound.load(new String[]{"/missing.mid", "/title.mid"}, new int[]{1, 1}));
      assertEquals(0, sound.load(new String[]{"/title.mid"}, new int[]{1}));
      assertEquals(Player.PREFETCHED, sound.players[0].getState());
      sound.play(0, -1);
      // play only queues the tune; the Player stays prefetched until update starts it.
      assertEquals(Player.PREFETCHED, sound.players[0].getState());
      sound.update();
      assertEquals(Player.STARTED, sound.players[0].getState());
      assertTrue(sound.isStarted(0));

      sound.pausePlayback();
      // Pause and resume, like play, take effect on the following update.
      sound.update();
      assertEquals(4, sound.state);
      assertEquals(Player.PREFETCHED, sound.players[0].getState());
      sound.resumePlayback();
      sound.update();
      assertEquals(Player.STARTED, sound.players[0].getState());

      sound.fade(0, 100, 0);
      int updates = 0;
      // The fade ends with players[0] set to null, which the test expects after between 351 and
      // 399 updates; the 400 cap keeps the loop finite otherwise.
      while (sound.players[0] != null && updates < 400) {
         sound.update();
         ++updates;
      }
      assertTrue(updates > 350 && updates < 400);

      sound.resetFades();
      sound.play(0, -1);
      sound.update();
      sound.update();
      assertEquals(Player.STARTED, sound.players[0].getState());
      sound.stopAll();
      assertNull(sound.players[0]);
   }

   @Test
   public void volumeTakesOnlyPercentages() {
      sound.init(null, 1);
      sound.load(new String[]{"/title.mid"}, new int[]{1});
      sound.setVolume(66);
      // 101 lies outside 0 to 100 and is ignored, so the tune plays at 66.
      sound.setVolume(101);
      sound.play(0, -1);
      assertEquals(66, sound.volumes[0]);
   }
}
