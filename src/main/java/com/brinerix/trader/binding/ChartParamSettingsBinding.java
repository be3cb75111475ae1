/*
 * Binds a parameter panel for up to two chart indicators to an IndicatorHolder, and sends the
 * panel's taps, long presses and touches to a ParamStepper. setSettings and setListener set dirty
 * bits and request a rebind. executeBindings then copies formatted values and labels into the text
 * views, and hides each section or slot whose indicator or parameter is null. Seventeen listener
 * objects, each tagged with a source id, call back into one of the three _internalCallback
 * methods, which switch on that id. Every handler reads the current listener when the event
 * arrives and does nothing when it is null. resetButton's click calls restoreValues and calculate
 * on every indicator, stores each label as a preference and notifies the settings view's callback.
 */
package com.brinerix.trader.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.databinding.generated.callback.OnLongClickListener;
import android.databinding.generated.callback.OnTouchListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.o.android.codec.AppUtils;
import com.brinerix.trader.BR;
import com.brinerix.trader.chart.ChartManager;
import com.brinerix.trader.chart.ChartStyles;
import com.brinerix.trader.chart.IndicatorChart;
import com.brinerix.trader.chart.ui.view.ChartParamSettingsView;

/**
 * Implements the three generated listener interfaces, so each OnClickListener, OnLongClickListener
 * and OnTouchListener built in the constructor calls back into this binding with its source id.
 * The id alone decides which handler body runs.
 */
