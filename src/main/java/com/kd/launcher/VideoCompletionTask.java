/*
 * Runnable that runs the video window's completion handler with a null player, letting completion
 * be triggered through a posted task.
 */
package com.kd.launcher;

class VideoCompletionTask implements Runnable
{
    KDNativeVideoWindow window;

    VideoCompletionTask(KDNativeVideoWindow window)
    {
        this.window = window;
    }

    @Override
    public void run()
    {
        window.onCompletion(null);
    }
}
