/*
 * Stand-in for the Cocos engine's helper (org.cocos2dx.lib): runOnGLThread runs the task at once.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /**
     * Runs the task at once on the caller, unlike Cocos, which hands it to the GL thread.
     */
    public static void runOnGLThread(Runnable task) {
        task.run();
    }
}
