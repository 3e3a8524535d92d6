/*
 * Reads and writes whole text files in the app's private file area through the given Context.
 * readFile and tryWriteFile turn every failure into a null or false result, while writeFile lets
 * exceptions reach the caller after closing its streams.
 */
package com.mividor.paybox.crypto;

import android.content.Context;

import com.mividor.paybox.util.StreamUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

public class FileStorage {
    public static String readFile(Context ctx, String keyFileName) {
        String content = null;
        try {
            InputStream inStream = ctx.openFileInput(keyFileName);
            content = StreamUtil.readString(inStream);
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        }
        // Null both when the file is missing and when reading fails, so callers cannot tell these
        // two cases apart.
        return content;
    }

    public static void writeFile(Context ctx, String fileName, String content, int access) throws Exception {
        FileOutputStream fOut = null;
        PrintWriter pw = null;
        try {
            fOut = ctx.openFileOutput(fileName, access);
            pw = new PrintWriter(fOut);
            pw.write(content);
            pw.flush();
        } finally {
            // Closing the writer also closes fOut; fOut is closed on its own for the case where
            // the writer was never created.
            if (pw != null) {
                pw.close();
            }
            if (fOut != null) {
                fOut.close();
            }
        }
    }

    public static boolean tryWriteFile(Context ctx, String fileName, String content) {
        boolean ret = false;
        try {
            writeFile(ctx, fileName, content, Context.MODE_PRIVATE);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }
}
