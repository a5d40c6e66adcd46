/*
 * Callback that receives an output path, tagged ANAGLYPH or STEREO.
 */
package com.daldenia.core;

public interface FilterProcessingListener {
    public static final int ANAGLYPH = 1;
    public static final int STEREO = 2;

    void onProcessed(String result, int type);
}
