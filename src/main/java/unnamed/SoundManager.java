/*
 * Plays up to 13 loaded sounds through MIDP media Players and does the player work in later update
 * calls. init sizes the per-slot arrays, and load reads each resource into a SoundBuffer and
 * prefetches slot 0. play, pausePlayback and resumePlayback only record requests and switch state:
 * 2 while playing, 3 while pausing, 4 when idle. update then frees or stops other slots,
 * prefetches and starts the requested one, steps volume fades, and in state 3 stops everything.
 * playerStates holds a code per slot: 7 not yet used, 1 realized, 2 prefetched, 8 started, 11
 * stopping, 9 paused loop, 5 deallocated, 0 closed.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import game.render.ResourceReader;

public class SoundManager extends StatefulBase {
   /**
    * Indexed by the type codes passed to load, so a code must be 0 to 4.
    */
   private static final String[] MIME_TYPES = new String[]{"audio/amr", "audio/midi", "audio/mpeg", "audio/x-wav", "Nokia tone format"};
   protected Player[] players;
   private VolumeControl[] volumeControls;
   private int[] playerStates;
   private SoundBuffer[] sources;
   private int[] sourceTypes;
   private int[] loopCounts;
   /**
    * Shared level from 0 to 100, copied into a slot's volumes entry by play and setVolume and
    * applied when that slot starts.
    */
   protected static int volume;
   protected int[] volumes;
   private int count;
   private int[] pendingIndices;
   /**
    * Slots kept prefetched; with 13 slots this holds one index, -1 when empty.
    */
   private int[] activeSlots;
   private int currentIndex;
   private boolean autoStop = true;
   private int[] fadeLevels;
   private int[] fadeSteps;
   private boolean[] fading;

   public SoundManager() {
      this.state = 0;
   }

   public final int init(PlaybackListener listener, int count) {
      // The slot count is fixed at 13; the argument is ignored.
      count = 13;
      this.players = new Player[count];
      this.volumeControls = new VolumeControl[count];
      this.playerStates = new int[count];

      int i;
      for(i = 0; i < this.playerStates.length; ++i) {
         this.playerStates[i] = 7;
      }

      this.sources = new SoundBuffer[count];
      this.sourceTypes = new int[count];
      this.loopCounts = new int[count];
      this.volumes = new int[count];
      this.fadeLevels = new int[count];
      this.fading = new boolean[count];
      this.fadeSteps = new int[count];
      // 1 >= 13 is false, so preloadCount stays 1 and only one slot is kept prefetched at a time;
      // pendingIndices is empty, so load realizes no extra players ahead of time.
      int preloadCount = 1;
      if (1 >= count) {
         preloadCount = count;
      }

      if (preloadCount <= 0) {
         preloadCount = 1;
      }

      this.pendingIndices = new int[0];
      this.activeSlots = new int[preloadCount];

      for(i = 0; i < this.activeSlots.length; ++i) {
         this.activeSlots[i] = -1;
      }

      this.state = 4;
      this.count = 0;
      volume = 100;
      return 0;
   }

   /**
    * Hook called by update right after it prefetches a requested slot; does nothing here.
    */
   public void onFinished(int slot) {
   }

   public final int update() {
      boolean allDone;
      int slot;
      int lastSlot;
      switch(this.state) {
         // Example: slot 0 is playing and play(1) is called. The first update finds slot 1 not
         // prefetched and releases slot 0, the only active slot. The second prefetches slot 1 and
         // records it as active. The third finds no slot still marked 8 and starts slot 1.
         case 2:
            if (this.currentIndex != -1) {
               try {
                  if (this.isPrefetched(this.currentIndex)) {
                     allDone = true;

                     // The scan stops at the first slot marked 8, so each update settles at most
                     // one such slot; the requested slot starts only after a full pass finds none.
                     for(slot = 0; slot <= this.count - 1 && allDone; ++slot) {
                        if (this.playerStates[slot] == 8) {
                           if (this.isNotStarted(slot)) {
                              this.playerStates[slot] = 2;
                           } else if (this.autoStop) {
                              this.stopPlayer(slot);
                           }

                           allDone = false;
                        } else if (this.playerStates[slot] == 11) {
                           if (this.isNotStarted(slot)) {
                              this.playerStates[slot] = 2;
                           } else {
                              allDone = false;
                           }
                        }
                     }

                     // If the slot is already running, startPlayer fails and the request stays
                     // pending, so the next pass stops it and the one after restarts it.
                     if (allDone && this.startPlayer(this.currentIndex) == 0) {
                        this.currentIndex = -1;
                     }
                  } else {
                     lastSlot = this.activeSlots[this.activeSlots.length - 1];
                     if (this.isPrefetched(lastSlot)) {
                        if (this.playerStates[lastSlot] != 5 && this.playerStates[lastSlot] != 0) {
                           this.releasePlayer(lastSlot);
                        }
                     } else if (this.prepare(this.currentIndex) == 0) {
                        this.activeSlots[0] = this.currentIndex;
                        this.onFinished(this.currentIndex);
                     }
                  }
               } catch (Exception e) {
                  // Any media error drops the pending request.
                  this.currentIndex = -1;
               }
            }

            // Fades advance only while the manager is in state 2, one step per update.
            for(slot = 0; slot < this.fading.length; ++slot) {
               if (this.fading[slot]) {
                  this.fadeLevels[slot] += this.fadeSteps[slot];
                  int level = this.fadeLevels[slot] >> 8;
                  this.volumeControls[slot].setLevel(level);
                  // A level below 0 ends the fade, releases the slot and clears a pending request
                  // for it; one above 100 only stops the fade.
                  if (level < 0) {
                     this.fading[slot] = false;
                     if (slot >= 0 && slot < this.count) {
                        this.releasePlayer(slot);
                        if (this.playerStates[slot] == 9) {
                           this.playerStates[slot] = 0;
                        }

                        if (this.currentIndex == slot) {
                           this.currentIndex = -1;
                        }
                     }
                  } else if (level > 100) {
                     System.err.println("fade false");
                     this.fading[slot] = false;
                  }
               }
            }
            break;
         case 3:
            // Pausing: stops each slot that is running or marked 8. A stopped slot with loop count
            // -1 is marked 9 so resumePlayback can restart it, and a slot marked 8 that never
            // started falls back to 2.
            for(slot = 0; slot < this.count; ++slot) {
               if (this.isPrefetched(slot) && (this.playerStates[slot] == 8 || !this.isNotStarted(slot))) {
                  if (this.isNotStarted(slot)) {
                     this.playerStates[slot] = 2;
                  } else {
                     this.stopPlayer(slot);
                     if (this.loopCounts[slot] == -1) {
                        this.playerStates[slot] = 9;
                     }
                  }
               }
            }

            this.state = 4;
      }

      return 0;
   }

   public final boolean isStarted(int slot) {
      return !this.isNotStarted(slot);
   }

   /**
    * Returns 0, or -1 when a resource cannot be read or slot 0 cannot be prefetched; a read
    * failure returns before count is set, leaving no sounds loaded. soundType[i] is the MIME_TYPES
    * index for resources[i], and at most 13 sounds are kept. Example: types 1 and 3 put MIDI in
    * slot 0, prefetched here, and WAV in slot 1, created when first played.
    */
   public final int load(String[] resources, int[] soundType) {
      int successCount = 0;
      int i;
      if (this.count != 0) {
         for(i = 0; i < this.count; ++i) {
            this.releasePlayer(i);
            this.sourceTypes[i] = -1;
            this.sources[i] = null;
         }

         this.count = 0;
      }

      for(i = 0; i < resources.length && successCount < this.sourceTypes.length; ++i) {
         try {
            this.sourceTypes[successCount] = soundType[i];
            SoundBuffer soundBuffer = new SoundBuffer();
            byte[] soundData = ResourceReader.readBytes(resources[i]);
            soundBuffer.setData(soundData, 0, soundData.length);
            this.sources[successCount] = soundBuffer;
            ++successCount;
         } catch (Exception e) {
            return -1;
         }
      }

      this.currentIndex = -1;

      for(i = 0; i < this.activeSlots.length; ++i) {
         this.activeSlots[i] = -1;
      }

      for(i = 0; i < this.activeSlots.length && i < successCount; ++i) {
         if (this.prepare(i) == -1) {
            this.count = successCount;
            return -1;
         }

         this.activeSlots[i] = i;
      }

      for(i = 0; i < this.pendingIndices.length; ++i) {
         this.pendingIndices[i] = -1;
      }

      for(i = this.activeSlots.length; i - this.activeSlots.length < this.pendingIndices.length && i < successCount; ++i) {
         if (this.createPlayer(i) == -1) {
            this.count = successCount;
            return -1;
         }

         this.pendingIndices[i - this.activeSlots.length] = i;
      }

      this.count = successCount;
      return 0;
   }

   public final void release() {
      this.stopAll();
   }

   public final void stopAll() {
      for(int i = 0; i < this.count; ++i) {
         this.releasePlayer(i);
         // A paused loop has no player left to resume, so its mark is cleared.
         if (this.playerStates[i] == 9) {
            this.playerStates[i] = 0;
         }
      }

      this.currentIndex = -1;
   }

   public final void pausePlayback() {
      // Only a playing manager can pause; update does the stopping in state 3 and then returns to
      // 4.
      if (this.state == 2) {
         this.state = 3;
         this.currentIndex = -1;
      }

   }

   public final void resumePlayback() {
      // Only an idle manager resumes; each slot marked 9 becomes the pending one in turn, so with
      // several the highest slot wins.
      if (this.state == 4) {
         this.state = 2;

         for(int i = 0; i < this.count; ++i) {
            if (this.playerStates[i] == 9) {
               this.playerStates[i] = 2;
               this.currentIndex = i;
            }
         }
      }

   }

   /**
    * The state becomes 2 even when index is out of range; update then carries out the recorded
    * request.
    */
   public final void play(int index, int loops) {
      if (this.count != 0) {
         this.state = 2;
         if (index > -1 && index < this.count) {
            this.volumes[index] = volume;
            this.loopCounts[index] = loops;
            this.currentIndex = index;
         }

      }
   }

   public final void setVolume(int newVolume) {
      // Out-of-range values are ignored; new levels reach a player only when it is next started.
      if (newVolume <= 100 && newVolume >= 0) {
         volume = newVolume;

         for(int i = 0; i < this.count; ++i) {
            this.volumes[i] = volume;
         }

      }
   }

   private boolean isPlayerValid(int slot) {
      if (slot != -1 && slot < this.count && this.players[slot] != null) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isPrefetched(int slot) {
      // STARTED ranks above PREFETCHED in the Player state order, so a running player counts as
      // prefetched.
      if (slot != -1 && slot < this.count && this.players[slot] != null && this.players[slot].getState() >= Player.PREFETCHED) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isNotStarted(int slot) {
      // Also true for -1, an unloaded slot or a slot with no player.
      if (slot != -1 && slot < this.count && this.players[slot] != null && this.players[slot].getState() == Player.STARTED) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Opens a player over the slot's stored bytes with its MIME type and realizes it; failure also
    * drops any pending request.
    */
   private int createPlayer(int slot) {
      try {
         ByteArrayInputStream input = new ByteArrayInputStream(this.sources[slot].getData(), this.sources[slot].getOffset(), this.sources[slot].getLength());
         this.players[slot] = Manager.createPlayer(input, MIME_TYPES[this.sourceTypes[slot]]);
         this.players[slot].realize();
         this.playerStates[slot] = 1;
         input.close();
         return 0;
      } catch (Exception e) {
         this.currentIndex = -1;
         return -1;
      }
   }

   /**
    * Creates the player only if the slot has none, then prefetches it and fetches the
    * VolumeControl that startPlayer and fades use.
    */
   private int prepare(int slot) {
      if (!this.isPlayerValid(slot) && this.createPlayer(slot) == -1) {
         return -1;
      } else {
         try {
            this.players[slot].prefetch();
            this.playerStates[slot] = 2;
            this.volumeControls[slot] = (VolumeControl)this.players[slot].getControl("VolumeControl");
            return 0;
         } catch (Exception e) {
            this.currentIndex = -1;
            return -1;
         }
      }
   }

   /**
    * Starts with the slot's recorded volume and loop count, where -1 loops indefinitely; returns
    * -1 when the player is already running.
    */
   private int startPlayer(int slot) {
      if (!this.isNotStarted(slot)) {
         this.playerStates[slot] = 8;
         return -1;
      } else {
         try {
            Thread.yield();
            this.volumeControls[slot].setMute(false);
            this.volumeControls[slot].setLevel(this.volumes[slot]);
            this.players[slot].setLoopCount(this.loopCounts[slot]);
            this.players[slot].start();
            this.playerStates[slot] = 8;
            return 0;
         } catch (Exception e) {
            return -1;
         }
      }
   }

   private int stopPlayer(int slot) {
      try {
         this.players[slot].stop();
         if (!this.isNotStarted(slot)) {
            // Still running after stop, so it is marked 11 and update waits for it before starting
            // another slot.
            this.playerStates[slot] = 11;
         } else {
            this.playerStates[slot] = 2;
         }

         return 0;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Deallocates and then closes, leaving a null player so the next prepare rebuilds it from the
    * stored bytes.
    */
   private int releasePlayer(int slot) {
      return this.deallocatePlayer(slot) == 0 ? this.closePlayer(slot) : -1;
   }

   private int deallocatePlayer(int slot) {
      if (this.isPrefetched(slot)) {
         try {
            this.players[slot].stop();
            this.players[slot].deallocate();
            this.playerStates[slot] = 5;
         } catch (Exception e) {
            // If deallocation fails, the player is closed directly.
            return this.closePlayer(slot);
         }
      }

      return 0;
   }

   private int closePlayer(int slot) {
      if (this.isPlayerValid(slot)) {
         try {
            this.players[slot].close();
            this.players[slot] = null;
            this.playerStates[slot] = 0;
         } catch (Exception e) {
            return -1;
         }
      }

      return 0;
   }

   /**
    * Stops every fade without changing volumes already set.
    */
   public final void resetFades() {
      for(int slot = 0; slot < this.fading.length; ++slot) {
         this.fadeLevels[slot] = 0;
         this.fading[slot] = false;
         this.fadeSteps[slot] = 0;
      }

   }

   public final void fade(int slot, int startVolume, int endVolume) {
      // Fade levels are fixed-point with 8 fractional bits; always applies to slot 0.
      this.fading[0] = true;
      this.fadeLevels[0] = startVolume << 8;
      // Example: start 100 gives level 25600 and step -71, so the level drops below 0 on update
      // 361.
      this.fadeSteps[0] = -(startVolume << 8) / 360;
   }
}
