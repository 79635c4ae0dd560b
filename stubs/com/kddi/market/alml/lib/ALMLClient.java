// Stand-in for KDDI's au Market licence library, which no registry serves. It binds to the au
// Market app's licence service, keeps no cache, and always refuses: result 1, never 0.
package com.kddi.market.alml.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ALMLClient {

	public static final String ACTION = "com.kddi.market.alml.lib.ALMLClient.BIND";

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int result);
	}

	private Context bound;
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public int bind(Context context) {
		if (!context.bindService(new Intent(ACTION).setPackage("com.kddi.market"), connection, Context.BIND_AUTO_CREATE)) {
			return -98;
		}
		bound = context;
		return 0;
	}

	public void clearCache(Context context) {
	}

	public void authorizeLicense(String packageName, IALMLClientCallback callback, String key) {
		callback.onAuthorizeLicenseResult(1);
	}

	public void unbind() {
		if (bound != null) {
			bound.unbindService(connection);
			bound = null;
		}
	}
}
