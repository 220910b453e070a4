/*
 * Drives the directory adapter service through its remote interface after a sign-in, against a
 * temporary drive holding top.txt, a Documents folder with a spaced file name, and an empty sub
 * folder. Host.bind returns the binder directly, so these calls run on the test thread. The last
 * test covers failures, including intents carrying ifversion 6 on all three adapter services.
 */
package jp.sysara.pandora.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.sysara.pandora.Host;
import jp.sysara.pandora.file.IDirectoryAdapter;
import jp.sysara.pandora.jota.plus.fileadapter.JotaDirectory;

@RunWith(RobolectricTestRunner.class)
public class DirectoryAdapterServiceTest {

	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	/**
	 * Has no provider; each test registers a stream for it on the shadow content resolver, which
	 * readFile and writeFile then use.
	 */
	private final Uri uri = Uri.parse("content://jp.sysara.pandora.test/file");
	private IDirectoryAdapter adapter;
	private File top;

	@Before
	public void setUp() throws Exception {
		System.setProperty("drive.root", drive.getRoot().getPath());
		top = new File(drive.getRoot(), "top.txt");
		Files.write(top.toPath(), "hello".getBytes());
		drive.newFolder("Documents", "sub");
		Files.write(new File(drive.getRoot(), "Documents/a b.txt").toPath(), "0123456789".getBytes());
		Host.install();
		Host.signIn("alice@example.com");
		adapter = IDirectoryAdapter.Stub.asInterface(Host.bind(new Intent("jp.sysara.pandora.jota.file.directory")
				.setPackage("jp.sysara.pandora.jota.plus.skydrive")));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void listsFoldersAndFiles() throws Exception {
		// Folder entries end in a slash and carry nothing else. File entries are pipe-separated:
		// path, a size text starting with the byte count, last-modified milliseconds and the raw
		// size.
		String[] root = adapter.ListFiles("/");
		assertEquals(2, root.length);
		assertEquals("/Documents/", root[0]);
		String[] file = root[1].split("\\|");
		assertEquals("/top.txt", file[0]);
		assertTrue(file[1].startsWith("5 bytes "));
		assertEquals(String.valueOf(top.lastModified()), file[2]);
		assertEquals("5", file[3]);

		String[] documents = adapter.ListFiles("/Documents");
		// A folder path without a trailing slash also lists, and entries come sorted by name, so
		// the file precedes sub/.
		assertEquals("/Documents/a b.txt", documents[0].split("\\|")[0]);
		assertEquals("/Documents/sub/", documents[1]);
	}

	@Test
	public void readsIntoAContentUri() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(uri, out);
		// Returns 0 on success and 1 for a missing file, as checked below.
		assertEquals(0, adapter.readFile("/Documents/a b.txt", uri));
		assertEquals("0123456789", out.toString());
	}

	@Test
	public void writesFromAContentUri() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("new".getBytes()));
		// 3 matches the length of "new"; the New folder does not exist yet and is created by the
		// write.
		assertEquals(0, adapter.writeFile("/New/b.txt", uri, 3));
		assertEquals("new", read(new File(drive.getRoot(), "New/b.txt")));
	}

	@Test
	public void deletes() throws Exception {
		assertTrue(adapter.delete("/Documents"));
		assertFalse(new File(drive.getRoot(), "Documents").exists());
	}

	@Test
	public void copies() throws Exception {
		assertTrue(adapter.copy("/top.txt", "/Documents/copy.txt"));
		assertEquals("hello", read(new File(drive.getRoot(), "Documents/copy.txt")));
	}

	@Test
	public void tellsTheLastModifiedTime() throws Exception {
		assertEquals(top.lastModified(), adapter.lastModified("/top.txt"));
	}

	@Test
	public void aMissingFileOrAccountOrANewerInterfaceFails() throws Exception {
		// Each call reports a missing path its own way: 1, a time of 0, or false.
		assertEquals(1, adapter.readFile("/missing.txt", uri));
		assertEquals(0, adapter.lastModified("/missing.txt"));
		assertFalse(adapter.delete("/missing.txt"));
		assertFalse(adapter.copy("/missing.txt", "/copy.txt"));

		AuthenticationManager.getInstance().disconnect();
		// After disconnect, listing through JotaDirectory answers null rather than throwing; it
		// binds, so it runs through Host.call.
		assertNull(Host.call(() -> new JotaDirectory().listFiles("/")));

		Intent newer = new Intent().putExtra("ifversion", 6).putExtra("jp.sysara.pandora.jota.file.FILE", "/top.txt");
		for (Class<? extends Service> type : new Class[] {DirectoryAdapterService.class,
				FileInputAdapterService.class, FileOuputAdapterService.class}) {
			// onBind answering null refuses the binding.
			assertNull(Robolectric.buildService(type).create().get().onBind(newer));
		}
	}
}
