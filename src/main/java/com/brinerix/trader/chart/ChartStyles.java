/*
 * Builds chart indicators as trees of Indicator nodes, each answering valueAt(index) for one bar.
 * Leaf sources read open, high, low, close or volume from the shared QuoteData.instance, while
 * constants and BoundedValue parameters feed fixed numbers. Unary, binary, ternary and quad nodes
 * combine their children bar by bar. PeriodicIndicator subclasses keep a per-bar history of inputs
 * and outputs and derive each bar from the previous one, so earlier bars must already be computed;
 * QuoteData.startIndex below zero marks the seeding bar. reset travels down the tree from its
 * root, and Series caches a source's values so they can be read back later.
 */
package com.brinerix.trader.chart;

import java.util.ArrayList;

public final class ChartStyles {

    /**
     * Returns the absolute value of the source at the same bar.
     */
    public static final class Absolute extends UnaryIndicator {
        public Absolute(Indicator source) {
            super(source);
        }

        @Override
        public final double valueAt(int index) {
            return Math.abs(this.source.valueAt(index));
        }
    }

    /**
     * Returns the sum of both children at the same bar; a NaN from either child makes the result
     * NaN.
     */
    public static final class Add extends BinaryIndicator {
        public Add(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) + this.second.valueAt(index);
        }
    }

    /**
     * Tunable parameter that returns one value for every bar. value starts at defaultValue, and
     * currentValue holds the snapshot that IndicatorChart.saveValues takes and restoreValues
     * reapplies.
     */
    public static final class BoundedValue extends Indicator {
        public double currentValue;
        public double defaultValue;
        private String name;
        public double min;
        public double max;
        /**
         * Package-visible so that IndicatorChart can copy it directly when saving parameters.
         */
        double value;

        public BoundedValue(String name, double min, double max, double defaultValue) {
            this.name = name;
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
            this.value = this.defaultValue;
        }

        @Override
        public final double valueAt(int index) {
            return this.value;
        }

        /**
         * Clamps into [min, max], except that exactly zero is stored as zero even when min is
         * above zero. For example, with min 2 and max 50, 1 becomes 2, 80 becomes 50 and 0 stays
         * 0.
         */
        public final void setValue(double value) {
            if (value == 0.0d) {
                this.value = 0.0d;
            } else if (value < this.min) {
                this.value = this.min;
            } else if (value > this.max) {
                this.value = this.max;
            } else {
                this.value = value;
            }
        }
    }

    /**
     * Reads the close of the bar from whatever QuoteData is installed in QuoteData.instance, so
     * IndicatorChart.update must have installed one first.
     */
    public static final class CloseSource extends Indicator {
        @Override
        public final double valueAt(int index) {
            return QuoteData.instance.close(index);
        }
    }

    /**
     * Any nonzero condition, NaN included, selects the second input; only an exact zero selects
     * the third. Only the chosen branch is evaluated.
     */
    public static final class Conditional extends TernaryIndicator {
        public Conditional(Indicator condition, Indicator a, Indicator b) {
            super(condition, a, b);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) != 0.0d ? this.second.valueAt(index) : this.third.valueAt(index);
        }
    }

    /**
     * Ignores the index and returns the value fixed at construction.
     */
    public static final class ConstantValue extends Indicator {
        private double value;

        public ConstantValue(double value) {
            this.value = value;
        }

        @Override
        public final double valueAt(int index) {
            return this.value;
        }
    }

    /**
     * Counts the bars in the trailing window of at most period bars ending at index whose stored
     * input is nonzero.
     */
    public static final class CountNonZero extends PeriodicIndicator {
        public CountNonZero(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            // Before the first computable bar is recorded there is no history to scan, so the
            // count is zero.
            int start = QuoteData.instance.startIndex;
            if (start < 0) {
                return 0.0d;
            }
            if (index < start) {
                return 0.0d;
            }
            int counted = 0;
            // The window is clipped to the bars since start. With period 10, start 5 and index 8,
            // offset runs from 3 down to 0 and checks bars 5 to 8.
            for (int offset = this.period - 1 > index - start ? index - start : this.period - 1; offset >= 0; offset--) {
                if (this.values.get(index - offset).input != 0.0d) {
                    counted++;
                }
            }
            return counted;
        }
    }

    public static final class Divide extends BinaryIndicator {
        public Divide(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        /**
         * A zero numerator returns 0 even when the divisor is also zero. So 0/0 gives 0, 4/0 gives
         * 1000000 and -4/0 gives -1000000.
         */
        @Override
        public final double valueAt(int index) {
            double result1 = this.first.valueAt(index);
            double result2 = this.second.valueAt(index);
            // Division by zero yields a large signed value instead of infinity.
            return result1 == 0.0d ? 0.0d : result2 == 0.0d ? (result1 > 0.0d ? 1.0d : -1.0d) * 1000000.0d : result1 / result2;
        }
    }

    /**
     * Returns 1 or 0 by exact double equality, so a NaN on either side always gives 0.
     */
    public static final class Equal extends BinaryIndicator {
        public Equal(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) == this.second.valueAt(index) ? 1.0d : 0.0d;
        }
    }

    /**
     * Exponential moving average with smoothing 2/(period+1). ModifiedMovingAverage extends it and
     * reuses the smoothing field.
     */
    public static class ExponentialMovingAverage extends PeriodicIndicator {
        protected double smoothing;

        public ExponentialMovingAverage(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final void updatePeriod() {
            super.updatePeriod();
            // Recomputed each time the period is loaded. For example, period 9 gives 2/10 = 0.2;
            // the 2.0d literal keeps the division in floating point.
            this.smoothing = 2.0d / (this.period + 1);
        }

        @Override
        protected double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            int start = QuoteData.instance.startIndex;
            // The seeding bar returns its raw input. Each later bar moves the previous output
            // toward value by the smoothing factor, so previous 10, value 20 and smoothing 0.2
            // give 12.
            return (start >= 0 && index > start) ? (this.smoothing * (value - this.values.get(index - 1).output)) + this.values.get(index - 1).output : value;
        }
    }

    /**
     * Returns 1 when the first input is strictly greater, otherwise 0; any comparison with NaN
     * gives 0.
     */
    public static final class GreaterThan extends BinaryIndicator {
        public GreaterThan(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) > this.second.valueAt(index) ? 1.0d : 0.0d;
        }
    }

    public static final class HighSource extends Indicator {
        @Override
        public final double valueAt(int index) {
            return QuoteData.instance.high(index);
        }
    }

    /**
     * Returns the maximum of the current input and the stored inputs of up to period-1 earlier
     * bars, never reaching before start.
     */
    public static final class HighestValue extends PeriodicIndicator {
        public HighestValue(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            int start = QuoteData.instance.startIndex;
            if (start < 0 || index <= start) {
                return value;
            }
            double result = value;
            // For example, with period 5, start 0 and index 7 the loop scans bars 3 to 6, and the
            // current value makes a five-bar window.
            for (int i = Math.max(start, (index - this.period) + 1); i < index; i++) {
                PeriodState state = this.values.get(i);
                result = result < state.input ? state.input : result;
            }
            return result;
        }
    }

    /**
     * Returns 1 when the first input is strictly less, otherwise 0.
     */
    public static final class LessThan extends BinaryIndicator {
        public LessThan(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) < this.second.valueAt(index) ? 1.0d : 0.0d;
        }
    }

    /**
     * Returns the first source shifted back by a bar count. The count is read from the second
     * source on the first call and cached in offset after that.
     */
    public static final class Lag extends BinaryIndicator {
        private int offset = -1;

        public Lag(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        public final double valueAt(int index) {
            if (this.offset < 0) {
                this.offset = (int) this.second.valueAt(index);
                // A negative count is rejected with IllegalArgumentException.
                if (this.offset < 0) {
                    throw new IllegalArgumentException();
                }
            }
            int shifted = index - this.offset;
            // Throws unless the shifted bar is at least QuoteData.getSize(); ChartState returns
            // the series' start index as that size. IndicatorChart.update swallows such throws
            // until its first bar succeeds.
            if (shifted < QuoteData.instance.getSize()) {
                throw new IllegalArgumentException();
            }
            return this.first.valueAt(shifted);
        }
    }

    /**
     * Returns 1 only when both inputs are nonzero. Because of the short-circuit, the second input
     * is not evaluated when the first is zero.
     */
    public static final class LogicalAnd extends BinaryIndicator {
        public LogicalAnd(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return (this.first.valueAt(index) == 0.0d || this.second.valueAt(index) == 0.0d) ? 0.0d : 1.0d;
        }
    }

    public static final class LowSource extends Indicator {
        @Override
        public final double valueAt(int index) {
            return QuoteData.instance.low(index);
        }
    }

    /**
     * Mirror of HighestValue: returns the minimum of the current input and up to period-1 earlier
     * stored inputs, clipped at start.
     */
    public static final class LowestValue extends PeriodicIndicator {
        public LowestValue(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            int start = QuoteData.instance.startIndex;
            if (start < 0 || index <= start) {
                return value;
            }
            double result = value;
            for (int i = Math.max(start, (index - this.period) + 1); i < index; i++) {
                PeriodState state = this.values.get(i);
                result = result > state.input ? state.input : result;
            }
            return result;
        }
    }

    /**
     * Mean absolute deviation of the last length inputs around their own mean, where length is
     * period clipped to the bars since start.
     */
    public static final class MeanAbsoluteDeviation extends PeriodicIndicator {
        public MeanAbsoluteDeviation(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            int start = QuoteData.instance.startIndex;
            if (start < 0) {
                return Double.NaN;
            }
            // The seeding bar and anything before it yield NaN rather than the raw value.
            if (index <= start) {
                return Double.NaN;
            }
            // For example, with period 20, start 0 and index 3, length is 4. Inputs 1, 2, 3 and 6
            // give mean 3, absolute deviations 2, 1, 0 and 3, and a result of 6/4 = 1.5.
            int length = this.period > (index - start) + 1 ? (index - start) + 1 : this.period;
            double sum = value;
            for (int i = (index - length) + 1; i < index; i++) {
                sum += this.values.get(i).input;
            }
            double mean = sum / length;
            double deviation = Math.abs(value - mean);
            for (int i = (index - length) + 1; i < index; i++) {
                deviation += Math.abs(this.values.get(i).input - mean);
            }
            double mad = deviation / length;
            return mad;
        }
    }

    public static final class Max extends BinaryIndicator {
        public Max(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return Math.max(this.first.valueAt(index), this.second.valueAt(index));
        }
    }

    /**
     * While fewer than period bars exist it acts as a cumulative mean; after that it switches to
     * the inherited exponential step.
     */
    public static final class ModifiedMovingAverage extends ExponentialMovingAverage {
        public ModifiedMovingAverage(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            int start = QuoteData.instance.startIndex;
            if (start >= 0 && index > start) {
                // While the window still fits, the output is the running mean of every bar since
                // start. A previous mean of 10 with new value 14 and count 4 gives 0.75*10 + 3.5 =
                // 11.
                if (this.period >= (index - start) + 1) {
                    int count = (index - start) + 1;
                    return ((1.0d - (1.0d / count)) * this.values.get(index - 1).output) + (value / count);
                }
                // Once the window is full, it applies the same smoothing step as
                // ExponentialMovingAverage.
                return (this.smoothing * (value - this.values.get(index - 1).output)) + this.values.get(index - 1).output;
            }
            return value;
        }
    }

    public static final class Multiply extends BinaryIndicator {
        public Multiply(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) * this.second.valueAt(index);
        }
    }

    /**
     * Series whose display name carries the indicator's loaded period.
     */
    public static final class NamedSeries extends StyledSeries {
        public NamedSeries(String name, PeriodicIndicator indicator) {
            super(name, indicator);
        }

        public NamedSeries(String name, PeriodicIndicator indicator, int width, int color) {
            super(name, indicator, width, color);
        }

        /**
         * Appends the period to the base name, so "SMA" with period 20 gives "SMA20". Before the
         * period is loaded, the suffix is -1.
         */
        @Override
        public final String getName() {
            return super.getName() + String.valueOf(((PeriodicIndicator) this.source).period);
        }
    }

    /**
     * Returns the source value with its sign flipped.
     */
    public static final class Negate extends UnaryIndicator {
        public Negate(Indicator source) {
            super(source);
        }

        @Override
        public final double valueAt(int index) {
            return -this.source.valueAt(index);
        }
    }

    public static final class OpenSource extends Indicator {
        @Override
        public final double valueAt(int index) {
            return QuoteData.instance.open(index);
        }
    }

    /**
     * Parabolic stop-and-reverse computed from the highs and lows of the installed QuoteData. Its
     * four inputs give the look-back window and the start, step and maximum acceleration as
     * percentages. One SarState is kept per bar.
     */
    public static final class ParabolicSar extends QuadIndicator {
        private double accelMax;
        private double accelStart;
        private double accelStep;
        private int period = -1;
        private ArrayList<SarState> states = new ArrayList<>();

        public ParabolicSar(Indicator periods, Indicator accelStart, Indicator accelStep, Indicator accelMax) {
            super(periods, accelStart, accelStep, accelMax);
        }

        @Override
        public final double valueAt(int index) {
            // Parameters are read once from bar 0 and cached until reset. Percentages are divided
            // by 100, so 2 becomes 0.02.
            if (this.period < 0) {
                this.period = (int) this.first.valueAt(0);
                this.accelStart = this.second.valueAt(0) / 100.0d;
                this.accelStep = this.third.valueAt(0) / 100.0d;
                this.accelMax = this.fourth.valueAt(0) / 100.0d;
            }
            // Grows the state list so that index has its own slot.
            while (index >= this.states.size()) {
                this.states.add(new SarState());
            }
            SarState state = this.states.get(index);
            int start = QuoteData.instance.startIndex;
            // On the seeding bar the trend is taken as rising, with SAR at the bar's low and the
            // extreme point at its high.
            if (start < 0) {
                state.rising = true;
                state.sar = QuoteData.instance.low(index);
                state.extreme = QuoteData.instance.high(index);
                state.factor = this.accelStart;
            } else {
                double high = QuoteData.instance.high(index);
                double low = QuoteData.instance.low(index);
                // Reads the previous bar's state, so the bars after the seed must be requested in
                // order.
                SarState last = this.states.get(index - 1);
                // SAR moves toward the extreme by the factor. SAR 100, extreme 110 and factor 0.02
                // give 100.2.
                state.sar = last.sar + (last.factor * (last.extreme - last.sar));
                if (last.rising) {
                    state.rising = true;
                    if (high > last.extreme) {
                        state.extreme = high;
                        // A new extreme raises the factor by accelStep, capped at accelMax. With
                        // max 0.2, a factor of 0.19 plus a step of 0.02 becomes 0.2.
                        state.factor = Math.min(last.factor + this.accelStep, this.accelMax);
                    } else {
                        state.extreme = last.extreme;
                        state.factor = last.factor;
                    }
                    // Trend reversal: SAR restarts at the highest high of the recent window.
                    if (state.sar > low) {
                        state.rising = false;
                        // The window covers up to period bars ending at index, clipped to start.
                        // high already holds the current bar's high, so the loop only needs the
                        // earlier bars.
                        for (int i = Math.max((index - this.period) + 1, start); i < index; i++) {
                            double candidate = QuoteData.instance.high(i);
                            if (high < candidate) {
                                high = candidate;
                            }
                        }
                        state.sar = high;
                        state.extreme = low;
                        // A reversal always restarts the factor at accelStart.
                        state.factor = this.accelStart;
                    }
                } else {
                    state.rising = false;
                    if (low < last.extreme) {
                        state.extreme = low;
                        // In a falling trend a new low raises the factor the same way, with the
                        // same cap.
                        state.factor = Math.min(last.factor + this.accelStep, this.accelMax);
                    } else {
                        state.extreme = last.extreme;
                        state.factor = last.factor;
                    }
                    // Trend reversal: SAR restarts at the lowest low of the recent window.
                    if (state.sar < high) {
                        state.rising = true;
                        // The window is the same as in the rising branch; low starts at the
                        // current bar's low.
                        for (int i = Math.max((index - this.period) + 1, start); i < index; i++) {
                            double candidate = QuoteData.instance.low(i);
                            if (low > candidate) {
                                low = candidate;
                            }
                        }
                        state.sar = low;
                        state.extreme = high;
                        state.factor = this.accelStart;
                    }
                }
            }
            return state.sar;
        }

        /**
         * Clears the children and forces the parameters to be re-read on the next valueAt. The
         * stored states stay, and each recomputed bar overwrites all four of its fields.
         */
        @Override
        public final void reset() {
            super.reset();
            this.period = -1;
        }

        private static final class SarState {
            public double extreme;
            public double factor;
            public boolean rising;
            public double sar;

            private SarState() {
            }
        }
    }

    /**
     * Base for windowed indicators. first is the input series, and second supplies the period,
     * read once from bar 0. values keeps one PeriodState per bar so that compute can look back at
     * earlier inputs and outputs.
     */
    public abstract static class PeriodicIndicator extends BinaryIndicator {
        protected ArrayList<PeriodState> values = new ArrayList<>();
        int period = -1;

        /**
         * Holds the source value (input) and the computed result (output) for one bar.
         */
        protected static final class PeriodState {
            double input;
            double output;
        }

        public PeriodicIndicator(Indicator source, Indicator periods) {
            super(source, periods);
        }

        protected void updatePeriod() {
            this.period = (int) this.second.valueAt(0);
        }

        @Override
        public final double valueAt(int index) {
            if (this.period < 0) {
                updatePeriod();
            }
            while (index >= this.values.size()) {
                this.values.add(new PeriodState());
            }
            // When index is at or beyond the old end of the list, the last slot is the slot for
            // index after growing.
            PeriodState state = this.values.get(this.values.size() - 1);
            // input is stored before compute runs; compute also receives the same value as its
            // argument.
            state.input = this.first.valueAt(index);
            state.output = compute(index, state.input);
            return state.output;
        }

        /**
         * Clears the history and forces the period to reload, so the next pass starts from an
         * empty window.
         */
        @Override
        public final void reset() {
            super.reset();
            this.period = -1;
            this.values.clear();
        }

        protected abstract double compute(int index, double value);
    }

    /**
     * Running sum of inputs over the last period bars; a period of zero keeps a cumulative sum
     * with no limit.
     */
    public static final class RollingSum extends PeriodicIndicator {
        public RollingSum(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            int start = QuoteData.instance.startIndex;
            if (start < 0) {
                return value;
            }
            // For example, with period 3 and start 0: bar 0 gives v0, bar 1 gives v0+v1, bar 2
            // gives v0+v1+v2, and bar 3 adds v3 and subtracts the stored input of bar 0.
            return index <= start ? 0.0d : (this.period == 0 || index - start < this.period) ? this.values.get(index - 1).output + value : (this.values.get(index - 1).output + value) - this.values.get(index - this.period).input;
        }
    }

    /**
     * Caches a source's value per bar. append computes and stores a value, and valueAt only reads
     * the cache, so reading a bar that was never appended throws the list's index exception.
     */
    public static class Series extends UnaryIndicator {
        ArrayList<SeriesValue> points = new ArrayList<>();
        private final String name;

        private static final class SeriesValue {
            public double value;

            private SeriesValue() {
            }
        }

        public String getName() {
            return this.name;
        }

        public Series(String name, Indicator source) {
            super(source);
            this.name = name;
        }

        public final void append(int index) {
            while (index >= this.points.size()) {
                this.points.add(new SeriesValue());
            }
            // Uses the same last-slot pattern as PeriodicIndicator: it grows the list to reach
            // index, then writes the final element.
            this.points.get(this.points.size() - 1).value = this.source.valueAt(index);
        }

        @Override
        public final double valueAt(int index) {
            return this.points.get(index).value;
        }

        @Override
        public final void reset() {
            super.reset();
            this.points.clear();
        }
    }

    /**
     * Simple moving average, updated incrementally from the previous output instead of summing the
     * whole window each bar.
     */
    public static final class SimpleMovingAverage extends PeriodicIndicator {
        public SimpleMovingAverage(Indicator source, Indicator periods) {
            super(source, periods);
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            int start = QuoteData.instance.startIndex;
            if (start < 0 || index <= start) {
                return value;
            }
            // Until period bars exist, the result is the running mean of every bar since start.
            if (this.period >= (index - start) + 1) {
                int count = (index - start) + 1;
                return ((1.0d - (1.0d / count)) * this.values.get(index - 1).output) + (value / count);
            }
            // With a full window, it adds the newest input and drops the one from period bars
            // back, each divided by period. Period 4, previous 10, new 14 and dropped 6 give 12.
            return this.values.get(index - 1).output + ((value - this.values.get(index - this.period).input) / this.period);
        }
    }

    /**
     * Smoothed average that weights the new input by factor and the previous output by length-1.
     * factor is read from a third source whenever the period loads.
     */
    public static final class SmoothedAverage extends PeriodicIndicator {
        private double factor;
        /**
         * This source is outside BinaryIndicator's pair, so reset does not reach it.
         */
        private Indicator factorSource;

        @Override
        protected final void updatePeriod() {
            super.updatePeriod();
            this.factor = this.factorSource.valueAt(0);
        }

        public SmoothedAverage(Indicator source, Indicator periods, Indicator factor) {
            super(source, periods);
            this.factorSource = factor;
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            int start = QuoteData.instance.startIndex;
            if (start < 0 || index <= start) {
                return value;
            }
            int length = this.period > (index - start) + 1 ? (index - start) + 1 : this.period;
            // For example, length 14, previous output 50, factor 1 and value 64 give (13*50 +
            // 64)/14 = 51.
            return (((length - 1) * this.values.get(index - 1).output) + (this.factor * value)) / length;
        }
    }

    /**
     * Population standard deviation over the last length inputs. The window mean is tracked
     * incrementally per bar in states.
     */
    public static final class StandardDeviation extends PeriodicIndicator {
        private ArrayList<DeviationState> states;

        private static final class DeviationState {
            public double mean;

            private DeviationState() {
            }
        }

        public StandardDeviation(Indicator source, Indicator periods) {
            super(source, periods);
            this.states = new ArrayList<>();
        }

        @Override
        protected final double compute(int index, double value) {
            if (this.period == 0) {
                return Double.NaN;
            }
            while (index >= this.states.size()) {
                this.states.add(new DeviationState());
            }
            DeviationState state = this.states.get(index);
            int start = QuoteData.instance.startIndex;
            if (start < 0) {
                state.mean = value;
                return 0.0d;
            }
            if (index <= start) {
                state.mean = value;
                return 0.0d;
            }
            int length = this.period;
            // For a short window the mean is a cumulative running mean. For a full window it
            // slides the previous mean by the entering input and the leaving input.
            if (length >= (index - start) + 1) {
                length = (index - start) + 1;
                state.mean = ((1.0d - (1.0d / length)) * this.states.get(index - 1).mean) + (value / length);
            } else {
                state.mean = this.states.get(index - 1).mean + ((value - this.values.get(index - length).input) / length);
            }
            double total = 0.0d;
            // Each bar makes a full pass over the window and divides by length rather than
            // length-1. Inputs 2 and 4 give mean 3 and a deviation of 1.
            for (int i = (index - length) + 1; i <= index; i++) {
                total += Math.pow(this.values.get(i).input - state.mean, 2.0d);
            }
            return Math.sqrt(total / length);
        }
    }

    /**
     * Series with drawing attributes. width starts at LineStyle.LINE and style at -1; the
     * four-argument constructor stores its color argument in style.
     */
    public static class StyledSeries extends Series {
        int width = LineStyle.LINE;
        int style = -1;
        int zOrder;

        public StyledSeries(String name, Indicator source) {
            super(name, source);
        }

        public StyledSeries(String name, Indicator source, int width, int color) {
            super(name, source);
            this.width = width;
            this.style = color;
        }

        /**
         * Chains to the four-argument form with style fixed at 1, then sets zOrder.
         */
        public StyledSeries(String name, Indicator source, int width, int zOrder, byte b) {
            this(name, source, width, 1);
            this.zOrder = zOrder;
        }

        /**
         * How PlotRenderer draws a series. RANGE is not drawn; it only widens the value range.
         */
        public static final class LineStyle {
            public static final int RANGE = 1;
            public static final int LINE = 2;
            public static final int AREA = 3;
            public static final int HISTOGRAM = 4;
            public static final int DOTS = 5;
            public static final int VOLUME = 6;
            private static final int[] VALUES = {RANGE, LINE, AREA, HISTOGRAM, DOTS, VOLUME};
        }
    }

    /**
     * Returns the first input minus the second at the same bar.
     */
    public static final class Subtract extends BinaryIndicator {
        public Subtract(Indicator source1, Indicator source2) {
            super(source1, source2);
        }

        @Override
        public final double valueAt(int index) {
            return this.first.valueAt(index) - this.second.valueAt(index);
        }
    }

    /**
     * Reads the volume of the bar from the installed QuoteData.
     */
    public static final class VolumeSource extends Indicator {
        @Override
        public final double valueAt(int index) {
            return QuoteData.instance.volume(index);
        }
    }

    /**
     * Holds two child nodes. reset cascades to both children, so a whole tree is cleared from its
     * root.
     */
    public static abstract class BinaryIndicator extends Indicator {
        protected final Indicator first;
        protected final Indicator second;

        public BinaryIndicator(Indicator source1, Indicator source2) {
            this.first = source1;
            this.second = source2;
        }

        @Override
        public void reset() {
            this.first.reset();
            this.second.reset();
        }
    }

    /**
     * Root of every node. Its private constructor means only classes nested in ChartStyles can
     * extend it.
     */
    public static abstract class Indicator {
        public abstract double valueAt(int index);

        private Indicator() {
        }

        /**
         * The default does nothing, which suits leaf nodes that keep no state.
         */
        public void reset() {
        }
    }

    /**
     * Holds four child nodes and resets each of them on reset.
     */
    public static abstract class QuadIndicator extends Indicator {
        protected final Indicator first;
        protected final Indicator fourth;
        protected final Indicator second;
        protected final Indicator third;

        public QuadIndicator(Indicator source1, Indicator source2, Indicator source3, Indicator source4) {
            this.first = source1;
            this.second = source2;
            this.third = source3;
            this.fourth = source4;
        }

        @Override
        public void reset() {
            this.first.reset();
            this.second.reset();
            this.third.reset();
            this.fourth.reset();
        }
    }

    /**
     * Bar data shared by every source and windowed indicator. instance is a single static slot, so
     * only one data set is visible at a time. startIndex stays -1 until the first bar has been
     * computed successfully.
     */
    public static abstract class QuoteData {
        static QuoteData instance;
        int startIndex = -1;

        public abstract double close(int index);

        public abstract double high(int index);

        public abstract int getSize();

        public abstract double low(int index);

        public abstract double open(int index);

        public abstract double volume(int index);
    }

    /**
     * Holds three child nodes. Its reset is final and clears all three children.
     */
    public static abstract class TernaryIndicator extends Indicator {
        protected final Indicator first;
        protected final Indicator second;
        protected final Indicator third;

        public TernaryIndicator(Indicator source1, Indicator source2, Indicator source3) {
            this.first = source1;
            this.second = source2;
            this.third = source3;
        }

        @Override
        public final void reset() {
            this.first.reset();
            this.second.reset();
            this.third.reset();
        }
    }

    /**
     * Holds a single child node and forwards reset to it.
     */
    public static abstract class UnaryIndicator extends Indicator {
        protected final Indicator source;

        public UnaryIndicator(Indicator underlying) {
            this.source = underlying;
        }

        @Override
        public void reset() {
            this.source.reset();
        }
    }
}
