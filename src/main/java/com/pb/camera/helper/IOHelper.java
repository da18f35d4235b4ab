/*
 * Static helpers for binary file I/O: writing a whole byte array to a file, and reading a whole
 * file stream into memory.
 */
package com.pb.camera.helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public class IOHelper {

    /**
     * Replaces any existing content of the file; the stream is closed even when the write throws,
     * and the IOException still reaches the caller.
     */
    public static void writeBinaryFile(byte[] data, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * 读出整个流并关闭它；失败时返回 null
     */
    public static byte[] streamToByte(FileInputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks and copies only the count bytes each read returned, so a short
            // last chunk adds no stale bytes.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // The caller's stream is closed here on success and failure alike; a close error
                // is swallowed so it cannot replace the returned bytes.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
