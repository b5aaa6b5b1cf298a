package com.renberix.vivagd;

import android.app.Activity;
import android.app.AlertDialog;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;

/**
 * Asks the user to confirm the app download (or, after setInstallTip, the install) a GDT ad is about
 * to start, and tells GDT the answer: confirm on OK, cancel on Cancel or when the dialog is dismissed.
 */
public class GDTDownloadDialog extends AlertDialog {
    private final String appInfo;
    private final DownloadConfirmCallBack callBack;
    /**
     * Set by the first answer. It keeps a later dismiss from sending a second answer.
     */
    private boolean answered;

    public GDTDownloadDialog(Activity activity, String appInfo, DownloadConfirmCallBack callBack) {
        super(activity);
        this.appInfo = appInfo;
        this.callBack = callBack;
        setTitle("下载确认");
        setMessage("是否下载该应用？\n" + appInfo);
        setButton(BUTTON_POSITIVE, "确定", (d, w) -> answer(true));
        setButton(BUTTON_NEGATIVE, "取消", (d, w) -> answer(false));
        // Also covers back press and outside touch. After OK or Cancel this call is ignored by the
        // guard in answer.
        setOnDismissListener(d -> answer(false));
    }

    /**
     * Only the wording changes. appInfo and the buttons stay the same.
     */
    public void setInstallTip() {
        setTitle("安装确认");
        setMessage("是否安装该应用？\n" + appInfo);
    }

    /** Only the first answer reaches GDT (a button press also dismisses the dialog). */
    private void answer(boolean confirm) {
        // With a null callback the dialog still works, but answers go nowhere.
        if (answered || callBack == null) return;
        answered = true;
        if (confirm) callBack.onConfirm();
        else callBack.onCancel();
    }
}
