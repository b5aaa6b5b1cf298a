/* Stand-in for the GDT ad network SDK (com.qq.e): the activity its full-screen ads play in; the stand-in never starts it. */
package com.qq.e.ads;

import android.app.Activity;

public class ADActivity extends Activity {
}
