/*
 * Launches the launcher activity on a temporary drive and checks its effects through the log and
 * the drive's files. launch() waits for every thread the launch starts and for what those threads
 * post to the main looper, so the assertions see finished work. Signed in, the activity reads
 * Documents/aaa.txt and writes Documents/bbb.txt; signed out, it sends the login action and
 * finishes.
 */
package jp.sysara.pandora.jota.plus.fileadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.sysara.pandora.Host;
import jp.sysara.pandora.jota.plus.skydrive.R;

@RunWith(RobolectricTestRunner.class)
public class JotaFileAdapterActivityTest {

	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	private JotaFileAdapterActivity activity;

	@Before
	public void setUp() throws Exception {
		System.setProperty("drive.root", drive.getRoot().getPath());
		Files.write(new File(drive.newFolder("Documents"), "aaa.txt").toPath(), "first\n\nthird\n".getBytes());
		Host.install();
	}

	private void launch() throws InterruptedException {
		Host.runUntilWorkersEnd(() -> activity = Robolectric.buildActivity(JotaFileAdapterActivity.class).setup().get());
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void signedInItReadsAaaAndWritesBbb() throws Exception {
		// A folder named null holding two files; after the run only n.txt is left, so the activity
		// has deleted delete.me.
		File folder = drive.newFolder("Documents", "null");
		Files.write(new File(folder, "n.txt").toPath(), "n".getBytes());
		Files.write(new File(folder, "delete.me").toPath(), "d".getBytes());
		Host.signIn("alice@example.com");
		launch();
		// The two tags differ only in length; the empty middle line of aaa.txt is logged as a
		// single space.
		assertEquals(Arrays.asList("first", " ", "third"), logs("=================>"));
		List<String> listed = logs("==================>");
		assertEquals(3, listed.size());
		assertTrue(listed.get(2).startsWith("/Documents/null/n.txt|1 bytes "));
		assertEquals(Arrays.asList("n.txt"), Arrays.asList(folder.list()));
		List<String> bbb = Files.readAllLines(new File(drive.getRoot(), "Documents/bbb.txt").toPath());
		assertEquals(9, bbb.size());
		assertEquals("This is JotaFileOutputStream!!", bbb.get(8));
	}

	@Test
	public void notSignedInItOpensTheLoginScreenAndFinishesAsLogoutDoes() throws Exception {
		launch();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(Directory.ACTION_LOGIN, login.getAction());
		assertTrue(activity.isFinishing());
		Directory.destroy();

		activity.findViewById(R.id.logout).performClick();
		Intent logout = shadowOf(activity).getNextStartedActivity();
		assertEquals(Directory.ACTION_LOGIN, logout.getAction());
		// The logout intent is addressed to this app's own package, so only its own login screen
		// can receive it.
		assertEquals(activity.getPackageName(), logout.getPackage());
	}
}
