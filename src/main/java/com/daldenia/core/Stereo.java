/*
 * Runs the stereo conversion of the two aligned images in the background and reports the output
 * path. processing() builds the aligned input paths and a fresh timestamped output name, which is
 * also stored as the current stereo name in GlobalSettings. StereoTask calls
 * ResultActivity.processStereo off the UI thread, then hands the path to the listener with type
 * STEREO on the UI thread.
 */
package com.daldenia.core;

import android.content.Context;
import android.os.AsyncTask;

import com.daldenia.R;
import com.daldenia.ui.ResultActivity;
import com.daldenia.utils.Utils2;

public class Stereo {

    private static final String LOG_TAG = "StereoFilter";

    private FilterProcessingListener processingListener;
    private Context context;

    public Stereo(Context context, FilterProcessingListener listener) {
        this.context = context;
        this.processingListener = listener;
    }

    public void setProcessingListener(FilterProcessingListener listener){
        this.processingListener = listener;
    }

    public void processing() {
        StereoTask task = new StereoTask();

        String root = Utils2.getExtDirectory(context.getString(R.string.app_name));

        String left = root + GlobalSettings.ALIGN_LEFT;
        String right = root + GlobalSettings.ALIGN_RIGHT;
        String srcPath = root + GlobalSettings.setStereoName();

        final String[] params = new String[]{root, left, right, srcPath};
        task.execute(params);

    }

    private class StereoTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(final String... params) {

            ResultActivity.processStereo(params[1], params[2], params[3]);

            return params[3];
        }

        @Override
        protected void onPostExecute(String file) {
            // The listener is looked up at completion time, so replacing it with
            // setProcessingListener before then redirects the result.
            processingListener.onProcessed(file, FilterProcessingListener.STEREO);
            super.onPostExecute(file);
        }

    }
}
