/*
 * Checks both adapter streams end to end against a drive held in a temporary folder. Each test
 * signs in, then opens its stream on a worker thread through Host.call, because binding waits on
 * the main looper that the test thread runs.
 */
package jp.sysara.pandora.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.sysara.pandora.Host;

@RunWith(RobolectricTestRunner.class)
public class StreamsTest {

	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// The drive root is read again on each request, so setting it per test points every
		// request at this test's own folder.
		System.setProperty("drive.root", drive.getRoot().getPath());
		Files.write(new File(drive.newFolder("Documents"), "lines.txt").toPath(), "one\ntwo\nthree\n".getBytes());
		Host.install();
		Host.signIn("alice@example.com");
	}

	@Test
	public void readsAFileOfSeveralLines() throws Exception {
		List<String> lines = Host.call(() -> {
			JotaFileInputStream in = new JotaFileInputStream("/Documents/lines.txt");
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"))) {
				return reader.lines().collect(Collectors.toList());
			} finally {
				in.release();
			}
		});
		assertEquals(Arrays.asList("one", "two", "three"), lines);
	}

	@Test
	public void writesAFileOnClose() throws Exception {
		Host.call(() -> {
			JotaFileOutputStream out = new JotaFileOutputStream("/Documents/new/out.txt");
			try {
				out.write('a');
				out.write("bc".getBytes());
				// Writes bytes 1 and 2 of "xdex", that is "de", so the file should read "abcde".
				out.write("xdex".getBytes(), 1, 2);
				out.close();
			} finally {
				out.release();
			}
			return null;
		});
		assertEquals("abcde", new String(Files.readAllBytes(new File(drive.getRoot(), "Documents/new/out.txt").toPath())));
	}

	@Test
	public void aMissingFileCannotBeOpened() {
		// No stream is returned, so there is nothing to release; the constructor's own failure
		// path has already unbound.
		assertThrows(FileNotFoundException.class, () -> Host.call(() -> new JotaFileInputStream("/missing.txt")));
	}
}
