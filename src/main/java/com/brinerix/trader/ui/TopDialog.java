/*
 * Base for settings dialogs with fixed confirm and cancel labels. The constructor installs one
 * button listener that first runs the subclass hook and then notifies the optional DialogListener,
 * and onPrepare builds the views before loading data into them.
 */
package com.brinerix.trader.ui;

import android.content.Context;

import com.o.android.ui.DialogBuilder;

public abstract class TopDialog extends DialogBuilder {

    /**
     * Null unless setDialogListener is called; both callbacks skip it then.
     */
    DialogListener dialogListener;
    
    public TopDialog(Context context) {
        super(context);
        
        setPositiveText(2131231250);
        setNegativeText(2131230855);
        
        // Each button runs the local hook before the external listener, so a listener reading
        // preferences sees what onPositiveButton just saved.
        setListener(new DialogBuilder.DialogListener() {
            
            @Override
            public boolean onPositive(DialogBuilder dialog) {
                onPositiveButton();
                
                if (dialogListener != null)
                    dialogListener.onDialogConfirm(TopDialog.this);
                
                return false;
            }
            
            @Override
            public boolean onNegative() {
                onNegativeButton();
                
                if (dialogListener != null)
                    dialogListener.onDialogCancel(TopDialog.this);
                
                return false;
            }
        });
    }

    /**
     * 设置 dialog 关闭监听器
     */
    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }
    
    @Override
    protected void onPrepare() {
        // initViews must run first because subclasses' loadData writes into the views it looks up.
        initViews();
        loadData();
    }
    
    /**
     * 初始化页面元素
     */
    protected abstract void initViews();
    
    /**
     * 加载页面数据
     */
    protected void loadData() {
    }
    
    /**
     * 点击确定时所执行的计算
     */
    protected void onPositiveButton() {
    }
    
    /**
     * 点击取消时所执行的计算
     */
    protected void onNegativeButton() {
    }

    public interface DialogListener {
        public void onDialogConfirm(TopDialog dialog);
        
        public void onDialogCancel(TopDialog dialog);
    }
}
