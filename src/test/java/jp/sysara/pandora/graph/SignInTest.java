/*
 * Exercises AuthActivity's sign-in flows and counts accounts through the shared
 * PublicClientApplication. Host.install in setUp removes accounts left by an earlier test, so
 * every test begins signed out. Sign-ins are answered through Host.answerSignInPage, which returns
 * a result to the page the activity started for result.
 */
package jp.sysara.pandora.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.microsoft.identity.client.MsalUiRequiredException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.sysara.pandora.Host;
import jp.sysara.pandora.jota.plus.fileadapter.Directory;
import jp.sysara.pandora.jota.plus.fileadapter.JotaDirectory;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		Host.install();
	}

	private static int accounts() throws Exception {
		return AuthenticationManager.getInstance().getPublicClient().getUsers().size();
	}

	private static AuthActivity login(Intent intent) {
		return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
	}

	@Test
	public void signsInOnThePageThenSilentlyWithTheOneAccount() throws Exception {
		AuthActivity first = Host.signIn("alice@example.com");
		assertTrue(first.isFinishing());
		assertEquals(1, accounts());
		String token = AuthenticationManager.getInstance().getAccessToken();

		AuthActivity second = login(new Intent(Directory.ACTION_LOGIN));
		// With an account already present, no page is started: the token is fetched silently and
		// replaced, so it differs from the first one.
		assertNull(shadowOf(second).getNextStartedActivityForResult());
		assertTrue(second.isFinishing());
		assertNotEquals(token, AuthenticationManager.getInstance().getAccessToken());
	}

	@Test
	public void aCancelledOrNamelessSignInLeavesNoAccount() throws Exception {
		AuthActivity cancelled = login(new Intent(Directory.ACTION_LOGIN));
		// A null account answers RESULT_CANCELED with no data; the empty name below is answered
		// OK, yet neither adds an account.
		Host.answerSignInPage(cancelled, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		AuthActivity nameless = login(new Intent(Directory.ACTION_LOGIN));
		Host.answerSignInPage(nameless, Activity.RESULT_OK, "");
		assertTrue(nameless.isFinishing());
		assertEquals(0, accounts());
	}

	@Test
	public void aSilentSignInThatNeedsThePageWaitsForIt() throws Exception {
		AuthActivity activity = login(new Intent(Directory.ACTION_LOGIN));
		// Takes the page started on launch off the queue, so the answer below goes to a page that
		// onError must start again.
		shadowOf(activity).getNextStartedActivityForResult();
		activity.onError(new MsalUiRequiredException("The sign-in has expired"));
		// A UI-required error keeps the activity open instead of finishing it.
		assertFalse(activity.isFinishing());
		Host.answerSignInPage(activity, Activity.RESULT_OK, "alice@example.com");
		assertTrue(activity.isFinishing());
		assertEquals(1, accounts());
	}

	@Test
	public void signOutRemovesEveryAccount() throws Exception {
		Host.signIn("alice@example.com");
		// EXTRA_LOGIN false asks for sign-out: every account is removed and the activity finishes
		// without a page.
		AuthActivity logout = login(new Intent(Directory.ACTION_LOGIN).putExtra(AuthActivity.EXTRA_LOGIN, false));
		assertTrue(logout.isFinishing());
		assertEquals(0, accounts());
	}

	@Test
	public void isLoggedinOnlyAfterASignIn() throws Exception {
		// isLoggedin binds a service, so it runs on a worker thread through Host.call.
		assertFalse(Host.call(() -> new JotaDirectory().isLoggedin()));
		Host.signIn("alice@example.com");
		assertTrue(Host.call(() -> new JotaDirectory().isLoggedin()));
	}

	@Test
	public void aNewerInterfaceOrAForeignCallerIsTurnedAway() {
		AuthActivity newer = login(new Intent(Directory.ACTION_LOGIN).putExtra("ifversion", 6));
		assertTrue(newer.isFinishing());
		assertNull(shadowOf(newer).getNextStartedActivityForResult());

		ActivityController<AuthActivity> foreign = Robolectric.buildActivity(AuthActivity.class, new Intent(Directory.ACTION_LOGIN));
		// The calling package must be set before setup runs onCreate, so the controller is built
		// first and set up afterwards.
		shadowOf(foreign.get()).setCallingPackage("com.example.other");
		assertTrue(foreign.setup().get().isFinishing());
		assertNull(shadowOf(foreign.get()).getNextStartedActivityForResult());
	}
}
