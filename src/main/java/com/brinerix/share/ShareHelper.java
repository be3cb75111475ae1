/*
 * Collects an optional subject, text, image path and chooser title through setters. share() then
 * packs whichever of them are non-null into a multi-send intent and opens the system chooser from
 * the stored context. The setters may be called in any order before share().
 */
package com.brinerix.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public final class ShareHelper {
	protected String subject;
	protected String text;
	protected String imagePath;
	protected String chooserTitle;
	protected Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public final void setChooserTitle(String chooserTitle) {
		this.chooserTitle = chooserTitle;
	}

	/**
	 * Returns true only when a chooser intent was created and started. Any exception thrown while
	 * creating or starting it is swallowed and yields false.
	 */
	public final boolean share() {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");

		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TITLE, subject);
		}

		if (imagePath != null) {
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			// EXTRA_STREAM gets a one-element list because ACTION_SEND_MULTIPLE carries a list of
			// URIs. The path becomes a file URI without any check that the file exists.
			imageUris.add(Uri.fromFile(new File(imagePath)));
			intent.putExtra(Intent.EXTRA_STREAM, imageUris);
		}

		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.putExtra("Kdescription", text);
		}

		try {
			Intent chooser = Intent.createChooser(intent, chooserTitle);
			if (chooser != null) {
				context.startActivity(chooser);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
