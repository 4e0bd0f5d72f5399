/*
 * Each named record store holds a single record, record 1, always read or replaced whole. Record
 * store and stream failures are printed and swallowed, so callers get null, an empty string or
 * nothing instead of an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the championship save string in record 1 of the "SaveGame" record store. The record
 * helpers here serve KeyStore and ScoreStore as well.
 */
final class SaveGame {
   private SaveGame() {
   }

   /**
    * Record 1 of the named store, or null when there is none.
    */
   static byte[] read(String storeName) {
      try {
         // true creates a missing store, so a first read finds it empty and returns null.
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         try {
            // The first record added to a store gets ID 1, so the one addRecord in write makes
            // record 1.
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
         } finally {
            // Closed on every path, including a getRecord failure.
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         System.out.println(storeName + " " + e);
         return null;
      }
   }

   /**
    * Writes record 1 of the named store, adding it to an empty store.
    */
   static void write(String storeName, ByteArrayOutputStream bytes) {
      byte[] data = bytes.toByteArray();
      try {
         RecordStore store = RecordStore.openRecordStore(storeName, true);
         try {
            if (store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         System.out.println(storeName + " " + e);
      }
   }

   /**
    * Keeps the save; "" means there is none.
    */
   static void store(String save) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
         // writeUTF writes a 2-byte length and then the modified UTF-8 text; on failure, whatever
         // bytes were gathered are still written.
         new DataOutputStream(bytes).writeUTF(save);
      } catch (IOException e) {
         System.out.println(e);
      }
      write("SaveGame", bytes);
   }

   /**
    * The stored save, or "" when there is none.
    */
   static String selectSaved() {
      byte[] data = read("SaveGame");
      try {
         // A record that does not decode also gives the empty string.
         return data == null ? "" : new DataInputStream(new ByteArrayInputStream(data)).readUTF();
      } catch (IOException e) {
         System.out.println(e);
         return "";
      }
   }
}
