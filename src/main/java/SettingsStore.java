/*
 * Keeps the game's settings text in record 1 of the RMS store GameSettings, stored with writeUTF
 * and read with readUTF. loadSettings opens the store until a read has finished, caches the text
 * in settings and closes the store again; after that, calls just return the cache. An empty store
 * gets a default record, and a stored empty string is replaced by the default. saveSettings writes
 * record 1, opening and closing the store itself when it is not already open.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
   /**
    * Difficulty 中等, sound on.
    */
   static final String DEFAULT = "\u4E2D\u7B49*On:On";
   static RecordStore settingsStore;
   /**
    * Set once a read finishes, even when readUTF failed and the default was kept. A
    * RecordStoreException on open leaves it false, so the next load tries again, and settings
    * stays null if it was never set.
    */
   static boolean loaded = false;
   static String settings;

   private SettingsStore() {
   }

   private static void writeDefaultRecord() {
      // set the default value
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      try {
         byte[] barr;
         try {
            dos.writeUTF(DEFAULT);
            barr = bos.toByteArray();
            dos.close();
         } catch (IOException e) {
            System.out.println(e);
            throw new RecordStoreException();
         }

         // As the first record added to an empty store this gets id 1, the id that openSettings
         // and saveSettings use.
         settingsStore.addRecord(barr, 0, barr.length);
      } catch (RecordStoreException e) {
         closeStore();
         System.out.println(e);
      }
   }

   private static void openSettings() {
      try {
         settingsStore = RecordStore.openRecordStore("GameSettings", true);
         // On later calls the store is only reopened, as saveSettings needs, and the cached text
         // is kept.
         if (loaded) {
            return;
         }

         // The default stands until a stored string is read over it.
         settings = DEFAULT;
         if (settingsStore.getNumRecords() == 0) {
            writeDefaultRecord();
         } else {
            byte[] barr;

            if ((barr = settingsStore.getRecord(1)) != null) {
               try {
                  ByteArrayInputStream bis = new ByteArrayInputStream(barr);
                  DataInputStream dis;

                  settings = (dis = new DataInputStream(bis)).readUTF();
                  dis.close();
                  if (settings.equals("")) {
                     settings = DEFAULT;
                     saveSettings(settings);
                  }
               } catch (IOException e) {
                  System.out.println(e);
               }
            }
         }
         loaded = true;
         return;
      } catch (RecordStoreException e) {
         System.out.println(e);
         return;
      }
   }

   private static void closeStore() {
      if (settingsStore != null) {
         try {
            settingsStore.closeRecordStore();
         } catch (RecordStoreException e) {
         }

         settingsStore = null;
      }
   }

   static void saveSettings(String pref) {
      try {
         byte[] barr;

         try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(bos)).writeUTF(pref);
            barr = bos.toByteArray();
            dos.close();
         } catch (IOException e) {
            throw new RecordStoreException();
         }

         if (settingsStore == null) {
            openSettings();
            try {
               settingsStore.setRecord(1, barr, 0, barr.length);
            } finally {
               closeStore();
            }
         } else {
            settingsStore.setRecord(1, barr, 0, barr.length);
         }
      } catch (RecordStoreException e) {
      }
      // Runs even when the write failed, so the cached text can differ from the stored record.
      settings = pref;
   }

   static String loadSettings() {
      if (!loaded) {
         openSettings();
         closeStore();
      }
      return settings;
   }
}
