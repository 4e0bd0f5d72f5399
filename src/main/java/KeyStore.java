/*
 * Holds the five key codes in memory and mirrors them to one record of five ints in slot order.
 * Every read reloads all five from the store, and every write rewrites all five.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps the five key bindings in the "KeyStore" record store. slots 1 to 5 hold keyLeft,
 * keyRight, keyFire, keyUp and keyDown as last read or written; slot 0 is unused.
 */
final class KeyStore {
   static final String[] NAMES = { "", "keyLeft", "keyRight", "keyFire", "keyUp", "keyDown" };
   /**
    * A fresh store reads 0 for the directions and 8, the FIRE game action, for keyFire.
    */
   static int[] slots = { 0, 0, 0, 8, 0, 0 };

   private KeyStore() {
   }

   private static int slot(String name) {
      int i = 1;
      // An unknown name runs off the end of NAMES and throws ArrayIndexOutOfBoundsException.
      while (!NAMES[i].equals(name)) {
         i++;
      }
      return i;
   }

   /**
    * Reads every slot from the store and returns the named one.
    */
   static int readKey(String name) {
      byte[] data = SaveGame.read("KeyStore");
      if (data != null) {
         try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 1; i < slots.length; i++) {
               // A short record stops with an IOException partway, keeping the slots read so far
               // and the old values after them.
               slots[i] = in.readInt();
            }
         } catch (IOException e) {
            System.out.println(e);
         }
      }
      return slots[slot(name)];
   }

   static void writeKey(String name, int code) {
      // Set in memory first, so the code holds for this run even when the store write fails.
      slots[slot(name)] = code;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
         DataOutputStream out = new DataOutputStream(bytes);
         for (int i = 1; i < slots.length; i++) {
            out.writeInt(slots[i]);
         }
      } catch (IOException e) {
         System.out.println(e);
      }
      SaveGame.write("KeyStore", bytes);
   }
}
