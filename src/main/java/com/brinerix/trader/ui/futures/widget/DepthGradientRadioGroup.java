/*
 * Shows a single-choice row of text buttons, one per gradient string, and reports changes to one
 * listener. setGradients inflates one child per string in array order, so a child index,
 * selectedIndex and a gradients index all refer to the same entry. Clicks and setSelectedGradient
 * both go through selectIndex, which moves the selected flag between children and notifies the
 * listener only when the index actually changes.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.StringUtil;

public class DepthGradientRadioGroup extends LinearLayout
{
    OnGradientChangeListener gradientListener;
    String[] gradients;
    /**
     * -1 means no button is selected; this is the state after construction and after every
     * rebuild.
     */
    int selectedIndex;
    private View.OnClickListener clickListener;
    
    public DepthGradientRadioGroup(final Context p_context) {
        super(p_context);
        gradients = new String[0];
        selectedIndex = -1;
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // indexOfChild maps the clicked button back to its gradient's position, which
                // works only because the children mirror the gradients array one-to-one.
                DepthGradientRadioGroup.this.selectIndex(DepthGradientRadioGroup.this.indexOfChild(view));
            }
        };
    }
    
    public DepthGradientRadioGroup(final Context p_context, final AttributeSet p_attr ) {
        super(p_context, p_attr);
        gradients = new String[0];
        selectedIndex = -1;
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                DepthGradientRadioGroup.this.selectIndex(DepthGradientRadioGroup.this.indexOfChild(view));
            }
        };
    }
    
    public void setOnGradientChangeListener(final OnGradientChangeListener listener)
    {
        gradientListener = listener;
    }
    
    public String[] getGradients() {
        return gradients;
    }
    
    public void setGradients(@NonNull final String[] gradients) {
        boolean same = false;
        // Any differing element breaks out of the labelled block with same still false; equal
        // length and contents set it true. For example, passing {"0.1","1"} again keeps the
        // existing buttons and selection.
        compare: {
            if (gradients.length == this.gradients.length) {
                for (int i = 0; i < gradients.length; ++i) {
                    if (!gradients[i].equals(this.gradients[i])) {
                        break compare;
                    }
                }
                same = true;
            }
        }
        if (!same) {
            this.gradients = gradients;
            // The rebuild clears the selection without calling the listener, so callers usually
            // follow up with setSelectedGradient.
            this.selectedIndex = -1;
            this.removeAllViews();
            for ( int i = 0; i < gradients.length; ++i) {
                final String gradient = gradients[i];
                // n is 1 only when there are exactly two gradients, and then each button gets a
                // left margin of 40 pixels.
                final int n = (gradients.length == 2) ? 1 : 0;
                // Inflating against this parent with attachToRoot false gives the button
                // LinearLayout margin params, which the margin cast relies on.
                final TextView button = (TextView)LayoutInflater.from(this.getContext()).inflate(R.layout.radio_gradient, (ViewGroup)this, false);
                if (n != 0) {
                    ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).setMargins(40, 0, 0, 0);
                }
                button.setText(gradient);
                button.setOnClickListener(this.clickListener);
                this.addView((View)button);
            }
        }
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public String getSelectedGradient() {
        // With no selection (-1), the method returns an empty string.
        if (this.selectedIndex >= 0 && this.selectedIndex <= this.gradients.length) {
            return this.gradients[this.selectedIndex];
        }
        return "";
    }
    
    public void setSelectedGradient(final String gradient) {
        // An empty gradient selects the first button if there is one; a name that matches no entry
        // leaves the selection unchanged.
        if (StringUtil.isEmpty(gradient) && this.gradients.length > 0) {
            this.selectIndex(0);
        }
        else {
            for (int i = 0; i < this.gradients.length; ++i) {
                if (gradient.equals(this.gradients[i])) {
                    this.selectIndex(i);
                    break;
                }
            }
        }
    }
    
    private void selectIndex(final int index) {
        // Reselecting the current index does nothing, so the listener is not called twice for the
        // same gradient.
        if (index != this.selectedIndex) {
            if (this.selectedIndex >= 0) {
                this.getChildAt(this.selectedIndex).setSelected(false);
            }
            this.getChildAt(index).setSelected(true);
            this.selectedIndex = index;
            if (this.gradientListener != null) {
                this.gradientListener.onGradientChanged(this.gradients[index]);
            }
        }
    }
    
    public interface OnGradientChangeListener
    {
        void onGradientChanged(final String gradient);
    }
}
