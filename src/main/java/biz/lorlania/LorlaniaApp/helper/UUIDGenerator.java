/*
 * Returns a per-installation id. The id is cached in a static field after the first call and
 * persisted in a file under the app's files directory.
 */
package biz.lorlania.LorlaniaApp.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * UUIDGenerator
 * 
 * Creates a random installation id once and keeps it in a file.
 */

public class UUIDGenerator {
  private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
  private static final int UUID_LENGHT = 36;
  /**
   * Once set, later calls return this value without touching the file.
   */
  private static String uniqueID = null;
  
  public synchronized static String uuid(Context context) {
      String filePath = context.getFilesDir().getPath() + '/' + PREF_UNIQUE_ID;
      
      try {
	      if (uniqueID == null) {
              File file = new File(filePath);
              if (!file.exists()) {
                  file.createNewFile();
              }

              byte[] buffer = new byte[UUID_LENGHT];
              // Reads at most 36 bytes, the length of a UUID string. A file that was just created
              // is empty and skips this read.
              if (file.length() > 0) {
                  FileInputStream fis = new FileInputStream(file);
                  fis.read(buffer, 0, UUID_LENGHT);
                  fis.close();
                  uniqueID = new String(buffer);
              }
              	
              // A fresh random id is generated and written back only when nothing was read.
              if (uniqueID == null || uniqueID.equals("")) {
                  uniqueID = UUID.randomUUID().toString();
                  FileOutputStream fos = new FileOutputStream(file);
                  fos.write(uniqueID.getBytes());
                  fos.close();
              }
	        }
	        
        }catch(Exception ex) {
        	// On an I/O error the trace is printed and the current value, possibly null, is
        	// returned.
        	ex.printStackTrace();
        }

      return uniqueID;
  }
}
