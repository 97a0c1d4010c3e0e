package pl.ixdavex.pracacom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import pl.ixdavex.pracacom.ui.SearchResultFragActivity;
import pl.ixdavex.pracacom.webservice.WSIntentService;

/**
 * Does the host's part under Robolectric: the API stand-in, recorded service starts and recorded
 * activity starts.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Starts the API stand-in, runs AsyncTasks inline and gives the app a fresh database and
	 * broadcast manager (both keep a static instance across tests).
	 */
	public static ApiServer start() {
		// Runs AsyncTasks, such as database writes, to completion before the calling line returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Forgets the cached helper, so the next getHelper call opens the database again.
		OpenHelperManager.setHelper(null);
		// The field is set by name through reflection; renaming it in the library breaks this
		// line.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		return ApiServer.start();
	}

	/**
	 * Runs the main looper and each recorded WSIntentService start until none is left.
	 */
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Starts recorded while a service handles its intent are queued too, so the loop runs
		// until none remain.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			WSIntentService service = Robolectric.buildService(WSIntentService.class, intent).create().get();
			try {
				// onHandleIntent is protected, hence reflection. It runs on this thread, not on a
				// service worker thread.
				Method handle = WSIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Delivers what the service posted to the main looper before the next start is
			// handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Starts the activity that from recorded as started, which has to be of the given class.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when a different activity was started. With none started the intent is
		// null and this line throws.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Starts the results screen with the intent SearchFragment builds.
	 */
	public static ActivityController<SearchResultFragActivity> results(String job, String location) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultFragActivity.class);
		intent.putExtra("job", job);
		intent.putExtra("location", location);
		// These keys and values mirror what SearchFragment puts in its intent; they have to change
		// together.
		intent.putExtra("action_type", 0);
		intent.putExtra("recreateActivity", false);
		ActivityController<SearchResultFragActivity> c = Robolectric.buildActivity(SearchResultFragActivity.class, intent).setup();
		settle();
		return c;
	}

	/** A slow finger drag of dy pixels over the view. */
	public static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Touches the view's centre.
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move comes 500 ms after the down, keeping the speed low. For example, 300 px over
		// 0.5 s is 600 px/s.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The texts a user sees on the activity's screen, in view order.
	 */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks ancestors, so hidden views and their whole subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