public final class ChartParamSettingsBinding extends ViewDataBinding implements OnClickListener.Listener,
        OnLongClickListener.Listener, OnTouchListener.Listener {
    /**
     * Both are null, so mapBindings has no included layouts to resolve and no views it must look
     * up by id. All eighteen views are found through their binding tags instead.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * bindings[0] is the layout root; it never receives a text, a visibility or a listener.
     */
    private final android.widget.LinearLayout topLayout;
    private final android.widget.LinearLayout rowLayout;
    private final android.widget.TextView rowTextOne;
    private final android.widget.TextView rowTextTwo;
    private final android.widget.TextView rowTextThree;
    private final android.widget.TextView rowTextFour;
    private final android.widget.TextView rowTextFive;
    private final android.widget.TextView valueTextOne;
    private final android.widget.TextView valueTextTwo;
    private final android.widget.TextView valueTextThree;
    private final android.widget.TextView valueTextFour;
    private final android.widget.TextView valueTextFive;
    private final android.widget.TextView valueTextSix;
    private final android.widget.LinearLayout extraLayout;
    private final android.widget.TextView titleText;
    /**
     * Public, unlike the other views. executeBindings attaches this binding's listeners to these
     * buttons whenever bit 0x4 is set, so a listener that a caller sets directly is overwritten by
     * the next full rebind.
     */
    public final android.widget.TextView clearButton;
    public final android.widget.TextView resetButton;
    public final android.widget.TextView saveButton;
    /**
     * Each object is created once in the constructor and wraps this binding together with a source
     * id. Attaching the same objects again in a later full rebind leaves the routing unchanged.
     */
    private final android.view.View.OnClickListener rowTextOneClickListener;
    private final android.view.View.OnClickListener rowTextTwoClickListener;
    private final android.view.View.OnClickListener rowTextThreeClickListener;
    private final android.view.View.OnClickListener rowTextFourClickListener;
    private final android.view.View.OnClickListener rowTextFiveClickListener;
    private final android.view.View.OnClickListener valueTextTwoClickListener;
    private final android.view.View.OnClickListener valueTextThreeClickListener;
    private final android.view.View.OnClickListener valueTextFourClickListener;
    private final android.view.View.OnClickListener valueTextFiveClickListener;
    private final android.view.View.OnClickListener valueTextSixClickListener;
    private final android.view.View.OnLongClickListener clearLongClickListener;
    private final android.view.View.OnClickListener clearClickListener;
    private final android.view.View.OnTouchListener clearTouchListener;
    private final android.view.View.OnLongClickListener saveLongClickListener;
    private final android.view.View.OnClickListener saveClickListener;
    private final android.view.View.OnTouchListener saveTouchListener;
    private final android.view.View.OnClickListener resetClickListener;
    /**
     * Every handler reads this field at the moment its event arrives, so the current value decides
     * what a tap does.
     */
    private ChartParamSettingsView.ParamStepper listener;
    /**
     * Public and read by executeBindings, but assigning it directly sets no dirty bit. Only
     * setSettings or invalidateAll makes the next pass refresh the views from it.
     */
    public ChartParamSettingsView.IndicatorHolder settings;
    /**
     * Bit 0x1 marks settings as changed, 0x2 marks the listener as changed, and 0x4 asks for a
     * full rebind that also attaches listeners. The constructor replaces the initial -1 with 0x4.
     * Every read and write of this field below happens inside synchronized (this).
     */
    private long dirtyFlags = -1;

    private ChartParamSettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the 18 views of the inflated layout into an array indexed 0 to 17. The index
        // order comes from the layout, not from the field order: for example, 15 is clearButton
        // and 17 is resetButton. Each cast must match the layout's view type, or construction
        // fails with a ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.clearButton = ((android.widget.TextView) bindings[15]);
        // Clears the tag once the view is mapped, which leaves the view's tag free; the same is
        // done for every mapped view below.
        this.clearButton.setTag(null);
        this.topLayout = ((android.widget.LinearLayout) bindings[0]);
        this.topLayout.setTag(null);
        this.rowLayout = ((android.widget.LinearLayout) bindings[1]);
        this.rowLayout.setTag(null);
        this.rowTextOne = ((android.widget.TextView) bindings[10]);
        this.rowTextOne.setTag(null);
        this.rowTextTwo = ((android.widget.TextView) bindings[11]);
        this.rowTextTwo.setTag(null);
        this.rowTextThree = ((android.widget.TextView) bindings[12]);
        this.rowTextThree.setTag(null);
        this.rowTextFour = ((android.widget.TextView) bindings[13]);
        this.rowTextFour.setTag(null);
        this.rowTextFive = ((android.widget.TextView) bindings[14]);
        this.rowTextFive.setTag(null);
        this.valueTextOne = ((android.widget.TextView) bindings[2]);
        this.valueTextOne.setTag(null);
        this.valueTextTwo = ((android.widget.TextView) bindings[3]);
        this.valueTextTwo.setTag(null);
        this.valueTextThree = ((android.widget.TextView) bindings[4]);
        this.valueTextThree.setTag(null);
        this.valueTextFour = ((android.widget.TextView) bindings[5]);
        this.valueTextFour.setTag(null);
        this.valueTextFive = ((android.widget.TextView) bindings[6]);
        this.valueTextFive.setTag(null);
        this.valueTextSix = ((android.widget.TextView) bindings[7]);
        this.valueTextSix.setTag(null);
        this.extraLayout = ((android.widget.LinearLayout) bindings[8]);
        this.extraLayout.setTag(null);
        this.titleText = ((android.widget.TextView) bindings[9]);
        this.titleText.setTag(null);
        this.resetButton = ((android.widget.TextView) bindings[17]);
        this.resetButton.setTag(null);
        this.saveButton = ((android.widget.TextView) bindings[16]);
        this.saveButton.setTag(null);
        // Marks the root view as belonging to this binding, so the binding can later be found from
        // that view.
        setRootTag(root);
        // Each id tells the callbacks which view fired. Ids 1 to 5 are valueTextTwo to
        // valueTextSix and 6 to 10 are rowTextOne to rowTextFive. Ids 11, 12 and 13 are
        // clearButton's click, long click and touch, 14, 15 and 16 are saveButton's, and 17 is
        // resetButton's click.
        this.rowTextOneClickListener = new OnClickListener(this, 6);
        this.rowTextTwoClickListener = new OnClickListener(this, 7);
        this.rowTextThreeClickListener = new OnClickListener(this, 8);
        this.rowTextFourClickListener = new OnClickListener(this, 9);
        this.rowTextFiveClickListener = new OnClickListener(this, 10);
        this.valueTextTwoClickListener = new OnClickListener(this, 1);
        this.valueTextThreeClickListener = new OnClickListener(this, 2);
        this.valueTextFourClickListener = new OnClickListener(this, 3);
        this.valueTextFiveClickListener = new OnClickListener(this, 4);
        this.valueTextSixClickListener = new OnClickListener(this, 5);
        this.saveLongClickListener = new OnLongClickListener(this, 15);
        this.saveClickListener = new OnClickListener(this, 14);
        this.clearLongClickListener = new OnLongClickListener(this, 12);
        this.clearClickListener = new OnClickListener(this, 11);
        this.clearTouchListener = new OnTouchListener(this, 13);
        this.resetClickListener = new OnClickListener(this, 17);
        this.saveTouchListener = new OnTouchListener(this, 16);
        // Bit 0x4 alone is enough for a complete first pass. It is part of the 0x5 mask, so texts
        // and visibilities are filled even from a null settings, and it also attaches every
        // listener.
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Overwrites the flags with 0x4 instead of OR-ing them in, which drops 0x1 and 0x2. Nothing is
     * lost, because 0x4 alone triggers both the value branch and the listener branch.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Lets generic code set a layout variable by its BR id. A value of the wrong type throws
     * ClassCastException at the cast, and false is returned for any id this layout does not
     * declare.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BR.settings:
                setSettings((ChartParamSettingsView.IndicatorHolder) variable);
                return true;
            case BR.listener:
                setListener((ChartParamSettingsView.ParamStepper) variable);
                return true;
        }
        return false;
    }

    /**
     * Nothing is observed here, so edits made inside the IndicatorHolder after binding do not
     * reach the views by themselves. Calling setSettings again, even with the same object, or
     * invalidateAll refreshes them.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields.
        return false;
    }

    /**
     * True from construction until the first pass clears the flags, and true again after any
     * setter call, whether or not that setter's bit leads to any view update.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Stores the holder, then sets bit 0x1, which lies inside the 0x5 mask, so the next pass
     * rereads every label and value. A null holder is accepted: it empties every text and hides
     * both indicator sections.
     */
    public final void setSettings(ChartParamSettingsView.IndicatorHolder settings) {
        this.settings = settings;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Property listeners are notified first. requestRebind only schedules executeBindings
        // rather than running it, so several setter calls in a row are served by one pass.
        notifyPropertyChanged(BR.settings);
        super.requestRebind();
    }

    /**
     * Sets bit 0x2, which executeBindings() never tests. Every handler reads this field when its
     * event arrives, so swapping the listener needs no binding pass, and a null listener makes
     * every handler a no-op.
     */
    public final void setListener(ChartParamSettingsView.ParamStepper listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    /**
     * Runs one binding pass. It takes and clears the dirty bits, and when 0x1 or 0x4 is set it
     * reads twenty values from settings: eight formatted values, two labels, two indicators and
     * eight params. It turns the null checks into visibilities and writes them to the views, then
     * attaches the listeners when 0x4 is set.
     */
    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String settingsValueFormatValue0No0 = null;
        java.lang.String settingsValueFormatValue0No1 = null;
        java.lang.String settingsValueFormatValue0No2 = null;
        java.lang.String settingsValueFormatValue0No3 = null;
        java.lang.String settingsValueFormatValue1No0 = null;
        java.lang.String settingsValueFormatValue1No1 = null;
        java.lang.String settingsValueFormatValue1No2 = null;
        java.lang.String settingsValueFormatValue1No3 = null;
        java.lang.String settingsValueGetLabel0 = null;
        java.lang.String settingsValueGetLabel1 = null;
        int settingsValueIndicator0Visibility = 0;
        int settingsValueIndicator1Visibility = 0;
        int settingsValueParams00Visibility = 0;
        int settingsValueParams01Visibility = 0;
        int settingsValueParams02Visibility = 0;
        int settingsValueParams03Visibility = 0;
        int settingsValueParams10Visibility = 0;
        int settingsValueParams11Visibility = 0;
        int settingsValueParams12Visibility = 0;
        int settingsValueParams13Visibility = 0;

        // Copying and then zeroing under the lock means a setter that runs during this pass sets a
        // fresh bit and gets a pass of its own, instead of having its bit cleared by this one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The field is read once into a local, so every getter below works on the same holder even
        // if setSettings swaps it during the pass.
        ChartParamSettingsView.IndicatorHolder settings = this.settings;
        // 0x5 is 0x1 | 0x4, so values are recomputed after setSettings or on a full rebind, but
        // not after a listener change alone.
        if ((dirtyFlags & 0x5L) != 0) {
            IndicatorChart settingsValueIndicator0 = null;
            IndicatorChart settingsValueIndicator1 = null;
            ChartStyles.BoundedValue settingsValueParams00 = null;
            ChartStyles.BoundedValue settingsValueParams01 = null;
            ChartStyles.BoundedValue settingsValueParams02 = null;
            ChartStyles.BoundedValue settingsValueParams03 = null;
            ChartStyles.BoundedValue settingsValueParams10 = null;
            ChartStyles.BoundedValue settingsValueParams11 = null;
            ChartStyles.BoundedValue settingsValueParams12 = null;
            ChartStyles.BoundedValue settingsValueParams13 = null;

            // With a null holder every string stays null and every indicator and param stays null.
            // Below, both rowLayout and extraLayout then become GONE and all eight value slots
            // INVISIBLE.
            if (settings != null) {
                // read settings.formatValue(0, 2)
                settingsValueFormatValue0No2 = settings.formatValue(0, 2);
                // read settings.formatValue(0, 3)
                settingsValueFormatValue0No3 = settings.formatValue(0, 3);
                // read settings.getIndicator(0)
                settingsValueIndicator0 = settings.getIndicator(0);
                // read settings.getParam(1, 3)
                settingsValueParams13 = settings.getParam(1, 3);
                // read settings.getIndicator(1)
                settingsValueIndicator1 = settings.getIndicator(1);
                // read settings.getParam(1, 2)
                settingsValueParams12 = settings.getParam(1, 2);
                // read settings.formatValue(0, 0)
                settingsValueFormatValue0No0 = settings.formatValue(0, 0);
                // read settings.formatValue(0, 1)
                settingsValueFormatValue0No1 = settings.formatValue(0, 1);
                // read settings.getParam(0, 0)
                settingsValueParams00 = settings.getParam(0, 0);
                // read settings.getParam(0, 3)
                settingsValueParams03 = settings.getParam(0, 3);
                // read settings.getParam(0, 1)
                settingsValueParams01 = settings.getParam(0, 1);
                // read settings.getParam(0, 2)
                settingsValueParams02 = settings.getParam(0, 2);
                // read settings.getParam(1, 1)
                settingsValueParams11 = settings.getParam(1, 1);
                // read settings.getParam(1, 0)
                settingsValueParams10 = settings.getParam(1, 0);
                // read settings.formatValue(1, 0)
                settingsValueFormatValue1No0 = settings.formatValue(1, 0);
                // read settings.formatValue(1, 1)
                settingsValueFormatValue1No1 = settings.formatValue(1, 1);
                // read settings.formatValue(1, 2)
                settingsValueFormatValue1No2 = settings.formatValue(1, 2);
                // read settings.formatValue(1, 3)
                settingsValueFormatValue1No3 = settings.formatValue(1, 3);
                // read settings.getLabel(0)
                settingsValueGetLabel0 = settings.getLabel(0);
                // read settings.getLabel(1)
                settingsValueGetLabel1 = settings.getLabel(1);
            }

            // read (settings.getIndicator(0)) == (null)
            boolean settingsValueIndicator0JavaLangObjectNull = (settingsValueIndicator0) == (null);
            // read (settings.getParam(1, 3)) == (null)
            boolean settingsValueParams13JavaLangObjectNull = (settingsValueParams13) == (null);
            // read (settings.getIndicator(1)) == (null)
            boolean settingsValueIndicator1JavaLangObjectNull = (settingsValueIndicator1) == (null);
            // read (settings.getParam(1, 2)) == (null)
            boolean settingsValueParams12JavaLangObjectNull = (settingsValueParams12) == (null);
            // read (settings.getParam(0, 0)) == (null)
            boolean settingsValueParams00JavaLangObjectNull = (settingsValueParams00) == (null);
            // read (settings.getParam(0, 3)) == (null)
            boolean settingsValueParams03JavaLangObjectNull = (settingsValueParams03) == (null);
            // read (settings.getParam(0, 1)) == (null)
            boolean settingsValueParams01JavaLangObjectNull = (settingsValueParams01) == (null);
            // read (settings.getParam(0, 2)) == (null)
            boolean settingsValueParams02JavaLangObjectNull = (settingsValueParams02) == (null);
            // read (settings.getParam(1, 1)) == (null)
            boolean settingsValueParams11JavaLangObjectNull = (settingsValueParams11) == (null);
            // read (settings.getParam(1, 0)) == (null)
            boolean settingsValueParams10JavaLangObjectNull = (settingsValueParams10) == (null);

            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueIndicator0JavaLangObjectNull) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams13JavaLangObjectNull) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueIndicator1JavaLangObjectNull) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams12JavaLangObjectNull) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams00JavaLangObjectNull) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams03JavaLangObjectNull) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams01JavaLangObjectNull) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams02JavaLangObjectNull) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams11JavaLangObjectNull) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (settingsValueParams10JavaLangObjectNull) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }


            // read (settings.getParam(1, 3)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams13Visibility = ((settingsValueParams13JavaLangObjectNull) ? (4) : (0));
            // read (settings.getIndicator(1)) == (null) ? View.GONE : View.VISIBLE
            settingsValueIndicator1Visibility = ((settingsValueIndicator1JavaLangObjectNull) ? (8) : (0));
            // read (settings.getParam(1, 2)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams12Visibility = ((settingsValueParams12JavaLangObjectNull) ? (4) : (0));
            // read (settings.getParam(0, 0)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams00Visibility = ((settingsValueParams00JavaLangObjectNull) ? (4) : (0));
            // read (settings.getParam(0, 3)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams03Visibility = ((settingsValueParams03JavaLangObjectNull) ? (4) : (0));
            // read (settings.getParam(0, 2)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams02Visibility = ((settingsValueParams02JavaLangObjectNull) ? (4) : (0));
            // read (settings.getParam(1, 1)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams11Visibility = ((settingsValueParams11JavaLangObjectNull) ? (4) : (0));
            // read (settings.getParam(1, 0)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams10Visibility = ((settingsValueParams10JavaLangObjectNull) ? (4) : (0));
            // read (settings.getIndicator(0)) == (null) ? View.GONE : View.VISIBLE
            settingsValueIndicator0Visibility = ((settingsValueIndicator0JavaLangObjectNull) ? (8) : (0));
            // read (settings.getParam(0, 1)) == (null) ? View.INVISIBLE : View.VISIBLE
            settingsValueParams01Visibility = ((settingsValueParams01JavaLangObjectNull) ? (4) : (0));
        }
        // Listeners are attached only on a full rebind, from the constructor or invalidateAll.
        // setListener never needs this, because the attached objects call back into this binding,
        // which then reads the new listener field.
        if ((dirtyFlags & 0x4L) != 0) {

            this.clearButton.setOnClickListener(this.clearClickListener);
            this.clearButton.setOnLongClickListener(this.clearLongClickListener);
            this.clearButton.setOnTouchListener(this.clearTouchListener);
            this.rowTextOne.setOnClickListener(this.rowTextOneClickListener);
            this.rowTextTwo.setOnClickListener(this.rowTextTwoClickListener);
            this.rowTextThree.setOnClickListener(this.rowTextThreeClickListener);
            this.rowTextFour.setOnClickListener(this.rowTextFourClickListener);
            this.rowTextFive.setOnClickListener(this.rowTextFiveClickListener);
            this.valueTextTwo.setOnClickListener(this.valueTextTwoClickListener);
            this.valueTextThree.setOnClickListener(this.valueTextThreeClickListener);
            this.valueTextFour.setOnClickListener(this.valueTextFourClickListener);
            this.valueTextFive.setOnClickListener(this.valueTextFiveClickListener);
            this.valueTextSix.setOnClickListener(this.valueTextSixClickListener);
            this.resetButton.setOnClickListener(this.resetClickListener);
            this.saveButton.setOnClickListener(this.saveClickListener);
            this.saveButton.setOnLongClickListener(this.saveLongClickListener);
            this.saveButton.setOnTouchListener(this.saveTouchListener);
        }
        // A null param makes its slot INVISIBLE, which keeps the slot's space, while a null
        // indicator makes its whole section GONE. For example, with indicator 0 present and
        // getParam(0, 2) null, rowLayout stays visible and only valueTextFour is invisible, though
        // its text is still set to formatValue(0, 2).
        if ((dirtyFlags & 0x5L) != 0) {

            this.rowLayout.setVisibility(settingsValueIndicator0Visibility);
            // rowTextOne to rowTextFour show formatValue(1, 0) to (1, 3), and each is made
            // invisible when its getParam(1, n) is null. rowTextFive gets no text or visibility
            // here; its only role is the click that resets group 1.
            TextViewBindingAdapter.setText(this.rowTextOne, settingsValueFormatValue1No0);
            this.rowTextOne.setVisibility(settingsValueParams10Visibility);
            TextViewBindingAdapter.setText(this.rowTextTwo, settingsValueFormatValue1No1);
            this.rowTextTwo.setVisibility(settingsValueParams11Visibility);
            TextViewBindingAdapter.setText(this.rowTextThree, settingsValueFormatValue1No2);
            this.rowTextThree.setVisibility(settingsValueParams12Visibility);
            TextViewBindingAdapter.setText(this.rowTextFour, settingsValueFormatValue1No3);
            this.rowTextFour.setVisibility(settingsValueParams13Visibility);
            // valueTextOne shows getLabel(0) and is never hidden here; titleText likewise shows
            // getLabel(1).
            TextViewBindingAdapter.setText(this.valueTextOne, settingsValueGetLabel0);
            // Group 0 mirrors group 1: valueTextTwo to valueTextFive show formatValue(0, 0) to (0,
            // 3). valueTextSix, which gets no text, carries the group 0 reset.
            TextViewBindingAdapter.setText(this.valueTextTwo, settingsValueFormatValue0No0);
            this.valueTextTwo.setVisibility(settingsValueParams00Visibility);
            TextViewBindingAdapter.setText(this.valueTextThree, settingsValueFormatValue0No1);
            this.valueTextThree.setVisibility(settingsValueParams01Visibility);
            TextViewBindingAdapter.setText(this.valueTextFour, settingsValueFormatValue0No2);
            this.valueTextFour.setVisibility(settingsValueParams02Visibility);
            TextViewBindingAdapter.setText(this.valueTextFive, settingsValueFormatValue0No3);
            this.valueTextFive.setVisibility(settingsValueParams03Visibility);
            // extraLayout depends on indicator 1 only, whatever indicator 0 is.
            this.extraLayout.setVisibility(settingsValueIndicator1Visibility);
            TextViewBindingAdapter.setText(this.titleText, settingsValueGetLabel1);
        }
    }

    /**
     * Dispatches every click by source id. Each case first copies the listener field into a local
     * and does nothing when it is null. Ids 1 to 4 and 6 to 9 call select with the tapped view,
     * group and slot; 5 and 10 call resetDefaults; 11 and 14 step the value once; and 17 applies
     * all edits.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        switch (sourceId) {
            // clearButton's click calls increment once; holding the button repeats through the
            // handler instead, see case 12.
            case 11: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {


                    listener.increment();
                }
                break;
            }
            // saveButton's click calls decrement, the single-step counterpart of its long-press
            // repeat in case 15.
            case 14: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {


                    listener.decrement();
                }
                break;
            }
            // rowTextOne maps to group 1, slot 0. Cases 7 to 9 differ only in the slot (1 to 3),
            // and cases 1 to 4 repeat the same pattern with group 0.
            case 6: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 1;

                    // Parsing the literal yields plain 0; each case has a fixed slot.
                    index = Integer.parseInt("0");



                    listener.select(view, group, index);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 1;

                    index = Integer.parseInt("1");



                    listener.select(view, group, index);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 1;

                    index = Integer.parseInt("2");



                    listener.select(view, group, index);
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int group = 0;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 1;

                    index = Integer.parseInt("3");



                    listener.select(view, group, index);
                }
                break;
            }
            // rowTextFive resets group 1 through resetDefaults(1) instead of selecting a slot;
            // case 5 does the same for group 0.
            case 10: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 1;



                    listener.resetDefaults(group);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 0;

                    index = Integer.parseInt("0");



                    listener.select(view, group, index);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int group = 0;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 0;

                    index = Integer.parseInt("1");



                    listener.select(view, group, index);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 0;

                    index = Integer.parseInt("2");



                    listener.select(view, group, index);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                int group = 0;
                int index = 0;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 0;

                    index = Integer.parseInt("3");



                    listener.select(view, group, index);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                int group = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    group = 0;



                    listener.resetDefaults(group);
                }
                break;
            }
            // resetButton's click. Edits are applied, stored and announced only when a listener is
            // set, because the settings view is reached through that listener.
            case 17: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // controller, controller.settings and indicators are dereferenced without
                    // checks, so each must be non-null when resetButton is tapped, or a
                    // NullPointerException is thrown.
                    ChartParamSettingsView settingsView = listener.getSettingsView();
                    // apply every indicator's edited values and store its params
                    IndicatorChart[] indicators = settingsView.controller.settings.indicators;
                    // The length is read once. An empty array skips the loop and goes straight to
                    // the default indicator.
                    int length = indicators.length;
                    // Null slots in the indicator array are skipped. Each remaining indicator takes
                    // its edited values and is recalculated, then its label is written through AppUtils
                    // under "IndicatorParam_" + dataSourceName and the indicator's name. For example,
                    // dataSourceName "k" and name "MA" store MA's label under "IndicatorParam_k" and
                    // "MA".
                    for (int position = 0; position < length; position++) {
                        IndicatorChart indicator = indicators[position];
                        if (indicator != null) {
                            // restoreValues runs before calculate and getLabel, so both see the
                            // state that restoreValues leaves behind.
                            indicator.restoreValues();
                            indicator.calculate();
                            String chartKey = settingsView.dataSourceName;
                            String name = indicator.name;
                            String params = indicator.getLabel();
                            AppUtils.putStringPref(ChartManager.getInstance().context, "IndicatorParam_" + chartKey, name, params);
                        }
                    }
                    // The default indicator takes its edited values and is recalculated too, but no
                    // label is stored for it here.
                    IndicatorChart mainIndicator = settingsView.controller.settings.defaultIndicator;
                    if (mainIndicator != null) {
                        mainIndicator.restoreValues();
                        mainIndicator.calculate();
                    }
                    // clear runs once, after every indicator has been applied. callback is
                    // told only when one is set.
                    settingsView.clear();
                    if (settingsView.callback != null) {
                        settingsView.callback.onSettingsChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Dispatches long presses by source id. Returning true consumes the long press, so the
     * ordinary click (case 11 or 14) does not also fire when the finger lifts. With no listener,
     * false is returned and the click follows.
     */
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            // Holding saveButton sends message -1 to repeatHandler. Case 16 removes any -1
            // message still queued once the finger lifts.
            case 15: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {


                    listener.repeatHandler.sendEmptyMessage(-1);
                    return true;
                }
                break;
            }
            // Holding clearButton sends message 1 to repeatHandler. Case 13 removes any message
            // 1 still queued once the finger lifts.
            case 12: {
                // localize variables for thread safety
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener != null
                boolean listenerJavaLangObjectNull = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {


                    listener.repeatHandler.sendEmptyMessage(1);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Dispatches touches for the two stepping buttons. Both cases return false, so the touch is
     * never consumed and the view's own click and long-click detection still runs.
     */
    @Override
    public final boolean _internalCallbackOnTouch(int sourceId, View callbackArg_0, MotionEvent event) {
        switch (sourceId) {
            case 13: {
                // localize variables for thread safety
                // listener.repeatHandler
                android.os.Handler listenerIncrementHandler = null;
                // event.getActionMasked() == 1
                boolean listenerEventActionMasked1 = false;
                // listener.repeatHandler.hasMessages(1)
                boolean listenerIncrementHandlerHasMessages1 = false;
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // event.getActionMasked()
                int eventActionMasked = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                // listener != null && event.getActionMasked() == 1
                boolean listenerJavaLangObjectNullEventActionMasked1 = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // event.getActionMasked()
                    eventActionMasked = event.getActionMasked();


                    // Action code 1 is MotionEvent.ACTION_UP, and only that code removes the
                    // queued message. An ACTION_CANCEL (code 3) leaves a queued message 1 in
                    // place.
                    listenerEventActionMasked1 = (eventActionMasked) == (1);
                    listenerJavaLangObjectNullEventActionMasked1 = (listenerEventActionMasked1) && (listenerJavaLangObjectNull);
                }
                if (listenerJavaLangObjectNullEventActionMasked1) {

                    // listener.repeatHandler
                    listenerIncrementHandler = listener.repeatHandler;

                    // listener.repeatHandler.hasMessages(1)
                    listenerIncrementHandlerHasMessages1 = listenerIncrementHandler.hasMessages(1);
                }
                // hasMessages is checked before removeMessages, so an up event with nothing
                // queued, such as the end of a plain click, changes nothing.
                if ((listenerJavaLangObjectNullEventActionMasked1) && (listenerIncrementHandlerHasMessages1)) {


                    listener.repeatHandler.removeMessages(1);
                }
                return false;
            }
            case 16: {
                // localize variables for thread safety
                // listener.repeatHandler
                android.os.Handler listenerIncrementHandler = null;
                // event.getActionMasked() == 1
                boolean listenerEventActionMasked1 = false;
                // listener
                ChartParamSettingsView.ParamStepper listener = this.listener;
                // listener.repeatHandler.hasMessages(-1)
                boolean listenerIncrementHandlerHasMessagesNegative1 = false;
                // event.getActionMasked()
                int eventActionMasked = 0;
                // listener != null
                boolean listenerJavaLangObjectNull = false;
                // listener != null && event.getActionMasked() == 1
                boolean listenerJavaLangObjectNullEventActionMasked1 = false;


                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    // event.getActionMasked()
                    eventActionMasked = event.getActionMasked();


                    listenerEventActionMasked1 = (eventActionMasked) == (1);
                    listenerJavaLangObjectNullEventActionMasked1 = (listenerEventActionMasked1) && (listenerJavaLangObjectNull);
                }
                if (listenerJavaLangObjectNullEventActionMasked1) {

                    // listener.repeatHandler
                    listenerIncrementHandler = listener.repeatHandler;

                    // listener.repeatHandler.hasMessages(-1)
                    listenerIncrementHandlerHasMessagesNegative1 = listenerIncrementHandler.hasMessages(-1);
                }
                if ((listenerJavaLangObjectNullEventActionMasked1) && (listenerIncrementHandlerHasMessagesNegative1)) {


                    listener.repeatHandler.removeMessages(-1);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Inflates view_chart_param_settings with the default binding component and attaches it to
     * root, since attachToParent is true. The cast holds only if that layout yields this binding
     * class.
     */
    public static ChartParamSettingsBinding inflate(LayoutInflater inflater, ViewGroup root) {
        return (ChartParamSettingsBinding)DataBindingUtil.inflate(inflater, com.brinerix.trader.R.layout.view_chart_param_settings, root, true, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Binds an already inflated view. The root must carry the tag
     * layout/view_chart_param_settings_0; otherwise a RuntimeException naming the actual tag is
     * thrown and no binding is made.
     */
    public static ChartParamSettingsBinding bind(View view, DataBindingComponent bindingComponent) {
        Object tag = view.getTag();
        if (!"layout/view_chart_param_settings_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ChartParamSettingsBinding(bindingComponent, view);
    }

}
