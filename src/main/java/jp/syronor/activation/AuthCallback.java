/*
 * Relays the licence check result to the activity: result 0 stores a grant through
 * AuspActivation.grantAuthorization, and any other code is handed to showDialog.
 */
package jp.syronor.activation;

import com.kddi.market.alml.lib.ALMLClient;

class AuthCallback implements ALMLClient.IALMLClientCallback {

	private final AuspActivation activity;

	AuthCallback(AuspActivation activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthorizeLicenseResult(int result) {
		// On the UI thread; handler is read now, as onCreate sets it after this is built.
		activity.handler.post(() -> {
			if (result == 0) {
				AuspActivation.grantAuthorization(activity.getApplicationContext());
			} else {
				activity.showDialog(result);
			}
		});
	}
}
