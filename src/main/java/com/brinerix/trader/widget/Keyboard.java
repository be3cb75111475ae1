/*
 * Builds a vertical number pad in code, with a percentage row (text plus a 0-100 seek bar) above
 * four rows of buttons. Each button carries its label as a tag, and one shared click listener
 * turns that tag into a KeyboardListener call (a digit or point key, KEY_DELETE, plus or minus) or
 * into OnCloseListener.onClose. The seek bar reports user moves through onPercentageChanged, while
 * setPercentage moves it without a report by raising the settingPercentage flag. The static
 * appendKey applies a reported key to a piece of text.
 */
package com.brinerix.trader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinerix.trader.R;

/**
 * Number pad for the trade editors: digits, point, delete (reported as the key ' '), plus and
 * minus steps, a close key and a percentage panel whose seek bar reports 0-100.
 */
public class Keyboard extends LinearLayout {

    public interface KeyboardListener {
        void onKeyPressed(char key);

        void onPlus();

        void onMinus();

        void onPercentageChanged(int percentage);
    }

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * The key char that deletes the last character.
     */
    public static final char KEY_DELETE = ' ';

    public LinearLayout percentageContainer;
    public TextView percentageText;
    public LinearLayout seekBarContainer;
    private SeekBar seekBar;

    private KeyboardListener keyboardListener;
    private OnCloseListener onCloseListener;
    // true while setPercentage moves the seek bar, so the listener hears only the user's moves
    private boolean settingPercentage;

    public Keyboard(Context context) {
        super(context);
        init();
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Applies one key to text: ' ' drops the last character, '.' is added once ("" gives "0."),
     * and a digit replaces a lone "0" or is appended.
     */
    public static String appendKey(String text, char key) {
        // Null is treated as empty, so the delete and point cases below still work on it.
        if (text == null) {
            text = "";
        }
        if (key == KEY_DELETE) {
            // Deleting from an empty string returns it unchanged instead of calling substring with
            // a negative end.
            return text.length() > 0 ? text.substring(0, text.length() - 1) : text;
        }
        if (key == '.') {
            // A second point is ignored, so "1.5" with '.' stays "1.5".
            if (text.indexOf('.') >= 0) {
                return text;
            }
            return text.length() == 0 ? "0." : text + ".";
        }
        // Only an exact "0" is replaced: "0" with '7' gives "7", and "0" with '0' stays "0". "0."
        // with '7' gives "0.7".
        if ("0".equals(text)) {
            return String.valueOf(key);
        }
        return text + key;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /**
     * Shows the seek bar without reporting a change; values are kept within 0-100.
     */
    public void setPercentage(int percentage) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        int p = Math.max(0, Math.min(100, percentage));
        // The seek bar's change callback in init checks this flag and skips the listener while it
        // is set.
        settingPercentage = true;
        seekBar.setProgress(p);
        settingPercentage = false;
        // The text shows the clamped value, for example "100%" for an input of 150.
        percentageText.setText(p + "%");
    }

    /**
     * Shows or hides the whole percentage panel (text and seek bar).
     */
    public void setPanelVisible(boolean visible) {
        // Showing sets all three views visible. Hiding sets only the container to GONE, which also
        // hides its children while leaving their own visibility as it was.
        if (visible) {
            percentageContainer.setVisibility(View.VISIBLE);
            percentageText.setVisibility(View.VISIBLE);
            seekBarContainer.setVisibility(View.VISIBLE);
        } else {
            percentageContainer.setVisibility(View.GONE);
        }
    }

    private void init() {
        // The percentage row is added before the key rows, so it sits on top.
        setOrientation(VERTICAL);
        Context context = getContext();

        percentageContainer = new LinearLayout(context);
        percentageContainer.setOrientation(HORIZONTAL);
        percentageContainer.setGravity(Gravity.CENTER_VERTICAL);
        percentageText = new TextView(context);
        // A minimum of three ems keeps the text width steady from "0%" to "100%".
        percentageText.setMinEms(3);
        percentageText.setGravity(Gravity.CENTER);
        percentageText.setText("0%");
        percentageContainer.addView(percentageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBarContainer = new LinearLayout(context);
        seekBar = new SeekBar(context);
        // The range 0-100 matches the clamp in setPercentage.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The text follows every change, including ones from setPercentage; only the
                // listener call is gated.
                percentageText.setText(progress + "%");
                if (!settingPercentage && keyboardListener != null) {
                    keyboardListener.onPercentageChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        seekBarContainer.addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the seek bar all the room left beside the text.
        percentageContainer.addView(seekBarContainer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(percentageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Each label doubles as the button's tag. "del" and "close" get string-resource captions
        // in createKey but keep these names as tags.
        String[][] rows = {
                {"1", "2", "3", "+"},
                {"4", "5", "6", "-"},
                {"7", "8", "9", "del"},
                {".", "0", "close"}
        };
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (String key : row) {
                // The close key has weight 2, so the three-key last row fills the same width as
                // the four-key rows (1+1+2 = 4).
                line.addView(createKey(key), new LayoutParams(0, LayoutParams.WRAP_CONTENT, "close".equals(key) ? 2 : 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createKey(final String key) {
        Button button = new Button(getContext());
        if ("del".equals(key)) {
            button.setText(R.string.keyboard_delete);
        } else if ("close".equals(key)) {
            button.setText(R.string.keyboard_close);
        } else {
            button.setText(key);
        }
        // The raw label is stored here and read back in keyClickListener.
        button.setTag(key);
        button.setOnClickListener(keyClickListener);
        return button;
    }

    private final OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = (String) v.getTag();
            // Close works even when no KeyboardListener is set.
            if ("close".equals(key)) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
                return;
            }
            // Every other key needs a KeyboardListener; without one, the press does nothing.
            if (keyboardListener == null) {
                return;
            }
            if ("+".equals(key)) {
                keyboardListener.onPlus();
            } else if ("-".equals(key)) {
                keyboardListener.onMinus();
            } else if ("del".equals(key)) {
                keyboardListener.onKeyPressed(KEY_DELETE);
            } else {
                // Digit and point labels are one character long, so the first char is the key
                // itself.
                keyboardListener.onKeyPressed(key.charAt(0));
            }
        }
    };
}
