/*
 * Writes a byte array to a path, creating any missing parent folders first, and reports success as
 * a boolean instead of throwing; a failed write is logged and gives false.
 */
package com.pelnenix.bearing.client.util.file;

import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilesystemUtil {

    /**
     * Writes the data to the file, making its folder first.
     *
     * @return true when written.
     */
    public static boolean saveDataToFile(byte[] data, String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            // If the folders can't be made, opening the stream below fails and the method returns
            // false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            CCLogger.error("FilesystemUtil", "saveDataToFile", "Unable to write " + filePath, e);
            return false;
        }
    }
}
