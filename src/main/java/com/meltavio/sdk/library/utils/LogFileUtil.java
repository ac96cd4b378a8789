/*
 * Appends timestamped lines to one text file on external storage through a process-wide singleton.
 * Each write reopens the file in append mode, writes one line and closes it. An I/O failure is
 * only logged, never thrown to the caller.
 */
package com.meltavio.sdk.library.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the SDK's log lines to handsdk/handsdk_log.txt on the external storage.
 */
public class LogFileUtil {
    private static final LogFileUtil INSTANCE = new LogFileUtil();

    public static LogFileUtil getInstance() {
        return INSTANCE;
    }

    private File getFile() {
        // The path is rebuilt on every write, so a change to the external storage root takes
        // effect on the next line.
        return new File(Environment.getExternalStorageDirectory(), "handsdk/handsdk_log.txt");
    }

    /**
     * Synchronized, so lines from different threads never interleave within one write.
     */
    public synchronized void write2File(String text, int type) {
        File file = getFile();
        // The result of mkdirs is ignored; if the folder can't be made, the FileWriter below
        // throws and the line is dropped.
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file, true)) {
            // Each line holds a second-precision local time, the type in brackets, and the text.
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " [" + type + "] " + text + "\n");
        } catch (IOException e) {
            LogUtil.i("LogFileUtil", "log file not written: " + e.getMessage());
        }
    }
}
