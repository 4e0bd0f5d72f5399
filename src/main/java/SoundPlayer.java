/*
 * Loads three WAV clips and a beep tone into static Nokia Sound objects and plays a looping MIDI
 * title tune through the media Manager. Because every member is static, all SoundPlayer instances
 * share the same sounds, and building another one reloads them. The play methods start a sound
 * only when it is not already playing and print any error instead of throwing it.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer
{
  // Static members
  static Sound crashSound;
  static Sound wallSound;
  static Sound grassSound;
  static Sound beepSound;
  static Player midiPlayer;

  static boolean midiPlaying = false;

  public SoundPlayer(MIDlet midlet) {
    try {
      // One buffer serves all three loads; loadSound copies each clip out at its exact length
      // before the next load reuses the buffer. If one load throws, every sound after it stays
      // null.
      byte[] soundData = new byte[49152];
      wallSound = loadSound(midlet, "/wall.wav", soundData);
      crashSound = loadSound(midlet, "/crash.wav", soundData);
      grassSound = loadSound(midlet, "/grass.wav", soundData);
      // A 2093 Hz tone lasting 200 ms.
      beepSound = new Sound(2093, 200L);
    }
    catch (Exception e) {
      System.out.println("sound player exception = " + e);
    }
  }

  public final void playMidi() {
    // The flag stops a second player from being built; it only turns true after start succeeds,
    // and stopMidi clears it.
    if(midiPlaying) {
      return;
    }
    try {
      InputStream tune = getClass().getResourceAsStream("/title.mid");
      midiPlayer = Manager.createPlayer(tune, "audio/midi");

      // A loop count of -1 repeats the tune until it is stopped.
      midiPlayer.setLoopCount(-1);
      midiPlayer.start();
      midiPlaying = true;
    }
    catch (Exception e) {
      System.out.println("playMid: " + e.toString());
    }
  }

  public static void stopMidi() {
    try {
      if (midiPlayer != null) {
	midiPlayer.stop();
	midiPlayer.close();
	midiPlaying = false;
      }
    }
    catch (Exception e) {
      System.out.println("stopMid: " + e.toString());
    }
  }

  /**
   * Keeps the bytes read up to the end of the file, at most the buffer length of 49152. A read may
   * return only part of them, so reading goes on until the end or a full buffer.
   */
  private static Sound loadSound(MIDlet midlet, String filename, byte[] soundData) throws Exception {
    DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(filename));
    int soundLength = 0;
    for (int n; soundLength < soundData.length && (n = dis.read(soundData, soundLength, soundData.length - soundLength)) > 0; soundLength += n);
    byte[] sizedSound = new byte[soundLength];
    System.arraycopy(soundData, 0, sizedSound, 0, sizedSound.length);
    // format 5: WAV data
    Sound sound = new Sound(sizedSound, 5);
    dis.close();
    return sound;
  }

  private static void playSound(Sound sound, int Iterations) {
    try {
      // state 0: the sound is already playing
      if (sound.getState() != 0)
	sound.play(Iterations);
    }
    catch (Exception ex2) {
      System.out.println(ex2);
    }
  }

  public final void playCrash() {
    playSound(crashSound, 1);
  }

  public final void playWall() {
    playSound(wallSound, 1);
  }

  public final void playGrass() {
    playSound(grassSound, 1);
  }

  public final void playBeep() {
    playSound(beepSound, 1);
  }

  public static void stopAmbient() {
    grassSound.stop();
    wallSound.stop();
  }

}
