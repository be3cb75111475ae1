/*
 * start registers a receiver for incoming SMS and posts the timeout on the main handler; whichever
 * comes first, a message whose joined body holds a code or the timeout, calls stop, which cancels
 * the timeout and unregisters. The registered flag links the two paths, so start cannot register
 * twice and stop cannot unregister twice, and once stopped the reader can be started again.
 */
package com.brinerix.trader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Waits for the verification SMS and hands its code (the first run of 4 to 8 digits) to the
 * listener, on the main thread. It listens until a code arrives or two minutes pass. Needs the
 * RECEIVE_SMS permission; without it no message arrives and nothing is filled in.
 */
public final class SmsCodeReader {
	public interface SmsCodeListener {
		void onCodeReceived(String code);
	}

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private static final long TIMEOUT = 2 * 60 * 1000L;
	/**
	 * The lookarounds reject digits that belong to a longer number: in "ref 123456789 code 4821"
	 * every run inside the nine digits touches another digit, so the match is "4821".
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SmsCodeListener listener;
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
			if (pdus == null) {
				return;
			}
			String format = intent.getStringExtra("format");
			// A long SMS arrives as several PDUs; their bodies are joined in order, so a code
			// split between two parts is still found.
			StringBuilder body = new StringBuilder();
			for (Object pdu : pdus) {
				// The format extra names the PDU encoding that createFromPdu must use.
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
				if (message != null && message.getMessageBody() != null) {
					body.append(message.getMessageBody());
				}
			}
			Matcher m = CODE.matcher(body);
			if (m.find()) {
				// stop comes first, so the receiver is already unregistered and the timeout
				// cancelled when the listener runs; a listener that calls start gets a fresh
				// registration.
				stop();
				if (listener != null) {
					listener.onCodeReceived(m.group());
				}
			}
		}
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * The application context keeps the reader from holding the caller's activity, and registering
	 * and unregistering both go through this one context.
	 */
	public SmsCodeReader(Context context) {
		this.context = context.getApplicationContext();
	}

	public SmsCodeReader setListener(SmsCodeListener listener) {
		this.listener = listener;
		return this;
	}

	public void start() {
		// A second start while listening neither registers again nor restarts the two-minute
		// timer.
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		// High priority asks to get the broadcast ahead of lower-priority receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		context.registerReceiver(receiver, filter);
		registered = true;
		handler.postDelayed(timeout, TIMEOUT);
	}

	/**
	 * Running it again after it has run only removes an already removed callback.
	 */
	private void stop() {
		handler.removeCallbacks(timeout);
		if (registered) {
			registered = false;
			context.unregisterReceiver(receiver);
		}
	}
}
