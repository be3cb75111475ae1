/*
 * Keeps the text of an EditText grouped into blocks of four characters separated by single spaces,
 * reformatting the whole text after every edit and moving the cursor to the end.
 */
package com.brinerix.trader.ui.bankcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class CardNumberWatcher implements TextWatcher {

    private EditText editText;

    public CardNumberWatcher(EditText editText) {
        this.editText = editText;
    }


    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int i;
        String newStr = "";
        String foredestring = editable.toString();
        String transString = foredestring.replace(" ","");
        // Spaces are stripped, then full groups are emitted while more than four characters
        // remain. "1234567890" becomes "1234 5678 90", and "12345678" becomes "1234 5678" with no
        // trailing space. For empty text the loop never runs and the tail is empty.
        for (i = 0; i < transString.length() - 4; i += 4) {
            newStr += transString.substring(i, i + 4) + " ";
        }
        newStr += transString.substring(i, transString.length());
        editText.removeTextChangedListener(this);
        // note 此处会改变 afterTextChanged 中 text 的内容，所以需要事先卸载监听
        editText.setText(newStr);
        // The cursor always goes to the end, even when the edit was made in the middle.
        editText.setSelection(editText.getText().length());
        // The watcher is attached again so that the next user edit is formatted too.
        editText.addTextChangedListener(this);
    }
}
