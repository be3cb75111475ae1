/*
 * Base for OK/Cancel dialogs built from a layout. On each prepare, subclasses first inflate and
 * look up their views, then fill them. On OK their changes are applied before the optional confirm
 * listener runs.
 */
package com.brinerix.trader.ui;

import android.content.Context;

import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;

public abstract class LayoutDialog extends DialogBuilder {
    public OnConfirmListener confirmListener;

    public LayoutDialog(Context context) {
        super(context);

        setPositiveText(R.string.ok);
        setNegativeText(R.string.cancel);
        setListener(new DialogBuilder.DialogListener() {
            @Override
            public boolean onPositive(DialogBuilder dialog) {
                // Applying first means the confirm listener sees the state after the subclass has
                // committed its changes.
                applyChanges();
                if (confirmListener != null)
                    confirmListener.onConfirm(LayoutDialog.this);
                return false;
            }

            @Override
            public boolean onNegative() {
                return false;
            }
        });
    }

    @Override
    protected final void onPrepare() {
        getInflater();
        populateFields();
    }

    protected abstract void getInflater();

    protected void populateFields() {
    }

    protected void applyChanges() {
    }

    public static interface OnConfirmListener {
        void onConfirm(LayoutDialog dialog);
    }
}
