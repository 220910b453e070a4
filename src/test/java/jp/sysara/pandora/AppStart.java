package jp.sysara.pandora;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.sysara.pandora.jota.plus.fileadapter.JotaFileAdapterActivity;

/**
 * The start (README): runs the app in its host, Robolectric, as Android and the editor would. It
 * signs in the account that -Daccount names on the sign-in page, launches the launcher screen on
 * the drive folder that -Ddrive.root names, and prints what the app logged and the drive's files.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.install();
		Host.signIn(System.getProperty("account", "user@example.com"));
		Host.runUntilWorkersEnd(() -> Robolectric.buildActivity(JotaFileAdapterActivity.class).setup());

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + " " + item.msg);
		}
		Path drive = Paths.get(System.getProperty("drive.root"));
		try (Stream<Path> files = Files.walk(drive)) {
			files.forEach(file -> System.out.println("drive: /" + drive.relativize(file)));
		}
	}
}
