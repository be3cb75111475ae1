/*
 * Builds and shows a rounded, card-style Android dialog from plain fields: callers set a title, a
 * message or a custom content view, button texts, a listener and flags, then call show(), which
 * assembles the view tree in code and wraps it in a Dialog. Nearly all setters act only while
 * dialog is null, so configuration must happen before show() or after a dismiss or cancel, when
 * the next show() rebuilds the whole tree. Button clicks, the close view and cancellation all lead
 * to onPositiveClick, onNegativeClick or dismiss, which report to the DialogListener and reset
 * dialog to null.
 */
package com.o.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinerix.trader.R;

/**
 * Suppresses the deprecation warnings from setBackgroundDrawable, which show() uses throughout.
 */
@SuppressWarnings("deprecation")
public class DialogBuilder {

    /**
     * Callbacks for the two buttons; the return value of onNegative is never read.
     */
    public static abstract class DialogListener {
        /**
         * Return true to keep the dialog open; returning false lets onPositiveClick dismiss it.
         */
        public abstract boolean onPositive(DialogBuilder box);

        public abstract boolean onNegative();
    }

    public Context context;
    /**
     * Non-null only from the moment show() builds the dialog until a dismiss or cancel clears it;
     * the setters test it to refuse changes while a dialog exists.
     */
    public Dialog dialog;

    protected CharSequence title;
    protected CharSequence message;
    protected CharSequence positiveText;
    protected CharSequence negativeText;
    protected View contentView;
    protected DialogListener listener;
    /**
     * Governs both back-key cancellation and touch-outside cancellation when the dialog is built.
     */
    protected boolean cancelable = true;
    protected boolean buttonsVisible = true;
    /**
     * Opaque ARGB fill of the rounded card; setLightBackground swaps in a slightly lighter gray.
     */
    protected int backgroundColor = 0xFFEDEDED;

    protected LayoutInflater inflater;

    protected View titleBarView;
    protected View customButtonBar;

    /**
     * -1 means no id has been chosen, so show() skips looking this view up in the custom title
     * bar.
     */
    protected int titleId = -1;
    protected int closeId = -1;
    protected int positiveId = -1;
    protected int negativeId = -1;

    /**
     * Holds the live positive button after show() so setPositiveEnabled can toggle it; null before
     * the first build or when a custom bar lacks the id.
     */
    protected View positiveButton;
    protected boolean positiveEnabled = true;

    /**
     * Extra pixels added on top of the 8dp base padding around the card; protected so a subclass
     * can set them, for instance in onPrepare, before show() reads them.
     */
    protected int paddingLeft, paddingRight, paddingTop, paddingBottom;

    /**
     * Unlike most setters this works while the dialog is showing: it records the flag for the next
     * build and, if a button exists, updates it now, which in the default bar also turns its text
     * gray.
     */
    public final void setPositiveEnabled(boolean enabled) {
        if (positiveEnabled != enabled) {
            positiveEnabled = enabled;
            if (positiveButton != null) {
                positiveButton.setEnabled(enabled);
            }
        }
    }

    public DialogBuilder(Context ctx) {
        context = ctx;
    }

    /**
     * Created lazily and cached, so repeated inflations reuse one inflater built from the stored
     * context.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    /**
     * A View may have only one parent, and addView throws if it already has one; reused views such
     * as the title bar still sit in the previous show()'s tree after a dismiss, so they are
     * detached first.
     */
    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public final void setLightBackground() {
        if (dialog == null) {
            backgroundColor = 0xFFEEEEEE;
        }
    }

    /**
     * Inflates without a root, so the bar gets no layout params and show() supplies match-parent
     * width and wrap-content height.
     */
    public final void setTitleBarLayout() {
        if (dialog == null) {
            titleBarView = getInflater().inflate(R.layout.dialog_title_bar_with_close, null);
        }
    }

    /**
     * Only after this call does show() write the title text into the custom bar's title view.
     */
    public final void setTitleId() {
        if (dialog == null) {
            titleId = R.id.title;
        }
    }

