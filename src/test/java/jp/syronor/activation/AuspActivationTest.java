/*
 * Robolectric tests that launch AuspActivation from its launcher intent and check the outcomes: a
 * refusal from the stub licence client, an unbindable licence service, a start with a stored
 * grant, the thirty-day grant expiry and unbinding on close.
 */
package jp.syronor.activation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.kddi.market.alml.lib.ALMLClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuspActivationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Checks that the package's launch intent resolves to AuspActivation, then runs the activity
	 * through create, start and resume; idling the main looper runs the result that AuthCallback
	 * posts, so the dialog exists before any assertions.
	 */
	private ActivityController<AuspActivation> start() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("jp.syronor.activation");
		assertEquals(AuspActivation.class.getName(), intent.getComponent().getClassName());
		ActivityController<AuspActivation> controller = Robolectric.buildActivity(AuspActivation.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static CharSequence message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
	}

	@Test
	public void unlicensedStartIsRefusedAndOkFinishes() {
		AuspActivation activity = start().get();
		assertEquals("認証を行います", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("認証失敗", shadowOf(dialog).getTitle());
		assertEquals("au スマートパスの入会状態が確認できませんでした。", message());
		// The dialog cannot be cancelled, so pressing OK is the only way out; it must finish the
		// activity and leave no grant stored.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(AuspActivation.isAuthorized(app));
	}

	@Test
	public void unbindableServiceShowsDialog123() {
		// Makes bindService return false, so the stub's bind returns -98 and no licence request is
		// made.
		shadowOf(app).declareActionUnbindable(ALMLClient.ACTION);
		start();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("サービスをbindできませんでした。au Marketアプリを確認してもう一度お試しください。", message());
	}

	@Test
	public void grantedStartShowsNothingAndClosesWithoutClient() {
		AuspActivation.grantAuthorization(app);
		start().destroy();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void grantLastsThirtyDays() {
		assertFalse(AuspActivation.isAuthorized(app));
		long before = System.currentTimeMillis();
		AuspActivation.grantAuthorization(app);
		assertTrue(AuspActivation.isAuthorized(app));
		SharedPreferences prefs = app.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE);
		// 30 days is 30 × 86,400,000 = 2,592,000,000 ms, which is beyond int range; the 30L
		// literal keeps the product in long.
		assertTrue(prefs.getLong("KDDI_AUTH_EXPIRED", 0) >= before + 30L * 24 * 60 * 60 * 1000);
		// Setting the expiry to a moment already past makes isAuthorized false again.
		prefs.edit().putLong("KDDI_AUTH_EXPIRED", before).commit();
		assertFalse(AuspActivation.isAuthorized(app));
	}

	@Test
	public void closingUnbindsService() {
		start().destroy();
		// Destroying the activity must release the one connection the stub bound.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
