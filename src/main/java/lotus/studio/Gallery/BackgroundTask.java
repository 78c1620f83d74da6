/*
 * Splits an AsyncTask into two abstract steps for a subclass to fill in: doInBackground forwards
 * its params to resolvePath off the main thread, and onPostExecute hands that result to showImage
 * on the main thread.
 */
package lotus.studio.Gallery;

import android.os.AsyncTask;

/**
 * AsyncTask whose background step is resolvePath and whose result step, on the main thread, is
 * showImage.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract Result resolvePath(Params... params);

    protected abstract void showImage(Result result);

    @Override
    protected Result doInBackground(Params... params) {
        return resolvePath(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        showImage(result);
    }
}
