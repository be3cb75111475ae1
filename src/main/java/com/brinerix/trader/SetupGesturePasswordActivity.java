/*
 * Walks the user through setting a gesture password on a paged flipper with an intro, a drawing, a
 * done and a skipped page. The drawing page needs two matching drawings: the first is held in
 * firstPassword and shown on the display, and the second is compared with it. On a match the
 * encoded password is stored in GpStore under the current user id. The mode extra picks the start
 * page and what follows a save, and fromRegister together with the site decides where the finish
 * buttons lead.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.register.NewUserSettingActivity;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.GesturePasswordCanvas;
import com.brinerix.trader.widget.GesturePasswordDisplay;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.OToast;

public class SetupGesturePasswordActivity extends BaseActivity {

    private MultiStateViewFrame flipper;

    /**
     * Page indexes for the flipper; being finals with constant initialisers they are compile-time
     * constants, which lets onBackPressed use them as switch labels.
     */
    private final int pageIntro = 0;
    private final int pageDraw = 1;
    private final int pageDone = 2;
    private final int pageSkipped = 3;

    protected GesturePasswordDisplay display;
    protected GesturePasswordCanvas canvas;

    /**
     * Null until a first drawing is accepted; while null the next drawing is a first attempt,
     * otherwise it is the confirmation.
     */
    private String firstPassword;
    protected TextView resetButton;

    /**
     * 0 starts on the intro page and shows the done page after a save; 1 starts on the drawing
     * page and returns right after a save; other values select no page in onCreate.
     */
    private int mode = 0;

    private boolean fromRegister;

    private final GesturePasswordCanvas.OnPasswordDrawnListener passwordDrawnListener = new GesturePasswordCanvas.OnPasswordDrawnListener() {
        @Override
        public void onPasswordDrawn(final GesturePasswordCanvas view, final String password) {
            // The first drawing is remembered, the second one has to match it
            if (firstPassword == null) {
                // Example: a 3-character pattern string is rejected with the message formatted
                // with 4, and firstPassword stays null so the next drawing is again a first
                // attempt.
                if (password.length() < 4){
                    toast.show(String.format(getString(R.string.gesture_password_need_more_steps), 4));
                }else{
                    firstPassword = password;
                    toast.showResource(R.string.please_draw_gesture_password_again);
                    display.setGesturePassword(firstPassword);
                }


            } else {
                if (firstPassword.equals(password)) {
                    final GpStore gps = GpStore.getInstance(SetupGesturePasswordActivity.this);
                    final String id = GlobalSettings.getUserId(getApplicationContext());
                    final GpStore.Entry entry = new GpStore.Entry((byte) 0);
                    // Only the output of DensityUtil.encode is kept in the entry, not the drawn
                    // string itself.
                    entry.encodedPassword = DensityUtil.encode(password);
                    gps.entries.put(id, entry);
                    gps.save();

                    if (mode == 1) {
                        returnToBackActivity();
                    } else {
                        flipper.setSelectedIndex(pageDone);
                    }
                } else {
                    // On a mismatch firstPassword is kept, so the user can try the confirmation
                    // again or use the reset button.
                    toast.showResource(R.string.gesture_password_redraw_not_same);
                }
            }
            // Runs after every drawing, accepted or not, so the canvas is empty for the next
            // attempt.
            view.clearPattern();
            // The reset button is shown only while a first drawing is held.
            resetButton.setVisibility(firstPassword == null ? View.INVISIBLE : View.VISIBLE);

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_gesture_password);
        final Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("activityMode")) {
            mode = bundle.getInt("activityMode");
        }

        if (bundle != null && bundle.containsKey("activityFromRegister")) {
            fromRegister = bundle.getBoolean("activityFromRegister");
        }

        flipper = (MultiStateViewFrame) findViewById(R.id.view_flipper);
        findViewById(R.id.setup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                flipper.setSelectedIndex(pageDraw);
                toast.showResource(R.string.please_draw_gesture_password);
            }
        });
        findViewById(R.id.set_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Choosing later still records an entry for the current user through putEntry
                // before the skipped page is shown.
                GpStore.getInstance(SetupGesturePasswordActivity.this).putEntry(GlobalSettings.getUserId(getApplicationContext()));
                flipper.setSelectedIndex(pageSkipped);
            }
        });

        // toast is assigned before the canvas listener is attached, since the listener and the
        // click handlers all use it.
        toast = (OToast) findViewById(R.id.toast);
        canvas = (GesturePasswordCanvas) findViewById(R.id.canvas);
        canvas.setOnPasswordDrawnListener(passwordDrawnListener);
        display = (GesturePasswordDisplay) findViewById(R.id.display);

        resetButton = (TextView) findViewById(R.id.reset_drawing_button);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Discards the first drawing and clears the display, so the next drawing is
                // treated as a first attempt again.
                firstPassword = null;
                toast.showResource(R.string.please_draw_gesture_password);
                display.setGesturePassword(null);
                v.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.finish_setup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // coming from registration on the default site: continue to the new user settings
                if (SiteSettings.isDefaultSite(SetupGesturePasswordActivity.this) && fromRegister) {
                    BaseActivity.start(SetupGesturePasswordActivity.this, NewUserSettingActivity.class);
                    SetupGesturePasswordActivity.this.finish();
                } else {
                    returnToBackActivity();
                }
            }
        });

        findViewById(R.id.finish_canceling_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // coming from registration on the default site: continue to the new user settings
                if (SiteSettings.isDefaultSite(SetupGesturePasswordActivity.this) && fromRegister) {
                    BaseActivity.start(SetupGesturePasswordActivity.this, NewUserSettingActivity.class);
                    SetupGesturePasswordActivity.this.finish();
                } else {
                    returnToBackActivity();
                }
            }
        });

        if (mode == 0) {
            flipper.setSelectedIndex(pageIntro);
        } else if (mode == 1) {
            flipper.setSelectedIndex(pageDraw);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In mode 1 no setup button is pressed to show the draw prompt, so the prompt is shown on
        // every resume.
        if (mode == 1) {
            toast.showResource(R.string.please_draw_gesture_password);
        }

    }

    @Override
    public void onBackPressed() {
        switch (flipper.getDisplayedChild()) {
            // Back on the intro falls through to the skipped page below without a putEntry call,
            // unlike back while drawing in mode 0.
            case pageIntro:
                break;
            case pageDraw:
                // Mode 1 leaves at once; any mode other than 0 then returns here without changing
                // page.
                if (mode == 1) {
                    returnToBackActivity();
                }
                if (mode == 0) {
                    GpStore.getInstance(this).putEntry(GlobalSettings.getUserId(getApplicationContext()));
                    break;
                } else {
                    return;
                }

            // Once done or skipped, back leaves the screen without the fromRegister check the
            // finish buttons make.
            case pageDone:
            case pageSkipped:
                returnToBackActivity();
                return;
        }
        flipper.setSelectedIndex(pageSkipped);
    }
}
