/*
 * Wraps a bottom-aligned, screen-wide dialog around a PickerView so the user can choose one
 * string. The constructor builds the dialog and wires its buttons. show loads the items and
 * attaches a listener that writes each settled choice into selectedValue. Confirm passes
 * selectedValue to the OnValuePickedListener and closes the dialog; cancel only closes it.
 */
package com.brinerix.trader.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.ScreenInfo;

import java.util.ArrayList;

final public class PickerDialog {
    private Context context;
    private ArrayList<String> items;
    Dialog dialog;
    OnValuePickedListener listener;
    String selectedValue;
    private PickerView picker;
    private TextView confirmButton;
    private TextView cancelButton;

    public PickerDialog(Context context, OnValuePickedListener listener,
                        ArrayList<String> items) {
        // A null or empty list returns early and leaves dialog and picker null, so a later call to
        // show throws a NullPointerException.
        if (items == null || items.size() == 0)
            return;
        this.context = context;
        this.listener = listener;
        if (this.items == null)
            this.items = new ArrayList<String>();
        this.items.clear();
        this.items = items;
        // Starts at the first item, which show also centers, so confirming without scrolling
        // reports that item.
        this.selectedValue = items.get(0);

        if (dialog == null) {
            dialog = new Dialog(this.context, R.style.time_dialog);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.picker_view_selector);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = window.getAttributes();

            ScreenInfo.getInstance(this.context);
            // Widens the window to ScreenInfo.screenWidth, which is read after getInstance has
            // been called with this context.
            attributes.width = ScreenInfo.screenWidth;
            window.setAttributes(attributes);
        }
        picker = (PickerView) dialog.findViewById(R.id.year_pv);
        cancelButton = (TextView) dialog.findViewById(R.id.tv_cancle);
        confirmButton = (TextView) dialog.findViewById(R.id.tv_select);

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PickerDialog.this.listener != null)
                    PickerDialog.this.listener.onValuePicked(selectedValue);
                dialog.dismiss();

            }
        });
    }

    final public void show() {
        // The picker keeps this same list and rotates it in place, so the caller's list order
        // changes after show.
        picker.setData(items);
        picker.setSelected(0);
        // With only one item, the picker refuses all touches.
        picker.setCanScroll(items.size() > 1);
        picker.setOnSelectListener(new PickerDialogSelectListener(this));

        dialog.show();
    }

    public static interface OnValuePickedListener {
        public void onValuePicked(String value);
    }
}
