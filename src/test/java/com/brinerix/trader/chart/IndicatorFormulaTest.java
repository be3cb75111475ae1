package com.brinerix.trader.chart;

import static org.junit.Assert.assertEquals;

import com.brinerix.trader.chart.indicator.BollIndicator;
import com.brinerix.trader.chart.indicator.CciIndicator;
import com.brinerix.trader.chart.indicator.EmaIndicator;
import com.brinerix.trader.chart.indicator.KdjIndicator;
import com.brinerix.trader.chart.indicator.MacdIndicator;
import com.brinerix.trader.chart.indicator.MovingAverageIndicator;
import com.brinerix.trader.chart.indicator.RsiIndicator;

import com.brinerix.trader.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The indicator classes on five known bars: closes 10, 12, 11, 14, 13, each bar's high one above
 * and low one below its close. Expected values are worked out by hand below.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorFormulaTest extends AppTestBase {
    private static final double E = 1e-9;

    private static KLineSeries bars() {
        KLineSeries s = new KLineSeries("0.60000");
        double[] close = {10, 12, 11, 14, 13};
        for (int i = 0; i < close.length; i++) {
            s.candles.add(s.new Candle(i * 60000L, close[i], close[i] + 1, close[i] - 1, close[i], 1, 0, 1, false));
        }
        return s;
    }

    private static IndicatorChart run(IndicatorChart indicator) {
        indicator.update(bars());
        return indicator;
    }

    private static double at(IndicatorChart indicator, int line, int bar) {
        return indicator.styleAt(line).valueAt(bar);
    }

    @Test
    public void movingAveragesOfClose() {
        // MA3: the mean of the bars so far until three exist, then of the last three.
        IndicatorChart ma = run(new MovingAverageIndicator("MA(3,5,0,0)"));
        assertEquals("MA3", ma.styleAt(0).getName());
        assertEquals((10 + 12) / 2.0, at(ma, 0, 1), E);
        assertEquals((10 + 12 + 11) / 3.0, at(ma, 0, 2), E);
        assertEquals((11 + 14 + 13) / 3.0, at(ma, 0, 4), E);
        assertEquals((10 + 12 + 11 + 14 + 13) / 5.0, at(ma, 1, 4), E);

        // EMA2: seeded with the first close, then e += 2/(2+1) * (close - e).
        IndicatorChart ema = run(new EmaIndicator("EMA(2,30,0,0)"));
        double e = 10;
        for (double c : new double[] {12, 11, 14, 13}) {
            e += 2.0 / 3 * (c - e);
        }
        assertEquals(e, at(ema, 0, 4), E);
    }

    @Test
    public void macdIsTwiceDifMinusDea() {
        // SHORT 2 (alpha 2/3), LONG 3 (alpha 1/2), MID 2 (alpha 2/3), all seeded with bar 0.
        IndicatorChart macd = run(new MacdIndicator("MACD(2,3,2)"));
        double s = 10, l = 10, dea = 0, dif = 0;
        for (double c : new double[] {12, 11, 14, 13}) {
            s += 2.0 / 3 * (c - s);
            l += 0.5 * (c - l);
            dif = s - l;
            dea += 2.0 / 3 * (dif - dea);
        }
        assertEquals(dif, at(macd, 0, 4), E);
        assertEquals(dea, at(macd, 1, 4), E);
        assertEquals(2 * (dif - dea), at(macd, 2, 4), E);
    }

    @Test
    public void bollingerBandsAreTwoPopulationDeviations() {
        IndicatorChart boll = run(new BollIndicator("BOLL(3)"));
        double mid = (11 + 14 + 13) / 3.0;
        double sd = Math.sqrt((Math.pow(11 - mid, 2) + Math.pow(14 - mid, 2) + Math.pow(13 - mid, 2)) / 3);
        assertEquals(mid, at(boll, 0, 4), E);
        assertEquals(mid + 2 * sd, at(boll, 1, 4), E);
        assertEquals(mid - 2 * sd, at(boll, 2, 4), E);
    }

    @Test
    public void cciDividesByMeanDeviationOfAllNBars() {
        // TYP = (H+L+C)/3 = C; last three 11, 14, 13: MA 38/3, MAD (5/3 + 4/3 + 1/3)/3 = 10/9, CCI = (13 - 38/3) / (0.015 * 10/9) = 20.
        IndicatorChart cci = run(new CciIndicator("CCI(3)"));
        assertEquals(20, at(cci, 0, 4), 1e-6);
    }

    @Test
    public void kdjFromThreeBarRange() {
        // RSV = (C - LLV3) / (HHV3 - LLV3) * 100: 50, 75, 50, 80, 60. K and D average over up to
        // three bars: K = ((n-1) K' + RSV) / n, D the same over K; J = 3K - 2D.
        IndicatorChart kdj = run(new KdjIndicator("KDJ(3,3,3)"));
        double k1 = (50 + 75) / 2.0, k2 = (2 * k1 + 50) / 3, k3 = (2 * k2 + 80) / 3, k4 = (2 * k3 + 60) / 3;
        double d1 = (50 + k1) / 2, d2 = (2 * d1 + k2) / 3, d3 = (2 * d2 + k3) / 3, d4 = (2 * d3 + k4) / 3;
        assertEquals(k4, at(kdj, 0, 4), E);
        assertEquals(d4, at(kdj, 1, 4), E);
        assertEquals(3 * k4 - 2 * d4, at(kdj, 2, 4), E);
    }

    @Test
    public void rsiIsSmoothedGainOverSmoothedMove() {
        // Changes from bar 1 on: +2, -1, +3, -1. With N1 = 2 both sums are smoothed as
        // (prev + value) / 2 after the first change.
        IndicatorChart rsi = run(new RsiIndicator("RSI(2,12,24)"));
        double gain = 2, move = 2;
        double[] changes = {-1, 3, -1};
        for (double c : changes) {
            gain = (gain + Math.max(c, 0)) / 2;
            move = (move + Math.abs(c)) / 2;
        }
        assertEquals(100 * gain / move, at(rsi, 0, 4), E);
        // N2 = 12 is longer than the series: plain mean of gains over plain mean of moves.
        assertEquals(100 * 5.0 / 7.0, at(rsi, 1, 4), E);
    }
}
