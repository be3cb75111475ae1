/*
 * Holds one indicator's parameters, its plain computed series and its styled output series, and
 * drives their computation over a candle series. update installs a private QuoteData adapter as
 * the shared instance, then appends every series bar by bar from the last computed point to the
 * end. The first bar that computes without an exception becomes startIndex. calculate and
 * restoreValues move values between the inherited params list and the BoundedValue conditions,
 * while reset followed by recalculate rebuilds all series from scratch.
 */
package com.brinerix.trader.chart;

import com.brinerix.trader.chart.ChartStyles.BoundedValue;
import com.brinerix.trader.chart.ChartStyles.QuoteData;
import com.brinerix.trader.chart.ChartStyles.Series;
import com.brinerix.trader.chart.ChartStyles.StyledSeries;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class IndicatorChart extends IndicatorSpec {
    private ChartState state = new ChartState();
    protected final ArrayList<BoundedValue> conditions = new ArrayList<>();
    protected final ArrayList<Series> series = new ArrayList<>();
    protected final ArrayList<StyledSeries> styles = new ArrayList<>();

    public IndicatorChart(String name) {
        super(name);
    }

    /**
     * When params and conditions differ in count, params is rebuilt from each condition's bar-0
     * value and nothing is applied to the conditions. Otherwise each param is clamped to its
     * condition's range, pushed into the condition and written back.
     */
    public final void calculate() {
        int[] values = new int[this.conditions.size()];
        if (this.params.size() != this.conditions.size()) {
            for (int i = 0; i < this.conditions.size(); i++) {
                values[i] = (int) getCondition(i).valueAt(0);
            }
            setParams(values);
            return;
        }
        for (int i = 0; i < this.conditions.size(); i++) {
            BoundedValue condition = getCondition(i);
            int v = this.params.get(i).intValue();
            // A value equal to the default skips clamping. With min 2, max 50 and default 14, 80
            // becomes 50, 0 becomes 2 and 14 passes unchanged.
            if (v != condition.defaultValue) {
                if (v < condition.min) {
                    v = (int) condition.min;
                }
                if (v > condition.max) {
                    v = (int) condition.max;
                }
            }
            values[i] = v;
        }
        if (values.length == this.conditions.size()) {
            for (int i = 0; i < values.length; i++) {
                getCondition(i).setValue(values[i]);
            }
        }
        setParams(values);
    }

    public final void addParam(BoundedValue condition) {
        this.conditions.add(condition);
    }

    public final void addSeries(Series series) {
        this.series.add(series);
    }

    public final void addSeries(StyledSeries style) {
        this.styles.add(style);
    }

    public final int count() {
        return this.conditions.size();
    }

    public final BoundedValue getCondition(int index) {
        return this.conditions.get(index);
    }

    final int styleCount() {
        return this.styles.size();
    }

    final StyledSeries styleAt(int index) {
        return this.styles.get(index);
    }

    /**
     * Clearing startIndex makes the next update treat its first successful bar as the seed again.
     */
    public final void reset() {
        this.state.startIndex = -1;
        Iterator<Series> it = this.series.iterator();
        while (it.hasNext()) {
            Series ser = it.next();
            ser.reset();
        }
        Iterator<StyledSeries> styleIt = this.styles.iterator();
        while (styleIt.hasNext()) {
            StyledSeries style = styleIt.next();
            style.reset();
        }
    }

    public final void update(KLineSeries series) {
        this.state.series = series;
        QuoteData.instance = this.state;
        // Resumes at the last stored point of the first styled series, recomputing that point, or
        // at the series start if that is later. At least one styled series is required.
        int cur = Math.max(this.styles.get(0).points.size() - 1, series.getStartIndex());
        int end = series.candles.size();
        while (cur < end) {
            try {
                Iterator<Series> it = this.series.iterator();
                // Every series is appended for cur before startIndex is set, so on the seed bar
                // every indicator still sees startIndex -1.
                while (it.hasNext()) {
                    Series ser = it.next();
                    ser.append(cur);
                }
                Iterator<StyledSeries> styleIt = this.styles.iterator();
                while (styleIt.hasNext()) {
                    StyledSeries style = styleIt.next();
                    style.append(cur);
                }
                if (this.state.startIndex < 0) {
                    this.state.startIndex = cur;
                }
            } catch (Exception e) {
                // Failures before the first computable bar are skipped.
                if (this.state.startIndex >= 0) {
                    // Once a bar has succeeded, any later exception propagates and ends the
                    // update.
                    throw e;
                }
            }
            cur++;
        }
    }

    /**
     * Reuses the candle series from the last update, so update must have run at least once.
     */
    public final void recalculate() {
        reset();
        update(this.state.series);
    }

    /**
     * Copies each condition's working value into currentValue for a later restoreValues.
     */
    public final void saveValues() {
        for (int i = 0; i < this.conditions.size(); i++) {
            BoundedValue condition = getCondition(i);
            condition.currentValue = condition.value;
        }
    }

    /**
     * Restores through setValue, so clamping and the zero rule apply again. params is rewritten as
     * ints, so fractions are truncated.
     */
    public final void restoreValues() {
        int[] params = new int[this.conditions.size()];
        for (int i = 0; i < this.conditions.size(); i++) {
            BoundedValue condition = getCondition(i);
            condition.setValue(condition.currentValue);
            params[i] = (int) condition.value;
        }
        setParams(params);
    }

    /**
     * Adapter that presents a KLineSeries's candles as QuoteData; IndicatorChart maintains its
     * inherited startIndex.
     */
    private static final class ChartState extends QuoteData {
        KLineSeries series;

        private ChartState() {
        }

        @Override
        public final int getSize() {
            return this.series.getStartIndex();
        }

        @Override
        public final double open(int index) {
            return this.series.candles.get(index).open;
        }

        @Override
        public final double high(int index) {
            return this.series.candles.get(index).high;
        }

        @Override
        public final double low(int index) {
            return this.series.candles.get(index).low;
        }

        @Override
        public final double close(int index) {
            return this.series.candles.get(index).close;
        }

        @Override
        public final double volume(int index) {
            return this.series.candles.get(index).volume;
        }
    }
}
