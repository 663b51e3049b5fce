package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SoundStorage {
   /**
    * Defaults to 1 (sound off) when the store is empty, unreadable or the text is not a number.
    * The store is never closed here.
    */
   public static int loadSoundFlag() {
      int soundFlag = 1;
      String settings = null;

      try {
         RecordStore recordStore = RecordStore.openRecordStore("bubblesound", true);
         if (recordStore.getNumRecords() != 0) {
            byte[] buffer = recordStore.getRecord(1);
            ByteArrayInputStream bytein = null;
            DataInputStream datain = null;

            try {
               bytein = new ByteArrayInputStream(buffer);
               datain = new DataInputStream(bytein);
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
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      return soundFlag;
   }
}
