/*
 * Hosts a six-step setup flow in a MultiStateViewFrame, showing one frame index at a time from 0
 * to 5. Each page reports its button press through its own listener, and the matching listener
 * here either selects the next index or finishes the activity. Page four can move to index 4 or
 * finish the activity, and page six only finishes it. The cancel text finishes the flow at any
 * step, and the logo stays hidden until page one is submitted.
 */
package com.brinerix.trader.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.widget.MultiStateViewFrame;

public class NewUserSettingActivity extends BaseActivity {
    private ImageView logoView;
    private MultiStateViewFrame pageFrame;

    private NewUserSettingPageOne pageOne;
    private NewUserSettingPageTwo pageTwo;
    private NewUserSettingPageThree pageThree;
    private NewUserSettingPageFour pageFour;
    private NewUserSettingPageFive pageFive;
    private NewUserSettingPageSix pageSix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_setting);

        logoView = (ImageView) findViewById(R.id.iv_logo);
        pageFrame = (MultiStateViewFrame) findViewById(R.id.view_flipper);
        pageOne = (NewUserSettingPageOne) findViewById(R.id.page_one);
        pageTwo = (NewUserSettingPageTwo) findViewById(R.id.page_two);
        pageThree = (NewUserSettingPageThree) findViewById(R.id.page_three);
        pageFour = (NewUserSettingPageFour) findViewById(R.id.page_four);
        pageFive = (NewUserSettingPageFive) findViewById(R.id.page_five);
        pageSix = (NewUserSettingPageSix) findViewById(R.id.page_six);

        // Starts on the first index. The listeners below only move forward from here, and nothing
        // in this class moves back.
        pageFrame.setSelectedIndex(0);

        // The logo stays invisible on the first step and is shown by the page-one listener.
        logoView.setVisibility(View.INVISIBLE);
        findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without these calls a page's button would not change the frame index or close the
        // activity.
        pageOne.setOnPageOneListener(pageOneListener);
        pageTwo.setOnPageTwoListener(pageTwoListener);
        pageThree.setOnPageThreeListener(pageThreeListener);
        pageFour.setOnPageFourListener(pageFourListener);
        pageFive.setOnPageFiveListener(pageFiveListener);
        pageSix.setOnPageSixListener(pageSixListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Page one's submit reveals the logo and moves to index 1.
     */
    private NewUserSettingPageOne.OnPageOneListener pageOneListener = new NewUserSettingPageOne.OnPageOneListener() {
        @Override
        public void onSubmit() {
            logoView.setVisibility(View.VISIBLE);
            pageFrame.setSelectedIndex(1);
        }
    };

    private NewUserSettingPageTwo.OnPageTwoListener pageTwoListener = new NewUserSettingPageTwo.OnPageTwoListener() {
        @Override
        public void onSuccess() {
            pageFrame.setSelectedIndex(2);
        }
    };

    private NewUserSettingPageThree.OnPageThreeListener pageThreeListener = new NewUserSettingPageThree.OnPageThreeListener() {
        @Override
        public void onSuccess() {
            pageFrame.setSelectedIndex(3);
        }
    };

    private NewUserSettingPageFour.OnPageFourListener pageFourListener = new NewUserSettingPageFour.OnPageFourListener() {
        @Override
        public void onNext() {
            pageFrame.setSelectedIndex(4);
        }

        // Recharge on page four ends the flow. The page has already started the recharge screen
        // before it calls this.
        @Override
        public void onRecharge() {
            finish();
        }
    };

    private NewUserSettingPageFive.OnPageFiveListener pageFiveListener = new NewUserSettingPageFive.OnPageFiveListener() {
        @Override
        public void onNext() {
            pageFrame.setSelectedIndex(5);
        }
    };

    /**
     * The last page has no next step. Its recharge action closes the activity after the page opens
     * the recharge screen.
     */
    private NewUserSettingPageSix.OnPageSixListener pageSixListener = new NewUserSettingPageSix.OnPageSixListener() {
        @Override
        public void onRecharge() {
            finish();
        }
    };
}
