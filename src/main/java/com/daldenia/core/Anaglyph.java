/*
 * Runs the anaglyph conversion of the two aligned images in the background and reports where the
 * result was written. processing() builds the input paths from the aligned file names and a new
 * timestamped output name, which also becomes the current red-blue name in GlobalSettings.
 * AnaglyphTask calls ResultActivity.processAnaglyph off the UI thread, then passes the output path
 * with type ANAGLYPH to the listener on the UI thread.
 */
package com.daldenia.core;

import android.content.Context;
import android.os.AsyncTask;

import com.daldenia.R;
import com.daldenia.ui.ResultActivity;
import com.daldenia.utils.Utils2;

public class Anaglyph {

    private static final String LOG_TAG = "AnaglyphFilter";

    private FilterProcessingListener processingListener;
    private Context context;

    public Anaglyph(Context context, FilterProcessingListener listener) {
        this.context = context;
        this.processingListener = listener;
    }

    public void setProcessingListener(FilterProcessingListener listener){
        this.processingListener = listener;
    }

    public void processing() {
        AnaglyphTask task = new AnaglyphTask();

        String root = Utils2.getExtDirectory(context.getString(R.string.app_name));

        String left = root + GlobalSettings.ALIGN_LEFT;
        String right = root + GlobalSettings.ALIGN_RIGHT;
        String srcPath = root + GlobalSettings.setRedBlueName();

        final String[] params = new String[]{root, left, right, srcPath};
        task.execute(params);
    }

    private class AnaglyphTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(final String... params) {

            ResultActivity.processAnaglyph(params[1], params[2], params[3]);

            return params[3];
        }

        @Override
        protected void onPostExecute(String file) {
            // The listener field is read only when the task finishes, so a setProcessingListener
            // call made before then receives the result.
            processingListener.onProcessed(file, FilterProcessingListener.ANAGLYPH);
            super.onPostExecute(file);
        }

    }
}
