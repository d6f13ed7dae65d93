package com.cyvovex.common.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyvovex.common.R;

/**
 * 等待对话框：a progress wheel and a word saying what goes on. The dialogs are returned unshown;
 * callers show() and dismiss() them around their work.
 */
public class DialogUtil {

    private Context mContext;

    public DialogUtil(Context context) {
        this.mContext = context;
    }

    /** 加载数据 */
    public Dialog loading() {
        return create("加载中...");
    }

    /** 上传图片、提交数据 */
    public Dialog upload() {
        return create("正在上传...");
    }

    /** 登录 */
    public Dialog login() {
        return create("正在登录...");
    }

    private Dialog create(String text) {
        Dialog dialog = new Dialog(mContext, R.style.commonLoadingDialog);
        dialog.setContentView(R.layout.dialog_common_loading);
        ((TextView) dialog.findViewById(R.id.tvDialogText)).setText(text);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
