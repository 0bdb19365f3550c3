/*
 * Robolectric takes AppActivity through its lifecycle before each test, and each test drives it as
 * Android or the native side would. Results are read back through log lines under
 * AppActivity.DBG_TAG, ShowLayer's static popupWindow field read by reflection, the latest
 * AlertDialog, and the notification manager's shadow. The SMS stub answers each order unpaid by
 * posting to the main looper, so tests call idle() before checking an order's outcome. Paused
 * records whether the activity last paused or resumed.
 */
package com.alverio.zsxc.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.daldenix.pop.ShowLayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Drives AppActivity as Android starts it, playing the native caller's part. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private AppActivity activity;
	private final Paused paused = new Paused();

	@Before
	public void start() {
		// setup() runs create, start and resume, so the content view and the billing init logs
		// exist before any test body runs.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Registered after setup, so now starts false and changes only on pause or resume calls
		// made during the test.
		activity.registerActivityLifecycleCallbacks(paused);
	}

	@After
	public void dismissPopup() throws Exception {
		// popupWindow is static, so a popup left showing would carry into the next test; a touch
		// dismisses it and clears the field.
		if (popup() != null) {
			touch(popup());
		}
	}

	@Test
	public void startsWithEngineViewAndBilling() {
		assertSame(activity, AppActivity.activity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertTrue(logged("purchase.setAppInfo(YOUR_MM_APP_ID,...)."));
		assertTrue(logged("purchase.init(" + activity + "," + activity + ")."));
	}

	@Test
	public void payRequestFromAnotherThreadOrdersOnMainThreadAndReportsUnpaid() throws Exception {
		// The call runs off the main thread, as the native caller would make it.
		Thread nativeThread = new Thread(() -> AppActivity.JavaPay(3, 7));
		nativeThread.start();
		nativeThread.join();
		// Before idling, the order has only been posted to the main looper, not handled.
		assertFalse(logged("handleMessage()30000883417412"));
		idle();
		assertEquals(1, count("handleMessage()30000883417412"));
		// The stub answers NOT_PAID with no result map, which is reported as 0.
		assertTrue(logged("payBack(paySucc)0"));

		// A second argument pair logs the same pay code, so the count at that code rises to 2.
		AppActivity.JavaPay(10, 0);
		idle();
		assertEquals(2, count("handleMessage()30000883417412"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void billingResultPaidOnlyWithResultMap() {
		HashMap<String, String> result = new HashMap<>();
		result.put("Paycode", "30000883417412");
		result.put("TradeID", "T1");
		// The same code 1001 gives 1 with a map and 0 with null, so the map decides the outcome,
		// not the code alone.
		activity.onBillingFinish(1001, result);
		assertTrue(logged("payBack(paySucc)1"));
		assertFalse(logged("payBack(paySucc)0"));

		activity.onBillingFinish(1001, null);
		assertTrue(logged("payBack(paySucc)0"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backKeyShowsPopupWhoseOpenPlacesOrderEight() throws Exception {
		// ACTION_DOWN is consumed and shows the popup; ACTION_UP is not consumed.
		assertTrue(back(KeyEvent.ACTION_DOWN));
		assertTrue(popup().isShowing());
		assertFalse(back(KeyEvent.ACTION_UP));

		PopupWindow shown = popup();
		// The open button dismisses the popup and clears the static field at once, but its order
		// is handled only once the looper idles.
		shown.getContentView().findViewById(R.id.open).performClick();
		assertFalse(shown.isShowing());
		assertNull(popup());
		idle();
		assertTrue(logged("handleMessage()30000883417417"));
	}

	@Test
	public void popupDismissedByTouchOrBackShowsAgainOnBack() throws Exception {
		back(KeyEvent.ACTION_DOWN);
		// Showing the popup pauses the activity; a touch on its margin dismisses it and resumes.
		assertTrue(paused.now);
		PopupWindow first = popup();
		touch(first);
		assertFalse(first.isShowing());
		assertNull(popup());
		assertFalse(paused.now);

		back(KeyEvent.ACTION_DOWN);
		PopupWindow second = popup();
		assertTrue(second.isShowing());
		// Back while a popup is showing dismisses it, and the next back builds a new PopupWindow
		// instead of reusing the old one.
		back(KeyEvent.ACTION_DOWN);
		assertFalse(second.isShowing());
		back(KeyEvent.ACTION_DOWN);
		assertNotSame(second, popup());
		assertTrue(popup().isShowing());
	}

	@Test
	public void quitDialogOnlyAfterBackUntilCancelled() throws Exception {
		// Without the popup's close button, this call shows no dialog.
		AppActivity.JavaPay(-1, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		back(KeyEvent.ACTION_DOWN);
		popup().getContentView().findViewById(R.id.close).performClick();
		assertNull(popup());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(paused.now);
		// After the dialog is cancelled, the same call shows no new one, since the latest dialog
		// is still the old one.
		AppActivity.JavaPay(-1, 0);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		back(KeyEvent.ACTION_DOWN);
		popup().getContentView().findViewById(R.id.open).performClick();
		idle();
		AlertDialog afterOrder = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, afterOrder);
		// Cancelling the dialog that follows an order also resumes and, as before, keeps
		// JavaPay(-1, 0) from showing another.
		afterOrder.cancel();
		idle();
		assertFalse(paused.now);
		AppActivity.JavaPay(-1, 0);
		assertSame(afterOrder, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void checkNameKeepsOwnPackageRunning() {
		// Only the activity's own package name is checked, and it must not finish the activity.
		activity.checkName(activity.getPackageName());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void notifyPostsAndReplacesNotificationTen() throws Exception {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// jinNotify is private, so it is reached through reflection.
		Method jinNotify = AppActivity.class.getDeclaredMethod("jinNotify");
		jinNotify.setAccessible(true);

		jinNotify.invoke(activity);
		// Polling, rather than idling the looper, also waits for a notification posted off the
		// main thread.
		Notification first = awaitNotification(manager, null);
		assertEquals("功夫熊猫通知您：", shadowOf(first).getContentTitle().toString());
		assertEquals("海量礼包，快来领取吧！@%￥￥￥￥", shadowOf(first).getContentText().toString());
		assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(AppActivity.class.getName(),
				shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());

		jinNotify.invoke(activity);
		awaitNotification(manager, first);
		// Both posts use id 10, so the second replaces the first and the manager holds one.
		assertEquals(1, shadowOf(manager).size());
	}

	@Test
	public void notifyActivityMainLogs() {
		NotifyActivity.main(new String[0]);
		assertTrue(logged("NotifyActivity:..."));
	}

	/** Follows onPause and onResume, including the calls that AppActivity makes itself. */
	private static class Paused implements Application.ActivityLifecycleCallbacks {
		boolean now;

		@Override
		public void onActivityPaused(Activity activity) {
			now = true;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			now = false;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	private boolean back(int action) {
		// Calls onKeyDown directly, bypassing key dispatch, and returns whether the key was
		// consumed.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	private static PopupWindow popup() throws Exception {
		Field field = ShowLayer.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		return (PopupWindow) field.get(null);
	}

	/** A touch on the popup's margin, outside its buttons. */
	private static void touch(PopupWindow popup) {
		// Only a down event at point (1, 1) is sent, with no up, so the down alone must dismiss
		// the popup.
		popup.getContentView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static Notification awaitNotification(NotificationManager manager, Notification previous)
			throws InterruptedException {
		// 100 tries 50 ms apart wait about 5 seconds; a notification identical to previous is
		// skipped, so passing the first one waits for its replacement.
		for (int i = 0; i < 100; i++) {
			Notification posted = shadowOf(manager).getNotification(10);
			if (posted != null && posted != previous) {
				return posted;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("notification 10 not posted");
	}

	private static void idle() {
		// Runs every task already queued on the main looper, including the stub's billing answers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String message) {
		return count(message) > 0;
	}

	private static int count(String message) {
		int n = 0;
		// ShadowLog keeps every line logged during the test, so counts accumulate: two orders for
		// one pay code give 2.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppActivity.DBG_TAG)) {
			if (item.msg.equals(message)) {
				n++;
			}
		}
		return n;
	}
}
