/*
 * Persists the sound on/off choice in a record store named bubblesound, as one record holding the
 * flag written as a UTF string. saveSoundFlag overwrites record 1, or adds it when the store is
 * empty, and loadSoundFlag reads it back as an int. A value of 0 means sound on, and failures fall
 * back to 1 (off).
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SoundStorage {
   /**
    * Defaults to 1 (sound off) when the store is empty, unreadable or the text is not a number.
    */
   public static int loadSoundFlag() {
      int soundFlag = 1;
      String settings = null;

      try {
         // Opening with create set to true makes a missing store appear as an empty one, which
         // keeps the default 1.
         RecordStore recordStore = RecordStore.openRecordStore("bubblesound", true);
         if (recordStore.getNumRecords() != 0) {
            // Record IDs start at 1, so this reads the first record that saveSoundFlag added.
            byte[] buffer = recordStore.getRecord(1);
            ByteArrayInputStream bytein = null;
            DataInputStream datain = null;

            try {
               bytein = new ByteArrayInputStream(buffer);
               datain = new DataInputStream(bytein);
               // readUTF expects the two-byte length prefix that writeUTF produced in
               // saveSoundFlag.
               settings = datain.readUTF();
               try {
                  soundFlag = Integer.parseInt(settings);
               } catch (NumberFormatException e) {
                  soundFlag = 1;
               }
               datain.close();
               bytein.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         // Reached after both the empty and non-empty paths, including after an IOException while
         // decoding.
         recordStore.closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      return soundFlag;
   }

   /**
    * Stores the flag as loadSoundFlag reads it: "0" for sound on, "1" for off, in record 1.
    */
   public static void saveSoundFlag(int soundFlag) {
      try {
         ByteArrayOutputStream byteout = new ByteArrayOutputStream();
         DataOutputStream dataout = new DataOutputStream(byteout);
         // For example, flag 0 is written as the string "0" behind a two-byte length, three bytes
         // in all.
         dataout.writeUTF(String.valueOf(soundFlag));
         dataout.close();
         byte[] record = byteout.toByteArray();
         RecordStore recordStore = RecordStore.openRecordStore("bubblesound", true);
         // Only record 1 is ever written, so the store holds at most one record.
         if (recordStore.getNumRecords() != 0) {
            recordStore.setRecord(1, record, 0, record.length);
         } else {
            recordStore.addRecord(record, 0, record.length);
         }
         recordStore.closeRecordStore();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }
}
