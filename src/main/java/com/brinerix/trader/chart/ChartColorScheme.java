/*
 * Supplies a fixed palette: each lookup switches on a small index and returns a constant int, and
 * any index without a case returns 0.
 */
package com.brinerix.trader.chart;

public final class ChartColorScheme extends ColorPalette {
  @Override
  public final int getSize() {
    // Returns the same fixed constant on every call, whatever state the scheme is in.
    return -16119286;
  }

  @Override
  public final int getColor(int colorIndex) {
    switch (colorIndex) {
      // Negative indexes and any index past the listed cases land here and get 0.
      default:
        return 0;
      case 0:
        return -5845277;
      case 1:
        return -147601;
      case 2:
        return -2127137;
    }
  }

  @Override
  public final int getFillColor(int colorIndex) {
    switch (colorIndex) {
      default:
        return 0;
      case 0:
        return -12303292;
      case 1:
        return -10066330;
      case 2:
        return -7829368;
      case 3:
        return -5592406;
      case 4:
        return -3355444;
      case 5:
        return -1118482;
      // Indexes 6 through 9 have no case, so they fall to the default and return 0; 10 is the only
      // index set above 5.
      case 10:
        return -256;
    }
  }

  @Override
  public final int getStrokeColor(int colorIndex) {
    switch (colorIndex) {
      default:
        return 0;
      case 0:
        return -14540254;
      case 1:
        return -12303292;
      case 2:
        return -10066330;
      case 3:
        return -7829368;
    }
  }

  @Override
  public final int getGridColor(int colorIndex) {
    switch (colorIndex) {
      default:
        return 0;
      case 0:
        return -5592406;
      case 1:
        return -2236963;
      case 2:
        return -397776;
      case 3:
        return -655105;
      case 4:
        return -10044417;
    }
  }

}
