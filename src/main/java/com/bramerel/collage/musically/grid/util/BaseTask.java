package com.bramerel.collage.musically.grid.util;

import android.os.AsyncTask;

/**
 * The app's background task: an AsyncTask that runs doInBackground off the main thread and hands
 * the result to onPostExecute on it.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
