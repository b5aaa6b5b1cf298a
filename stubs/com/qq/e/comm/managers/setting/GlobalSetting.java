/* Stand-in for the GDT ad network SDK (com.qq.e): global settings; the stand-in serves the same placeholder ads whatever the personalisation state. */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    /** 0 personalised ads on, 1 off. */
    public static void setPersonalizedState(int state) { }
}
