/*
 * Privacy consent dialog. Agreeing stores "first" = false in SPUtils, closes the dialog and posts
 * TYPE_TO_MAIN on the default EventBus for whoever subscribes. Refusing closes the dialog and
 * finishes the host activity.
 */
package com.landavio.demo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.blankj.utilcode.util.SPUtils;
import com.landavio.R;
import com.landavio.demo.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐私政策弹窗：同意后不再显示并进入主页面，不同意则退出应用
 */
public class PrivacyDialog extends Dialog {

    private final Context context;

    public PrivacyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        findViewById(R.id.btn_agree).setOnClickListener(v -> {
            // The flag is saved before the event is posted, so a subscriber that reads it already
            // sees false.
            SPUtils.getInstance().put("first", false);
            dismiss();
            EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_TO_MAIN));
        });
        findViewById(R.id.btn_refuse).setOnClickListener(v -> {
            dismiss();
            // With a non-Activity context, refusing only dismisses the dialog.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }
}
