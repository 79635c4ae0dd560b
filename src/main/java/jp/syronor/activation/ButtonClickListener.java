/*
 * Finishes the activity when any dialog button is pressed; the which argument is ignored.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.content.DialogInterface;

class ButtonClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ButtonClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
