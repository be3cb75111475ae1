/*
 * Hosts the parameter editor for up to two indicators. IndicatorHolder reads indicators and their
 * bounded parameters, and an out-of-range index yields null or an empty string. ParamStepper
 * tracks the selected value field and steps the selected parameter by 1. It mirrors each new value
 * into the default indicator's parameter at the same index and keeps each step button enabled only
 * while its bound is not reached. Both classes work through the controller binding, so the binding
 * must be set before any stepper call; clear() drops it along with the child views.
 */
package com.brinerix.trader.chart.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinerix.trader.binding.ChartParamSettingsBinding;
import com.brinerix.trader.chart.ChartStyles.BoundedValue;
import com.brinerix.trader.chart.IndicatorChart;
import com.brinerix.trader.chart.IndicatorSpec;

import java.text.NumberFormat;
import java.util.Locale;

public class ChartParamSettingsView extends FrameLayout {
    public static final class IndicatorHolder {
        /**
         * Two slots; getIndicator returns null for any index past the end instead of throwing.
         */
        public IndicatorChart[] indicators = new IndicatorChart[2];
        public IndicatorChart defaultIndicator;

        public final IndicatorChart getIndicator(int i) {
            return i > indicators.length - 1 ? null : indicators[i];
        }

        public final BoundedValue getParam(int indicatorIndex, int i) {
            IndicatorChart indicator = getIndicator(indicatorIndex);
            // Example: with 3 parameters, getParam(0, 3) fails the check 3 > 2 and returns null,
            // as it also does for a null indicator.
            return indicator == null || i > indicator.count() - 1 ?
                    null : indicator.getCondition(i);
        }

        public final String getLabel(int index) {
            IndicatorSpec indicator = getIndicator(index);
            return indicator == null ? "" : indicator.name;
        }

        public final String formatValue(int index, int i) {
            BoundedValue param = getParam(index, i);
            // Locale.US fixes grouping and the decimal point: 60.0 formats as "60" and 1000.0 as
            // "1,000".
            return param == null ? "" : NumberFormat.getNumberInstance(Locale.US).format(param.currentValue);
        }
    }

    public final class ParamStepper {
        TextView valueView;
        BoundedValue primaryParam;
        BoundedValue secondaryParam;

        public final ChartParamSettingsView getSettingsView() { return ChartParamSettingsView.this; }

        /**
         * Message 1 steps up and -1 steps down, and other codes are ignored. Each handled message
         * posts itself again 100 ms later while the bound allows, so holding gives about ten steps
         * a second. Example: at 999 with max 1000, one step reaches 1000, canIncrement is false
         * and the repeat stops.
         */
        public Handler repeatHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: //step-up code
                        increment();
                        if (canIncrement()) {
                            repeatHandler.sendEmptyMessageDelayed(1, 100); //repeat
                        }
                        break;
                    case -1: //step-down code
                        decrement();
                        if (canDecrement()) {
                            repeatHandler.sendEmptyMessageDelayed(-1, 100); //repeat
                        }
                        break;
                }
            }
        };

        final boolean canIncrement() {
            // The comparisons are strict, so a value sitting exactly on a bound disables that
            // direction; a null primary parameter disables both.
            return primaryParam != null && primaryParam.currentValue < primaryParam.max;
        }

        final boolean canDecrement() {
            return primaryParam != null && primaryParam.currentValue > primaryParam.min;
        }

        /**
         * Call this after every value change so both buttons follow the bounds. The binding's
         * clearButton and saveButton are the step-up and step-down buttons.
         */
        private void updateButtons() {
            controller.clearButton.setEnabled(canIncrement());
            controller.saveButton.setEnabled(canDecrement());
        }

        public final void select(View view, int indicatorIndex, int i) {
            // Selecting the view that is already selected does nothing, so its parameters are not
            // read again.
            if (valueView != view) {
                if (valueView != null) {
                    valueView.setSelected(false);
                }
                valueView = (TextView) view;
                primaryParam = controller.settings.getParam(indicatorIndex, i);
                IndicatorChart second = controller.settings.defaultIndicator;
                // When there is no default indicator, this call leaves secondaryParam unchanged.
                if (second != null)
                    secondaryParam = second.getCondition(i);
                view.setSelected(true);
                updateButtons();
            }
        }

        public final void resetDefaults(int indicatorId) {
            IndicatorChart data = controller.settings.getIndicator(indicatorId);
            if (data != null) {
                // Every parameter of that indicator goes back to its default, and then the same
                // holder is passed to setSettings.
                for (int i = 0; i < data.count(); i++) {
                    BoundedValue ref = data.getCondition(i);
                    ref.currentValue = ref.defaultValue;
                }
                controller.setSettings(controller.settings);
                updateButtons();
            }
        }

        public final void increment() {
            if (primaryParam != null) {
                // Steps by exactly 1 with no clamp here; the bound check only stops repeats and
                // disables the buttons afterwards.
                double k = primaryParam.currentValue + 1;
                primaryParam.currentValue = k;
                if (secondaryParam != null) {
                    secondaryParam.currentValue = k;
                }
                // valueView must already be set by select; the text follows the same Locale.US
                // rules as formatValue.
                valueView.setText(NumberFormat.getNumberInstance(Locale.US).format(k));
                updateButtons();
            }
        }

        public final void decrement() {
            if (primaryParam != null) {
                double k = primaryParam.currentValue - 1;
                primaryParam.currentValue = k;
                if (secondaryParam != null) {
                    secondaryParam.currentValue = k;
                }
                valueView.setText(NumberFormat.getNumberInstance(Locale.US).format(k));
                updateButtons();
            }
        }
    }

    public interface ParamChangeCallback {
        void onSettingsChanged();
    }

    public ChartParamSettingsBinding controller;
    public String dataSourceName = "";

    public final void clear() {
        controller = null;
        removeAllViews();
    }

    public ParamChangeCallback callback;


    public ChartParamSettingsView(Context context) {
        super(context);
    }

    public ChartParamSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartParamSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDataSourceName(String name) {
        dataSourceName = name;
    }


    public void setChartParamSettingCallback(ParamChangeCallback payload) {
        callback = payload;
    }

}