    /**
     * Enables wiring the custom bar's close view to dismiss(), which closes the dialog without
     * calling onNegative.
     */
    public final void setCloseId() {
        if (dialog == null) {
            closeId = R.id.close;
        }
    }

    public final void hideButtons() {
        if (dialog == null) {
            buttonsVisible = false;
        }
    }

    public final void setPositiveText(CharSequence text) {
        if (dialog == null) {
            positiveText = text;
        }
    }

    /**
     * A resource id of 0 clears the text; for the positive button that falls back to the default
     * label "OK".
     */
    public final void setPositiveText(int textId) {
        if (dialog == null) {
            if (textId == 0) {
                positiveText = null;
            } else {
                positiveText = context.getText(textId);
            }
        }
    }

    /**
     * A null negative text means the default button bar gets no negative button, and the positive
     * button then rounds both bottom corners.
     */
    public final void setNegativeText(int textId) {
        if (dialog == null) {
            if (textId == 0) {
                negativeText = null;
            } else {
                negativeText = context.getText(textId);
            }
        }
    }

    public final void setTitle(CharSequence ttl) {
        if (dialog == null) {
            title = ttl;
        }
    }

    public final void setTitle(int resId) {
        if (dialog == null) {
            if (resId == 0) {
                title = null;
            } else {
                title = context.getText(resId);
            }
        }
    }

    public final void setMessage(CharSequence msg) {
        if (dialog == null) {
            message = msg;
        }
    }

    public final void setMessage(int resId) {
        if (dialog == null) {
            if (resId == 0) {
                message = null;
            } else {
                message = context.getText(resId);
            }
        }
    }

    /**
     * Same lookup as findViewById; both search only the content view, not the title bar, and
     * return null before any content view is set.
     */
    public final View getView(int resId) {
        return findViewById(resId);
    }

    public final View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public final void setContentView(View view) {
        if (dialog == null) {
            contentView = view;
        }
    }

    public final void setContentView(int resId) {
        if (dialog == null) {
            if (resId == 0) {
                contentView = null;
            } else {
                // Inflated with no root, so its layout params are null and show() gives it
                // match-parent width and wrap-content height.
                contentView = getInflater().inflate(resId, null);
            }
        }
    }

    public final void disableCancelable() {
        if (dialog == null) {
            cancelable = false;
        }
    }

    /**
     * Not guarded by dialog, so the listener can be swapped while the dialog is showing.
     */
    public final void setListener(DialogListener l) {
        listener = l;
    }

    /**
     * No listener counts as approval: with listener null the click dismisses at once, while a
     * listener returning true keeps the dialog open.
     */
    public final void onPositiveClick() {
        if (listener == null || !listener.onPositive(this)) {
            dismiss();
        }
    }

