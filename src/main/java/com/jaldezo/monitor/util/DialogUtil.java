/*
 * Builds one Android Dialog from a custom style and layout when constructed, then reuses that same
 * instance for every showDialog and dismiss call.
 */
package com.jaldezo.monitor.util;

import android.app.Dialog;
import android.content.Context;

import com.jaldezo.sharpeye.R;

public class DialogUtil {

    private Dialog waitDialog;
    private Context context;

    public DialogUtil(Context context){
        this.context = context;
        waitDialog = new Dialog(context, R.style.MyDialogStyle);//创建自定义样式dialog
        waitDialog.setContentView(R.layout.activity_dialog);
        // A transparent window background lets only the layout's own content show around the
        // dialog.
        waitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void showDialog(){
        waitDialog.show();
    }

    public void dismiss(){
        waitDialog.dismiss();
    }
}
