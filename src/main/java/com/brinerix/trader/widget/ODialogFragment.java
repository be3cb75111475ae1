/*
 * Shows the dialog as the base fragment does, but if show throws an IllegalStateException, the
 * exception is printed and swallowed and the dialog does not appear.
 */
package com.brinerix.trader.widget;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ODialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        try
        {
            super.show(manager, tag);
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
    }
}
