/*
 * Shows a spinner dialog in prepare and dismisses it in preform. The dialog is built on the first
 * prepare and reused afterwards; being non-cancelable, it stays up until preform runs.
 */
package com.dramevex.pipe.plugin;

import android.app.ProgressDialog;
import android.content.Context;

import com.dramevex.pipe.request.PipeParam;

/**
 * 显示加载框的插件
 * **/
public class ProgressPlugin extends PipePlugin {


    private ProgressDialog pd;

    public ProgressPlugin(Context context){
        super(context);

    }

    @Override
    public void prepare(PipeParam pipeParam) {
        if (pd==null){
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("正在加载 ...");
            pd.setCancelable(false);
            pd.show();
        }else {
            pd.show();
        }

    }

    @Override
    public void preform(PipeParam pipeParam) {
        // pd is null only if prepare never ran, in which case there is nothing to dismiss.
        if (pd!=null)
            pd.dismiss();
    }
}
