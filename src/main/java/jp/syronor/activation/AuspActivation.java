/*
 * Gates the app on a cached license authorization. onCreate checks a private preferences flag and
 * its expiry, and only if they fail does it bind an ALMLClient, clear its cache and request
 * license authorization with authCallback. A failed bind shows dialog 123, and onCreateDialog maps
 * each status id to a Japanese message in a dialog that cannot be cancelled. grantAuthorization
 * writes the flag and a 30-day expiry that isAuthorized reads, and onDestroy unbinds any client
 * that was created.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;

public class AuspActivation extends Activity {

	Handler handler;

	private ALMLClient client;
	private final ALMLClient.IALMLClientCallback authCallback = new AuthCallback(this);

	public static void grantAuthorization(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("KDDI_AUTH", MODE_PRIVATE).edit();
		prefs.putBoolean("KDDI_AUTH_OK", true);
		// 30 days is 30*24*60*60*1000 = 2,592,000,000 ms, which is past the int range, so the long
		// literals keep the product from overflowing.
		prefs.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() + 30L * 24L * 60L * 60L * 1000L);
		prefs.commit();
	}

	public static boolean isAuthorized(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("KDDI_AUTH", MODE_PRIVATE);
		boolean ok = prefs.getBoolean("KDDI_AUTH_OK", false);
		long expire = prefs.getLong("KDDI_AUTH_EXPIRED", 0);
		// A missing expiry reads as 0, so a flag without an expiry, or with one in the past,
		// returns false.
		return ok && System.currentTimeMillis() < expire;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		handler = new Handler();

		// When already authorized nothing is bound and client stays null.
		if(! isAuthorized(this.getApplicationContext())) {
			// 通常のアクティベーション処理
			client = new ALMLClient();

			final int code = client.bind(this);
			// Only 0 counts as a successful bind; any other code opens the bind-failure dialog.
			if (code == 0) {

				Log.v("AuspActivation" , "bind成功、コード＝" + code);

				// キャッシュのクリア
				client.clearCache(this);

				// 認証を行う
				Toast.makeText(this, "認証を行います", Toast.LENGTH_LONG).show();
				client.authorizeLicense(getPackageName(), authCallback, "SYRONOR");
			} else {

				Log.e("AuspActivation" , "bind失敗、コード＝" + code);

				showDialog(123);
			}

		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		// An id with no case still builds a dialog, with an empty message.
		String dialogMsg = "";
		switch( id ) {
		case -1:
			dialogMsg = "通信に失敗しました。通信環境を確認してお試しください。";
			break;

		case 1:
			dialogMsg = "au スマートパスの入会状態が確認できませんでした。";
			break;

		case -9:
			dialogMsg = "認証に失敗しました。au IDとパスワードを確認してください。";
			break;

		case -2:
			dialogMsg = "KDDIのサーバーと通信できませんでした。しばらくお待ちください。";
			break;

		case -3:
			dialogMsg = "KDDIのサーバーがメンテナンス中です。しばらくお待ちください。";
			break;

		case -4:
			dialogMsg = "認証に失敗しました。au IDとパスワードを確認してください。";
			break;


		case -5:
			dialogMsg = "現在au Marketアプリがアップデート中です。しばらくお待ちください。";
			break;

		case -7:
			dialogMsg = "認証に失敗した回数が多すぎます、しばらくお待ちください。";
			break;

		case -8:
			dialogMsg = "不明なエラーが発生しました、しばらくお待ちください。";
			break;

		case -98:
			dialogMsg = "au Marketアプリに接続できませんでした。もう一度お試し下さい。";
			break;

		case -99:
			dialogMsg = "不明なエラーが発生しました、端末の再起動などを試してください。";
			break;

		case 123:
			dialogMsg = "サービスをbindできませんでした。au Marketアプリを確認してもう一度お試しください。";
			break;

		case 125:
			dialogMsg = "au IDが確認できませんでした。ボタンを押してアプリを終了し、アプリを再起動してください。";
			break;

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("認証失敗");
		builder.setCancelable(false);
		builder.setMessage(dialogMsg);
		builder.setPositiveButton("OK", new ButtonClickListener(this));

		return builder.create();

	}

	@Override
	protected void onDestroy() {
		// The null check covers the authorized path, where no client was ever created.
		if (client != null) {
			client.unbind();
		}
		super.onDestroy();
	}
}
