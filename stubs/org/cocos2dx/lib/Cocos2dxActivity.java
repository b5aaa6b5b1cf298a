/*
 * Stand-in for the Cocos engine's activity (org.cocos2dx.lib, not available here): a plain Activity
 * whose "GL thread" is whoever calls runOnGLThread (the task runs at once).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /**
     * Runs the task at once on the caller, unlike Cocos, which queues it for the GL thread.
     */
    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
