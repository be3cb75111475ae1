package com.brinerix.trader.ui;

import android.content.Context;

import com.o.android.ui.BaseDialog;
import com.o.android.ui.DialogButtonListener;

/**
 * Base for dialogs with fixed confirm and cancel texts. Subclasses find their views in initViews
 * and fill them in loadData.
 */
public abstract class TopDialog extends BaseDialog {

    /**
     * Optional. When it is null, closing the dialog only runs the subclass hooks.
     */
    DialogListener dialogListener;
    
    public TopDialog(Context context) {
        super(context);
        
        setPositiveText(2131231250);
        setNegativeText(2131230855);
        
        setButtonListener(new DialogButtonListener() {
            
            @Override
            public boolean onPositiveButton(BaseDialog dialog) {
                // The subclass hook runs before the listener, so onDialogConfirm sees values the
                // hook has already saved.
                onPositiveClick();
                
                if (dialogListener != null)
                    dialogListener.onDialogConfirm(TopDialog.this);
                
                return false;
            }
            
            @Override
            public boolean onNegativeButton(BaseDialog dialog) {
                onNegativeClick();
                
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
    protected void loadContent() {
        // Order matters: loadData uses the views that initViews looked up.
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
    protected void onPositiveClick() {
    }
    
    /**
     * 点击取消时所执行的计算
     */
    protected void onNegativeClick() {
    }

    public interface DialogListener {
        public void onDialogConfirm(TopDialog dialog);
        
        public void onDialogCancel(TopDialog dialog);
    }
}
