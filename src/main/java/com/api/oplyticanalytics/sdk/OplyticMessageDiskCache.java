/*
 * Keeps each pending event as its own file in a private directory, so the upload queue outlives
 * the process. addMessage writes a payload under its message id, getAllMessages reads every file
 * back oldest first, and deleteMessage removes one once it is sent. All three lock on the
 * instance.
 */
package com.api.oplyticanalytics.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Events waiting for upload, kept on disk so that they survive a restart: one file a message,
 * named by its id, holding its payload.
 */
public class OplyticMessageDiskCache {

    private final File dir;

    public OplyticMessageDiskCache(Context context) {
        dir = new File(context.getFilesDir(), "oplytic_messages");
        // If the directory cannot be made, listFiles later returns null and getAllMessages gives
        // an empty list.
        dir.mkdirs();
    }

    public synchronized void addMessage(OplyticMessage message) {
        // A message whose id already has a file replaces that file's payload.
        try (FileWriter w = new FileWriter(new File(dir, message.getId()))) {
            w.write(message.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<OplyticMessage> getAllMessages() {
        List<OplyticMessage> messages = new ArrayList<OplyticMessage>();
        File[] files = dir.listFiles();
        if (files == null)
            return messages;
        // Oldest modification time first, so events come back in about the order they were
        // written.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            try (BufferedReader r = new BufferedReader(new FileReader(f))) {
                StringBuilder payload = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    payload.append(payload.length() > 0 ? "\n" : "").append(line);
                }
                // The type argument is null because the payload already carries it; a file that
                // fails to read is skipped and the rest are still returned.
                messages.add(new OplyticMessage(f.getName(), null, payload.toString()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    public synchronized void deleteMessage(OplyticMessage message) {
        new File(dir, message.getId()).delete();
    }
}