    /**
     * The cancel listener set in show() calls back into this method. Dialog.cancel() delivers that
     * callback through a handler, so when it re-enters, dialog is already null and onNegative runs
     * only once.
     */
    public final void onNegativeClick() {
        if (dialog != null) {
            if (listener != null) {
                listener.onNegative();
            }
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * dismiss() does not fire the cancel listener, so onNegative is not called on this path.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Hook called by show() before any view is built, and only when a new dialog is being created,
     * not when an existing one is re-shown.
     */
    protected void onPrepare() {
    }

    public final void show() {
        // An existing dialog is re-shown as it is; field changes made since it was built are
        // ignored until it has been dismissed or cancelled.
        if (dialog != null) {
            dialog.show();
            return;
        }

        onPrepare();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 8dp and 12dp converted to pixels for this screen; e.g. at density 2.0 they become 16 and
        // 24 px, with the int cast truncating any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        int buttonPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        // --- Root Layout ---------------------------------------------
        FrameLayout mainLayout = new FrameLayout(context);
        // Subclass padding is added to the base, e.g. paddingLeft 10 at density 2.0 gives 10 + 16
        // = 26 px.
        mainLayout.setPadding(
                paddingLeft + padding, paddingTop + padding,
                paddingRight + padding, paddingBottom + padding);
        // --- Outer Layout --------------------------------------------
        LinearLayout outerLayout = new LinearLayout(context);
        {
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setColor(backgroundColor);
            // The radius is 15 raw pixels, not dp; the button highlights below reuse 15 so their
            // pressed shapes match the card's bottom corners.
            bgDrawable.setCornerRadius(15);
            outerLayout.setBackgroundDrawable(bgDrawable);
        }
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        // --- Title Bar Layout ---------------------------------------------------------
        if (titleBarView == null) {
            if (title != null) {
                // Top padding is set only here, so a custom title bar, or no title at all, starts
                // flush with the card's top edge.
                outerLayout.setPadding(0, padding, 0, 0);
                // --- Default Title ---
                TextView titleView = new TextView(context);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(padding, padding, padding, padding);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setText(title);
                outerLayout.addView(titleView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            // A title set without setTitleId is not shown in a custom bar, and a view with that id
            // that is not a TextView is left unchanged.
            if (titleId != -1 && title != null) {
                View newTitleView = titleBarView.findViewById(titleId);
                if (newTitleView != null && newTitleView instanceof TextView) {
                    ((TextView) newTitleView).setText(title);
                }
            }
            if (closeId != -1) {
                View closeView = titleBarView.findViewById(closeId);
                if (closeView != null) {
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            DialogBuilder.this.dismiss();
                        }
                    });
                }
            }
            // Params set by the caller or left from an earlier build are kept; only a view without
            // any gets the default size.
            if (titleBarView.getLayoutParams() == null) {
                titleBarView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            detachFromParent(titleBarView);
            outerLayout.addView(titleBarView);
        }
        // --- Content Layout ---------------------------------------------------------
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (contentView == null) {
            if (message != null) {
                // When a title or title bar is above, the top padding is dropped; otherwise the
                // message gets 8dp on all four sides.
                contentLayout.setPadding(
                        padding,
                        (title != null || titleBarView != null) ? 0 : padding,
                        padding, padding);
                // --- Default Message ---
                TextView messageView = new TextView(context);
                messageView.setGravity(Gravity.CENTER);
                messageView.setTextColor(Color.BLACK);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // Even a one-line message gets at least 48dp of height.
                messageView.setMinHeight((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 48, metrics));
                messageView.setText(message);
                contentLayout.addView(messageView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                // With neither a content view nor a message, only a bottom gap remains above the
                // buttons.
                contentLayout.setPadding(0, 0, 0, padding);
            }
        } else {
            if (contentView.getLayoutParams() == null) {
                contentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            detachFromParent(contentView);
            contentLayout.addView(contentView);
        }
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // 让 ScrollView 占据中间区域的全部空间
        outerLayout.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // --- Button Layout ------------------------------------------
        if (buttonsVisible) {
            // Default bar: a 1 px divider, then an optional negative button and a positive button
            // that split the width equally through weight 1 each.
            if (customButtonBar == null) {
                View line = new View(context);
                line.setBackgroundDrawable(new ColorDrawable(0xFFB3B3B3));
                outerLayout.addView(line, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttonLayout = new LinearLayout(context);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                // --- Negative Button ---
                if (negativeText != null) {
                    TextView neButton = new TextView(context);
                    {
                        // Only the pressed-and-enabled state has a drawable, so the button is
                        // transparent at rest and a disabled button never highlights.
                        StateListDrawable selector = new StateListDrawable();
                        GradientDrawable shape;
                        shape = new GradientDrawable();
                        shape.setColor(0xFFD9D9D9);
                        // The eight values are x/y radius pairs for top-left, top-right,
                        // bottom-right and bottom-left, so only bottom-left is rounded, matching
                        // the card's corner.
                        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 15, 15});
                        selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, shape);
                        neButton.setBackgroundDrawable(selector);
                    }
                    neButton.setGravity(Gravity.CENTER);
                    neButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                    // The first matching state wins: enabled text is blue, and the empty state set
                    // catches everything else, giving gray when disabled.
                    neButton.setTextColor(new ColorStateList(new int[][]{
                            new int[]{android.R.attr.state_enabled},
                            new int[0],
                    }, new int[]{
                            0xFF2F82C7,
                            0xFF999999,
                    }));
                    neButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    neButton.setText(negativeText);
                    neButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            DialogBuilder.this.onNegativeClick();
                        }
                    });

                    buttonLayout.addView(neButton, new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                    // Vertical 1 px divider between the two buttons, present only when the
                    // negative button exists.
                    View butLine = new View(context);
                    butLine.setBackgroundDrawable(new ColorDrawable(0xFFB3B3B3));
                    buttonLayout.addView(butLine, new LinearLayout.LayoutParams(
                            1, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                // --- Positive Button ---------------------------------------------------
                TextView poButton = new TextView(context);
                {
                    StateListDrawable selector = new StateListDrawable();
                    GradientDrawable shape;
                    shape = new GradientDrawable();
                    shape.setColor(0xFFD9D9D9);
                    // Bottom-right is always rounded; bottom-left only without a negative button,
                    // e.g. negativeText null gives {0,0,0,0,15,15,15,15}, so a lone button fills
                    // both bottom corners.
                    shape.setCornerRadii(new float[]{0, 0, 0, 0, 15, 15,
                            negativeText != null ? 0 : 15,
                            negativeText != null ? 0 : 15});
                    selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, shape);
                    poButton.setBackgroundDrawable(selector);
                }
                poButton.setGravity(Gravity.CENTER);
                poButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                poButton.setTextColor(new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[0],
                }, new int[]{
                        0xFF2F82C7,
                        0xFF999999,
                }));
                poButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                poButton.setText(positiveText != null ? positiveText : "OK");
                poButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        DialogBuilder.this.onPositiveClick();
                    }
                });
                // Bold is drawn by the paint, so no bold typeface is needed.
                poButton.getPaint().setFakeBoldText(true);
                // Stored before enabling so that setPositiveEnabled can later reach this exact
                // view.
                positiveButton = poButton;
                positiveButton.setEnabled(positiveEnabled);

