/*
 * Animates a ProcessButton from 0 to 100 with a Runnable that reposts itself on a main-thread
 * Handler. It adds 10 every 100 ms and calls the listener once the value reaches 100.
 */
package com.branoza.tracking.sts.Utils;

import android.os.Handler;
import android.os.Looper;

import com.dd.processbutton.ProcessButton;

/**
 * Drives a progress button from 0 to 100 in steps, then tells its listener.
 */
public class ProgressGenerator {

    public interface OnCompleteListener {
        void onComplete();
    }

    private static final int STEP = 10;
    private static final long STEP_DELAY = 100;
    private final OnCompleteListener listener;

    public ProgressGenerator(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void start(final ProcessButton button) {
        final Handler handler = new Handler(Looper.getMainLooper());
        button.setProgress(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress = button.getProgress() + STEP;
                button.setProgress(progress);
                // Counting from 0, the tenth run sets 100, about 1000 ms after start. That run
                // stops reposting and calls onComplete.
                if (progress < 100) {
                    handler.postDelayed(this, STEP_DELAY);
                } else {
                    listener.onComplete();
                }
            }
        }, STEP_DELAY);
    }
}
