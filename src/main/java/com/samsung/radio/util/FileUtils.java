/*
 * Static helpers for file work on Android: deleting, recreating, zero-filling and partly
 * overwriting files, copying, truncating and moving them, and dumping the system log to a file.
 * Copying is the core step: truncateFile and moveFile both go through copyFile, and moveFile hands
 * the old file to a DeleteTask that removes it later on its own Timer thread. copyFile and
 * DeleteTask both rebuild their paths with normalizePath first. Errors are mostly printed or
 * logged and turned into false, 0 or a silent return rather than thrown. Streams opened here are
 * released through closeQuietly.
 */
package com.samsung.radio.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class FileUtils {

    private static final String tag = FileUtils.class.getSimpleName();

    /**
     * Returns the length read before deletion only when delete succeeds; a null path, a failed
     * delete or a missing file (whose length reads as 0) all give 0.
     */
    public static long deleteFile(String srcFilePath) {
        long size = 0;
        if (srcFilePath != null) {
            File srcFile = new File(srcFilePath);
            size = srcFile.length();
            if (srcFile.delete()) {
                return size;
            } else {
                return 0;
            }
        }
        return size;
    }

    /**
     * Closes any Closeable and prints, rather than throws, an IOException; the typed branches call
     * each class's own close, and the outer catch covers the generic close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            if (closeable instanceof ParcelFileDescriptor) {
                try {
                    ((ParcelFileDescriptor) closeable).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (closeable instanceof Cursor) {
                ((Cursor) closeable).close();
            } else if (closeable instanceof AssetFileDescriptor) {
                try {
                    ((AssetFileDescriptor) closeable).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves an empty file in place: an existing file is deleted first, missing parent folders are
     * made, then the file is created. Failures of delete, mkdirs or createNewFile are not
     * reported, and the File is returned either way.
     */
    public static File recreateFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Logger.info(tag, "createNewFile", "file already exist. so remove it.");
            file.delete();
        }
        File dir = file.getParentFile();
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Replaces the file at path with fileSize zero bytes. The profiling key tag + path must match
     * the one passed to endProfiling in finally so the timing entry is paired and removed.
     */
    public static boolean zeroOutFile(String path, int fileSize) {
        Logger.startProfiling(tag + path);
        OutputStream out = null;
        try {
            File file = recreateFile(path);
            out = new FileOutputStream(file);

            int realSize = writeZeros(out, fileSize);

            // writeZeros returns the count it wrote, so any shortfall gives false; an IOException
            // instead reaches the catch below.
            if (realSize == fileSize) { // Handle partially written case.
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.error(tag, "zeroOutFile", "unexpected IO exception -" + e.toString());
            return false;
        } finally {
            closeQuietly(out);
            Logger.endProfiling(tag + path, " byte size - " + fileSize);
        }
    }

    /**
     * Overwrites fileSize bytes with zeros starting at offset, leaving bytes before and after that
     * range intact; returns the count written, or 0 if the file can't be opened or a write fails.
     */
    public static int writeAtOffset(String path, int offset, int fileSize) {
        Logger.startProfiling(tag + path);
        OutputStream out = null;
        try {
            out = openOutputStreamAt(path, offset);
            int realSize = writeZeros(out, fileSize);
            return realSize;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            Logger.endProfiling(tag + path, "offset - " + offset + ", byte size - " + fileSize);
        }

        return 0;
    }

    /**
     * Writes fileSize zero bytes from one 32 kB buffer, in full chunks then a final short one. For
     * 70000: two full chunks make 65536, the remaining 4464 is under 32768 and ends the loop at
     * 70000. A size of 0 or less writes nothing and returns 0.
     */
    private static int writeZeros(OutputStream out, int fileSize) throws IOException {
        final int chunkSize = 32768; // Write in chunks of 32kB
        byte[] cbuf = new byte[chunkSize]; // Zero-initialized by default.
        int writtenSize = 0;

        while (writtenSize < fileSize) {
            int remaining = fileSize - writtenSize;
            if (remaining < chunkSize) {
                out.write(cbuf, 0, remaining);
                writtenSize += remaining;
                break;
            } else {
                out.write(cbuf);
                writtenSize += chunkSize;
            }
        }
        return writtenSize;
    }

    /**
     * Mode rwd writes content synchronously to storage; the file isn't truncated, so writes
     * replace bytes from offset on and may extend the file. Closing the returned stream closes the
     * RandomAccessFile.
     */
    public static OutputStream openOutputStreamAt(String path, long offset) throws IOException {
        RandomAccessFile rwf = new RandomAccessFile(path, "rwd");
        rwf.seek(offset);
        return new RandomAccessOutputStream(rwf);
    }

    /**
     * Adapts a RandomAccessFile to OutputStream so writeZeros can write at a seeked position; each
     * write goes straight to the file, unbuffered.
     */
    private static final class RandomAccessOutputStream extends OutputStream {
        private final RandomAccessFile file;

        RandomAccessOutputStream(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            file.close();
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            file.write(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            file.write(buffer, offset, count);
        }

        @Override
        public void write(int oneByte) throws IOException {
            file.write(oneByte);
        }
    }

    /**
     * Keeps the first maxSize bytes: they are copied to sourcePath + "temp", which is then copied
     * back over the source and scheduled for deletion with no delay on a timer thread. For a
     * 250-byte file and maxSize 100 the result is 100 bytes; maxSize 0 or less copies the whole
     * file.
     */
    public static boolean truncateFile(String sourcePath, long maxSize) {
        if (copyFile(sourcePath, sourcePath + "temp", maxSize)) {
            return moveFile(sourcePath + "temp", sourcePath, 0);
        } else {
            return false;
        }
    }

    /**
     * Copies up to maxSize bytes (all of the source when maxSize is 0 or less) with
     * FileChannel.transferTo, replacing any existing destination and making its parent folders.
     * Returns false for null paths, identical normalized paths, a missing source or any exception;
     * the byte count is only logged.
     */
    public static boolean copyFile(String sourcePath, String destinationPath, long maxSize) {
        if (sourcePath == null || destinationPath == null) {
            Logger.error(tag, "copyFile", "source or source is null!!");
            return false;
        }

        // Compared after normalization, so two spellings of one path are caught here.
        if (normalizePath(sourcePath).equals(normalizePath(destinationPath))) {
            Logger.info(tag, "copyFile", "same folder");
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel src = null;
        FileChannel dest = null;

        try {
            File sourceFile = new File(normalizePath(sourcePath));
            File destFile = new File(normalizePath(destinationPath));
            File destParentFile = destFile.getParentFile();

            if (!sourceFile.exists()) {
                Logger.error(tag, "copyFile", "source file is not exist");
                return false;
            }

            if (destParentFile != null && !destParentFile.exists()) {
                boolean isCreated = destParentFile.mkdirs();
                Logger.info(tag, "copyFile", "dir is created! - " + isCreated);
            }

            if (destFile.exists()) {
                boolean isDelete = destFile.delete();
                Logger.info(tag, "copyFile", "file exist. so delete ? " + isDelete);
            }

            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            src = fis.getChannel();
            dest = fos.getChannel();
            // transferTo stops at the end of the source, so a maxSize larger than the file copies
            // the whole file.
            long realSize = maxSize <= 0 ? src.size() : maxSize;
            long copiedSize = src.transferTo(0, realSize, dest);
            Logger.info(tag, "copyFile", copiedSize + " bytes are copied.");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Streams and channels are closed one by one; each close swallows its own error, so a
            // failure on one does not skip the rest.
            closeQuietly(fis);
            closeQuietly(fos);
            closeQuietly(src);
            closeQuietly(dest);
        }
    }

    /**
     * Copies the whole file, since -1 is taken as no limit.
     */
    public static boolean copyFile(String sourcePath, String destinationPath) {
        return copyFile(sourcePath, destinationPath, -1);
    }

    /**
     * Copies, then schedules deletion of the source after deleteDelayTime ms; returns true as soon
     * as the copy succeeds, before the source is gone. A failed copy leaves the source and
     * schedules nothing.
     */
    public static boolean moveFile(String sourcePath, String destinationPath, long deleteDelayTime) {
        boolean success = copyFile(sourcePath, destinationPath);
        if (success) {
            Logger.info(tag, "moveFile", "done to copy!!.");

            DeleteTask task = new DeleteTask();
            task.schedule(sourcePath, deleteDelayTime);

            return true;
        } else {
            return false;
        }
    }

    /**
     * One-shot task; schedule records the path and runs it once on its own Timer thread.
     */
    public static class DeleteTask extends TimerTask {

        /**
         * Set by schedule before the timer starts; run does nothing but log when it is null.
         */
        private String filePath;

        @Override
        public void run() {
            boolean delete = false;
            if (filePath != null) {
                // The path is normalized the same way copyFile reads it, so both act on the same
                // file.
                File file = new File(normalizePath(filePath));
                if (file.exists()) {
                    delete = file.delete();
                }
            }
            Logger.info(this.getClass().getSimpleName(), "run", "clean up ? " + delete);
        }

        /**
         * Each call starts a new Timer thread; a TimerTask can be scheduled only once, so calling
         * this twice on one task throws IllegalStateException.
         */
        public void schedule(String filePath, long delayTime) {
            this.filePath = filePath;
            Timer timer = new Timer();
            timer.schedule(this, delayTime);
        }
    }

    /**
     * Rebuilds a path from its slash-separated parts, dropping empty parts and any .. part, and
     * starts the result with a slash. For example a/../b//c gives /a/b/c and data/x gives /data/x;
     * null and empty input give an empty string.
     */
    public static String normalizePath(String path) {
        String resultPath = "";

        if (path == null) {
            Logger.error(tag, "getValidateFilePath", "filePath is null");
            return resultPath;
        }

        StringTokenizer stringTokenizer = new StringTokenizer(path, "/");
        while (stringTokenizer.hasMoreTokens()) {
            String directory = stringTokenizer.nextToken();
            if (!directory.equalsIgnoreCase("..") && !directory.equalsIgnoreCase("/")) {
                resultPath = resultPath + "/" + directory;
            }
        }

        return resultPath;
    }


    /**
     * Suffix for indexed log file names, shared by all dumpLogcat calls; the static synchronized
     * methods keep its increments in order.
     */
    private static int logCounter = 0;

    /**
     * Writes to a logs folder under the app's files directory, with an index.
     */
    public static synchronized void dumpLogcat(Context context, String fileName) {
        dumpLogcat(context, context.getFilesDir().getAbsolutePath() + "/logs/", fileName, true);
    }

    public static synchronized void dumpLogcat(Context context, String fileName,
            boolean isUseIndex) {
        dumpLogcat(context, context.getFilesDir().getAbsolutePath() + "/logs/", fileName,
                isUseIndex);
    }

    public static synchronized void dumpLogcat(Context context, String folderPath, String fileName) {
        dumpLogcat(context, folderPath, fileName, true);
    }

    /**
     * Dumps the current logcat buffer into folderPath/fileName plus optional index plus .log, then
     * clears the buffer so the next dump holds only newer lines. With the index on and logCounter
     * at 0, fileName crash gives crash0.log and the next call crash1.log.
     */
    public static synchronized void dumpLogcat(Context context, String folderPath, String fileName,
            boolean isUseIndex) {
        fileName = folderPath + "/" + fileName;
        if (isUseIndex) {
            fileName = fileName + (logCounter++);
        }

        File dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The .log suffix is added after the index; an existing file is overwritten below, not
        // appended to.
        File file = new File(fileName + ".log");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.info(tag, "executeLogCat", "path - " + fileName);

        StringBuilder builder = new StringBuilder();

        try {
            // Call the logcat

            Process process = Runtime.getRuntime().exec(new String[] {
                    "logcat", "-d"
            });

            // logcat -d prints the buffer and exits, so reading to end of stream ends the loop;
            // the whole output is held in memory before writing. If exec fails, the empty builder
            // still yields an empty log file.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()), 4096);

            String line = "";

            String separator = System.getProperty("line.separator");

            // Read the logs
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append(separator);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            try {
                out.write(builder.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    closeQuietly(out);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Runs after the write step, so the clear happens even when the dump or the write
            // failed.
            Runtime.getRuntime().exec(new String[] {
                    "logcat", "-c"
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