                buttonLayout.addView(poButton, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                outerLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                // Custom bar path: the ids select which views act as buttons; a missing view or an
                // id left at -1 simply gets no click handler.
                if (negativeId != -1) {
                    View neButton = customButtonBar.findViewById(negativeId);
                    if (neButton != null) {
                        if (negativeText != null && neButton instanceof TextView) {
                            ((TextView) neButton).setText(negativeText);
                        }
                        neButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                DialogBuilder.this.onNegativeClick();
                            }
                        });
                    }
                }
                if (positiveId != -1) {
                    View poButton = customButtonBar.findViewById(positiveId);
                    if (poButton != null) {
                        if (positiveText != null && poButton instanceof TextView) {
                            ((TextView) poButton).setText(positiveText);
                        }
                        poButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                DialogBuilder.this.onPositiveClick();
                            }
                        });
                    }
                    // Stored even when null, so a lookup miss leaves setPositiveEnabled with
                    // nothing to update rather than a button from an earlier build.
                    positiveButton = poButton;
                    if (poButton != null) {
                        poButton.setEnabled(positiveEnabled);
                    }
                }
                if (customButtonBar.getLayoutParams() == null) {
                    customButtonBar.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                detachFromParent(customButtonBar);
                outerLayout.addView(customButtonBar);
            }
        } else {
            // With the buttons hidden, a zero-height empty view is added where the button area
            // would be.
            outerLayout.addView(new View(context), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
        mainLayout.addView(outerLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        // requestFeature must run before setContentView, which is why it precedes adding the
        // layout.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the rounded card and its outer padding show instead
        // of the default dialog frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setContentView(mainLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The back key and outside touches cancel the dialog, which lands here and reports
        // onNegative, the same as the negative button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                DialogBuilder.this.onNegativeClick();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }
}
