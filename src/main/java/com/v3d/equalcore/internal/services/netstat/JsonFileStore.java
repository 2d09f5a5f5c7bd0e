/*
 * Stores one value as JSON in a single file, by default inside the app's private files directory.
 * save serialises with Gson and overwrites the file, load reads the file back as a requested
 * class, and deleteFile removes it. Both constructors end with the same file and a fresh Gson
 * instance, which all later calls share.
 */
package com.v3d.equalcore.internal.services.netstat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JsonFileStore<T> {

    private @NonNull final File file;
    private @NonNull final Gson gson;

    public JsonFileStore(@NonNull Context context, @NonNull String name) {
        this(new File(context.getFilesDir(), name));
    }

    /**
     * Any failure, whether in serialisation or in writing, reaches the caller as an IOException
     * that wraps the cause.
     */
    public void save(T content) throws IOException {
        try {
            // Map to JSON
            String json = gson.toJson(content);
            writeFile(file, json);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public JsonFileStore(@NonNull File file) {
        this.file = file;
        this.gson = new Gson();
    }

    /**
     * Returns null instead of throwing when reading or parsing fails. It also returns null when
     * the file is absent, because readFile then gives an empty string, which Gson maps to null.
     */
    @Nullable
    public <R> R load(Class<R> type) throws IOException {
        try {
            String json = readFile(file);
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A failed delete, which includes a file that does not exist, returns false and schedules
     * deletion at JVM exit instead.
     */
    public boolean deleteFile() {
        if (!file.delete()) {
            file.deleteOnExit();
            return false;
        }

        return true;
    }

    private void writeFile(File file, String content) throws IOException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
            writer.close();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * A missing file gives an empty string rather than an exception.
     */
    private String readFile(File file) throws IOException {
        StringBuilder sb = new StringBuilder();

        if (file.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                String line = "";

                while((line = br.readLine()) != null){
                    // Each line is re-joined with a trailing newline, which JSON parsing treats as
                    // whitespace.
                    sb.append(line).append('\n');
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {}
                }

                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException ignored) {}
                }
            }
        }

        return sb.toString();
    }
}
