/*
 * Owns the media players. playMusic closes any existing players and starts a fresh MIDI player
 * from a bundled resource, stopMusic closes only the music player, and closePlayers closes both.
 * The enabled flag is only stored here; playMusic does not check it, so callers do.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
   private Player musicPlayer;
   private Player effectPlayer;
   private boolean soundEnabled;

   public final void playMusic() {
      try {
         this.closePlayers();
         if (this.musicPlayer != null) {
            this.musicPlayer.deallocate();
         }

         this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/beatles.mid"), "audio/midi");
         // realize and prefetch acquire the player's resources before start begins playback.
         this.musicPlayer.realize();
         this.musicPlayer.prefetch();
         this.musicPlayer.start();
      } catch (IOException e) {
         e.printStackTrace();
         // After an IOException the partly built player is closed and cleared, so stopMusic and
         // closePlayers then see no player.
         if (this.musicPlayer != null) {
            this.musicPlayer.close();
            this.musicPlayer = null;
         }
      } catch (MediaException e) {
         e.printStackTrace();
      }

   }

   public final void stopMusic() {
      if (this.musicPlayer != null) {
         this.musicPlayer.close();
         this.musicPlayer = null;
      }

   }

   public final void closePlayers() {
      if (this.musicPlayer != null) {
         this.musicPlayer.close();
         this.musicPlayer = null;
      }

      if (this.effectPlayer != null) {
         this.effectPlayer.close();
         this.effectPlayer = null;
      }

   }

   public final void setSoundEnabled(boolean enabled) {
      this.soundEnabled = enabled;
   }

   public final boolean isSoundEnabled() {
      return this.soundEnabled;
   }
}
