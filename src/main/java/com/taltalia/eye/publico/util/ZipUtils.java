/*
 * Streams one file into a new zip archive, passing its bytes in 8192-byte chunks through a single
 * ZipOutputStream entry.
 */
package com.taltalia.eye.publico.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Packs one file into a new zip archive, under the file's own name.
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        // Both streams close when the try block ends, even after an IOException. They close in
        // reverse order, so the input closes first and then the zip stream.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
             FileInputStream in = new FileInputStream(src)) {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
        }
    }
}
