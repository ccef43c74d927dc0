package com.mivorio.dev315366.app339320;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cache file off the main thread and hands the outcome to its callback.
 */
final class DeleteCacheTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCacheCallback callback;

    DeleteCacheTask(DeleteCacheCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        // A file that is already gone counts as deleted, so a repeated delete still reports
        // success. Only the first path is used.
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
