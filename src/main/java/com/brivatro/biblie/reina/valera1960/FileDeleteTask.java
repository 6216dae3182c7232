/*
 * Runs File.delete in the background on the first path passed to execute and hands the boolean
 * result to an optional listener on the main thread.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the path given to execute() off the main thread and tells the listener
 * whether it was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteResultListener {
        void onResult(boolean success);
    }

    private final DeleteResultListener listener;

    public FileDeleteTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. delete gives false when the file is missing or can't be
        // removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // With a null listener the result is simply dropped.
        if (listener != null) {
            listener.onResult(deleted);
        }
    }
}
