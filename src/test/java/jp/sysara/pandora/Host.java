package jp.sysara.pandora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.microsoft.identity.client.AuthenticationActivity;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import jp.sysara.pandora.graph.AuthActivity;
import jp.sysara.pandora.graph.AuthenticationManager;
import jp.sysara.pandora.jota.plus.JotaTextEditor;
import jp.sysara.pandora.jota.plus.fileadapter.Directory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, shared by the tests and the start. Robolectric's bindService creates no
 * service, so this context binds as Android does: it resolves the intent against the manifest,
 * builds the service, calls onBind and delivers onServiceConnected on the main looper.
 */
public class Host extends ContextWrapper {

	private Host() {
		super(RuntimeEnvironment.getApplication());
	}

	/** Makes the app bind through the host, with no account or instance left from an earlier test. */
	public static void install() {
		JotaTextEditor.sContext = new Host();
		AuthenticationManager.getInstance().disconnect();
	}

	@Override
	public boolean bindService(final Intent service, final ServiceConnection conn, int flags) {
		final ResolveInfo info = getPackageManager().resolveService(service, 0);
		if (info == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
				IBinder binder = Robolectric.buildService(type, service).create().get().onBind(service);
				if (binder != null) {
					conn.onServiceConnected(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), binder);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
		return true;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
	}

	/** Binds from the main thread, as the editor does, and hands back the service's binder. */
	public static IBinder bind(Intent service) {
		final IBinder[] bound = new IBinder[1];
		JotaTextEditor.sContext.bindService(service, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return bound[0];
	}

	/** Opens the login screen and answers the stand-in sign-in page with RESULT_OK and this name. */
	public static AuthActivity signIn(String account) {
		AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, new Intent(Directory.ACTION_LOGIN)).setup().get();
		answerSignInPage(activity, Activity.RESULT_OK, account);
		return activity;
	}

	/** A null account answers with no result data. */
	public static void answerSignInPage(Activity activity, int resultCode, String account) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(page.intent, resultCode, account == null ? null : new Intent().putExtra(AuthenticationActivity.EXTRA_ACCOUNT, account));
	}

	/** Runs work on a worker thread, as the app's callers must, while this thread runs the main looper. */
	public static <T> T call(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<>(work);
		Thread worker = new Thread(task);
		worker.start();
		runUntilEnded(worker);
		try {
			return task.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Runs start, then the main looper until every thread that start began has ended and what they
	 * posted has run; a thread may have ended already, while start ran the looper.
	 */
	public static void runUntilWorkersEnd(Runnable start) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		start.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				runUntilEnded(thread);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void runUntilEnded(Thread thread) throws InterruptedException {
		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
