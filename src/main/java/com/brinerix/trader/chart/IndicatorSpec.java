/*
 * Parses an indicator label such as NAME or NAME(p1,p2,...) into a name and a list of integer
 * parameters, and rebuilds the label text from them whenever the parameters are set.
 */
package com.brinerix.trader.chart;

import java.util.ArrayList;

public class IndicatorSpec extends ChartNode {
    public String name;
    ArrayList<Integer> params;

    // Label format: NAME or NAME(p1,p2,...)
    public IndicatorSpec(String label) {
        super(label);
        params = new ArrayList<>();
        int ndx = super.key.getText(0).indexOf('(');
        if (ndx < 0) {
            name = super.key.getText(0);
            return;
        }
        name = super.key.getText(0).substring(0, ndx);

        int end = super.key.getText(0).indexOf(')');
        // Parameters are read only when a ')' follows '(' with at least one character between
        // them. "MACD(12,26,9)" yields the name MACD and the params 12, 26 and 9, while "MA()"
        // keeps no params. A non-integer or space-padded part makes parseInt throw.
        if (end > ndx + 1) {
            String[] subs = super.key.getText(0).substring(ndx + 1, end).split(",");
            int values[] = new int[subs.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = Integer.parseInt(subs[i]);
            }
            setParams(values);
        }
    }

    final public String getLabel() {
        return super.key.getText();
    }

    /**
     * Replaces the parameter list and rewrites the key text; an empty array leaves only the name.
     */
    final public void setParams(int[] args) {
        params.clear();
        if (args.length > 0) {
            String result = name + "(";
            params.add(new Integer(args[0]));
            result += args[0];
            for (int i = 1; i < args.length; i++) {
                params.add(args[i]);
                result += "," + args[i];
            }
            result += ")";
            key.setText(result);
        } else {
            key.setText(name);
        }
    }


}
