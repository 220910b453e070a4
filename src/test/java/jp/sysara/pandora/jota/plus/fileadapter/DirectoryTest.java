/*
 * Checks Directory's path helpers without Android. getName takes the text after the last slash,
 * and that text is empty for a trailing slash. getParent gives null for both relative paths
 * tested.
 */
package jp.sysara.pandora.jota.plus.fileadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DirectoryTest {

	@Test
	public void namesAndParentsOfPaths() {
		assertEquals("b.txt", Directory.getName("/a/b.txt"));
		assertEquals("abc", Directory.getName("abc"));
		assertEquals("", Directory.getName("/a/"));

		assertEquals("/a", Directory.getParent("/a/b"));
		assertEquals("/", Directory.getParent("/a"));
		assertNull(Directory.getParent("a/"));
		assertNull(Directory.getParent("abc"));
	}
}
