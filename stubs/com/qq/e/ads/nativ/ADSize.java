/* Stand-in for the GDT ad network SDK (com.qq.e): an express ad's size (-1 full width, -2 auto height); the placeholder views ignore it. */
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) { }
}
