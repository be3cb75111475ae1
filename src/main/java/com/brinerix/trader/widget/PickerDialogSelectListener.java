package com.brinerix.trader.widget;

/**
 * Links the picker to its dialog. Each settled selection is written straight into the dialog's
 * selectedValue, which the confirm button later reports.
 */
final class PickerDialogSelectListener implements PickerView.OnSelectListener {

    final PickerDialog pickerDialog;

    PickerDialogSelectListener(final PickerDialog pickerDialog) {
        this.pickerDialog = pickerDialog;
    }

    @Override
    public void onSelect(String text) {
        this.pickerDialog.selectedValue = text;

    }
}
