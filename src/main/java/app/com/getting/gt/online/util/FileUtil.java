/*
 * Holds an Android Context and uses it to read the first line of a GBK asset and to write or read
 * a file in the app's private files directory. writePrivateFile removes any existing file before
 * writing, so readPrivateFile returns only the latest data. Failures are printed and reported
 * through the return value: null, false or "".
 */
package app.com.getting.gt.online.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * Set only by the constructor, and needed by every method for assets and file access.
     */
    Context mContext;
    public FileUtil(Context context) {
        mContext = context;
    }

    // Reads only the first line of the asset, decoded as GBK
    public String readAssetsFileString(String fname) {
        // Stays null when the asset cannot be opened or read.
        String res = null;
        AssetManager am = mContext.getAssets();
        try (InputStream is = am.open(fname);
             InputStreamReader isr = new InputStreamReader(is, "gbk");
             BufferedReader br = new BufferedReader(isr)) {
            StringBuffer sb = new StringBuffer("");
            String line = br.readLine();
            // An empty asset gives a null first line and returns "".
            if( line != null) {
                sb.append(line);
            }
            res = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean writePrivateFile(String fname, String data) {
        boolean res = false;
        try {
            File outputFile = new File(mContext.getFilesDir(), fname);
            // The old file is removed first because the later open uses MODE_APPEND; without this,
            // the new data would be appended after the old content.
            if (outputFile.exists() && !outputFile.delete()) throw new IOException("delete error");
            // createNewFile returns false if the file already exists, which is treated as an
            // error.
            res = outputFile.createNewFile();
            if (!res) throw new IOException("create error");
        } catch (IOException e) {
            e.printStackTrace();
            res = false;
        }
        if (!res) return false;
        // openFileOutput resolves the same getFilesDir location that the file was created in
        // above.
        try (FileOutputStream fos = mContext.openFileOutput(fname, mContext.MODE_APPEND)) {
            // The string is encoded with the platform default charset.
            fos.write(data.getBytes());
            fos.flush();
            fos.close();
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }
    public String readPrivateFile(String fname) {
        String res = "";

        try {
            // A missing file throws here, and the method returns "".
            FileInputStream fis = mContext.openFileInput(fname);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            fis.close();
            // The bytes are decoded with the platform default charset, matching the encoding used
            // in writePrivateFile.
            res =  bos.toString();
        } catch (Exception e) {
            e.printStackTrace();
            res = "";
        }

        return res;
    }
}
