/*
 * Lets the logged-in user choose a login validity of 6, 12 or 24 and sends it to the server. start
 * passes the current value as the "validTime" extra, and onCreate puts a check mark on the
 * matching row. Tapping a row finishes immediately if it matches the current value; otherwise it
 * sends a SetValidTimeRequest and closes the screen on success. At most one request is held in the
 * request field, and it is stopped when replaced or when the activity is destroyed.
 */
package com.brinerix.trader.ui.account.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.SetValidTimeRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.widget.OToast;

public class SetValidTimeActivity extends LoginRequiredActivity implements View.OnClickListener{
	
	private TextView time6View;
	private TextView time12View;
	private TextView time24View;
	
	/**
	 * The value passed in at launch; it is never updated, so later taps are always compared
	 * against this original value.
	 */
	private int validTime;
	private SetValidTimeRequest request;
	
	/**
	 * The extra key must match the one onCreate reads, or the screen falls back to 24.
	 */
	public static void start(Context context, int validTime){
		Intent intent = new Intent();
		
		intent.setClass(context, SetValidTimeActivity.class);
		intent.putExtra("validTime", validTime);
		
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_valid_time);
		
		toast = (OToast) findViewById(R.id.toast);
		time6View = (TextView) findViewById(R.id.tv_time_6);
		time12View = (TextView) findViewById(R.id.tv_time_12);
		time24View = (TextView) findViewById(R.id.tv_time_24);
		
		time6View.setOnClickListener(this);
		time12View.setOnClickListener(this);
		time24View.setOnClickListener(this);
		
		validTime = getIntent().getIntExtra("validTime", 24);
		// A value other than 6, 12 or 24 marks no row. The missing break after case 24 only falls
		// into an empty default.
		switch(validTime){
		case 6:
			time6View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
			break;
		case 12:
			time12View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
			break;
		case 24:
			time24View.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops any pending request when the screen is torn down, so its listener is not left
		// pointing at this activity.
		if(request != null){
			request.stop();
			request = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_time_6:
			requestValidTime(6);
			break;
		case R.id.tv_time_12:
			requestValidTime(12);
			break;
		case R.id.tv_time_24:
			requestValidTime(24);
			break;
		}
	}
	
	/**
	 * The parameter shadows the field; this.validTime is the value the screen was opened with.
	 */
	private void requestValidTime(final int validTime){
		
		// Choosing the value already in effect closes the screen without any network call.
		if(validTime == this.validTime){
			finish();
			return;
		}
		
		// Stops the previous request before the field is overwritten, so rapid taps on different
		// rows do not leave it running untracked.
		if(request != null){
			request.stop();
		}
		
		request = new SetValidTimeRequest();
		
		SetValidTimeRequest.SetValidTimeReq req = new SetValidTimeRequest.SetValidTimeReq();
		req.loginValidity = validTime;
		request.setRequest(req);
		
		request.addListener(new AbstractNetTask(){

			@Override
			public void onComplete(NetTask task, Object object) {
				SetValidTimeRequest.SetValidTimeResp response = (SetValidTimeRequest.SetValidTimeResp)object;
				
				// Only 0 closes the screen. Code 100 reuses a bind-phone error string, 621 has its
				// own message, and other codes keep the screen open with no feedback.
				switch(response.resultCode){
				case 0:
					SetValidTimeActivity.this.finish();
					break;
				case 100:
					toast.showResource(R.string.bind_phone_error_100, 3000);
					break;
				case 621:
					toast.showResource(R.string.send_valid_time_error_621, 3000);
					break;
				default:
					break;
				}
			}

			@Override
			public void onException(QueueItem task, Exception e) {
				ExceptionHandler.handle(e, SetValidTimeActivity.this);
			}
		});
		request.setRunInBackground(false);
		request.setBlockUI(true);
		sendRequest(request);
	}

}
