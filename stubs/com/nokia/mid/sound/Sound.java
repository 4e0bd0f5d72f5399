/*
 * Plays WAV bytes through a Player and tones through Manager.playTone.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stand-in for the Nokia UI Sound, which no registry serves. It plays through the MIDP 2.0
 * javax.microedition.media API: WAV bytes through a Player, a tone through Manager.playTone.
 */
public class Sound {
   private byte[] data;
   private int hz;
   private long ms;
   private Player player;
   private long toneEnd;

   /**
    * type 5 is WAV data, the only format played here.
    */
   public Sound(byte[] data, int type) {
      this.data = data;
   }

   public Sound(int hz, long ms) {
      this.hz = hz;
      this.ms = ms;
   }

   /**
    * 0 while the sound plays, 1 once it has stopped.
    */
   public int getState() {
      boolean playing = player != null ? player.getState() == Player.STARTED : System.currentTimeMillis() < toneEnd;
      return playing ? 0 : 1;
   }

   public void play(int loops) {
      try {
         if (data == null) {
            // MIDI note 69 is 440 Hz, and each 12 notes double the pitch.
            int note = 69 + (int) Math.floor(12 * Math.log(hz / 440.0) / Math.log(2) + 0.5);
            Manager.playTone(note, (int) ms, 100);
            toneEnd = System.currentTimeMillis() + ms;
            return;
         }
         if (player == null) {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
         }
         // Nokia's Sound loops forever on 0, but setLoopCount refuses 0, so here play(0) only
         // prints an error.
         player.setLoopCount(loops);
         player.start();
      } catch (Exception e) {
         System.out.println("Sound: " + e);
      }
   }

   public void stop() {
      try {
         if (player != null) {
            player.stop();
         }
      } catch (Exception e) {
         System.out.println("Sound: " + e);
      }
      toneEnd = 0;
   }
}
