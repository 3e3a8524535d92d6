/*
 * Downloads one fixed-size block of a remote file on its own thread and writes it at the matching
 * offset of a local file, so each block lands in its own region of that file. run asks for the
 * block with an HTTP Range header, copies at most blockSize bytes, and marks the thread completed
 * whether the copy succeeded or failed. Other threads poll getDownloadedSize and isCompleted,
 * which is why both fields are volatile.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 分块下载线程：下载文件的第 blockIndex 块（从 1 开始，每块 blockSize 字节），用 HTTP Range 请求取得，
 * 写到 file 的对应位置。下载结束（成功或失败）后 isCompleted() 为 true。
 */
public class BlockDownloadThread extends Thread {

    private static final String TAG = "BlockDownloadThread";
    private static final int BUFFER_SIZE = 8 * 1024;

    private final URL url;
    private final File file;
    private final int blockSize;
    private final int blockIndex;

    private volatile int downloadedSize = 0;
    private volatile boolean completed = false;

    public BlockDownloadThread(URL url, File file, int blockSize, int blockIndex) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.blockIndex = blockIndex;
    }

    @Override
    public void run() {
        // Blocks are numbered from 1: blockSize 1000 and blockIndex 3 give start 2000 and end
        // 2999, an inclusive range as the Range header expects.
        long start = (long) blockSize * (blockIndex - 1);
        long end = start + blockSize - 1;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            URLConnection conn = url.openConnection();
            conn.setAllowUserInteraction(true);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                // 200 表示服务器不支持 Range，整个文件从头发来，只取本块
                if (code == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                    // Skipping the first start bytes of the full body leaves the stream at this
                    // block, so the copy loop below works the same in both cases.
                    skipFully(in, start);
                }
            }
            // Any other response, such as 206 for a served range, or a non-HTTP connection, reads
            // the stream as it comes.
            if (in == null) {
                in = conn.getInputStream();
            }
            out = new RandomAccessFile(file, "rw");
            // Opening in "rw" mode and seeking to start writes only this block's region and leaves
            // the rest of the file as it is.
            out.seek(start);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Each read is capped by what remains of the block, so a body longer than the block
            // never spills into the next block. Reaching -1 first leaves downloadedSize below
            // blockSize.
            while (downloadedSize < blockSize
                    && (len = in.read(buffer, 0, Math.min(buffer.length, blockSize - downloadedSize))) != -1) {
                out.write(buffer, 0, len);
                downloadedSize += len;
            }
            Log.d(TAG, "block " + blockIndex + " downloaded " + downloadedSize + " bytes");
        } catch (IOException e) {
            Log.e(TAG, "block " + blockIndex + " download failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Set in finally, so a failed block also reports completion. Only a downloadedSize
            // below blockSize separates a failure or a short final block from a full one.
            completed = true;
        }
    }

    /**
     * skip may return 0 before the end, so one byte is read instead to make progress. A -1 there
     * means the stream ended before count bytes, and the method returns without error.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    return;
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * 已下载的字节数
     */
    public int getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * 本块是否已结束（成功或失败）
     */
    public boolean isCompleted() {
        return completed;
    }
}
