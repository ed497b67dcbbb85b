package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId {
  /**
   * Cached after the first successful read. A failed read leaves it null, so the next call tries
   * again.
   */
  private static String installationId = null;

  /**
   * Returns a stable identifier for this specific app installation. This
   * will _not_ work across app re-installations, but will on app updates.
   * Will be null if an error occurs.
   */
  public synchronized static String getInstallationId(Context context) {
    if (installationId == null) {
      // The file is in app-private storage, so it survives updates but is deleted on uninstall.
      File installationFile = new File(context.getFilesDir(), "INSTALLATION");
      try {
        if (!installationFile.exists()) {
          FileOutputStream out = new FileOutputStream(installationFile);
          String id = UUID.randomUUID().toString();
          // A UUID string is pure ASCII, so the default-charset round trip gives back the same
          // text.
          try {
            out.write(id.getBytes());
          } finally {
            out.close();
          }
        }
        // The file is always read back, even right after writing, so the cache matches what is on
        // disk.
        RandomAccessFile f = new RandomAccessFile(installationFile, "r");
        byte[] bytes = new byte[(int) f.length()];
        try {
          f.readFully(bytes);
        } finally {
          f.close();
        }
        installationId = new String(bytes);
      } catch (FileNotFoundException e) {
          installationId = null;
      } catch (Exception e) {
          installationId = null;
      }
    }
    return installationId;
  }
}
