/*
 * Stand-in for the Cocos engine's JS bridge (org.cocos2dx.lib): evalString prints the JS it is
 * asked to run and keeps it for whoever asks (evaluated()).
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> EVALUATED = new ArrayList<>();

    /**
     * Only records and prints the script, unlike Cocos, which evaluates it natively.
     */
    public static int evalString(String js) {
        synchronized (EVALUATED) {
            EVALUATED.add(js);
        }
        System.out.println("evalString: " + js);
        return 0;
    }

    public static List<String> evaluated() {
        synchronized (EVALUATED) {
            return new ArrayList<>(EVALUATED);
        }
    }
}
