package com.brinerix.trader.chart;

/**
 * Base of every named chart part. The name is a dotted key such as "ds0.indic0Range.m": part 0 is
 * the symbol, and the text up to part 1 is the interval (the area the part belongs to).
 */
public class ChartNode {

    /**
     * A dotted key. getText(i) gives the parts 0..i joined with dots, getPart(i) only part i.
     */
    public static final class Key {
        private String text;
        private String[] parts;

        public Key(String text) {
            setText(text);
        }

        public final void setText(String text) {
            this.text = text;
            this.parts = text.split("\\.");
        }

        public final String getText() {
            return this.text;
        }

        /**
         * An index past the last part gives the whole text, so "ds0" gives "ds0" for any index.
         */
        public final String getText(int index) {
            if (index >= this.parts.length - 1) {
                return this.text;
            }
            StringBuilder builder = new StringBuilder(this.parts[0]);
            for (int i = 1; i <= index; i++) {
                builder.append('.').append(this.parts[i]);
            }
            return builder.toString();
        }

        public final String getPart(int index) {
            return this.parts[index];
        }

        @Override
        public final String toString() {
            return this.text;
        }
    }

    protected final Key key;

    public ChartNode(String key) {
        this.key = new Key(key);
    }

    public final String getName() {
        return this.key.getText();
    }
}
