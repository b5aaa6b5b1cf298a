/* Stand-in for the GDT ad network SDK (com.qq.e): asked to confirm an app download (flags 0x100: an install) before it starts. */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int flags, String appInfo, DownloadConfirmCallBack callBack);
}
