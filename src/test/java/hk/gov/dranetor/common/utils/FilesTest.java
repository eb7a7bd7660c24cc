/*
 * Tests the file helpers. The WriterUtils and ReaderUtils tests check overwriting and appending,
 * reading whole files back, copying a file to a stream, and deciding whether an XML stream is
 * UTF-8. The java2 tests check opening an output stream, reading, size, type checks, listing,
 * deleting and creating temp files. All files except the temp file live under the TemporaryFolder
 * rule.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.gov.dranetor.common.utils.file.ReaderUtils;
import hk.gov.dranetor.common.utils.file.WriterUtils;
import hk.gov.dranetor.common.utils.file.java2.FileUtils;
import hk.gov.dranetor.common.utils.file.java2.Reader;
import hk.gov.dranetor.common.utils.file.java2.Writer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static boolean utf8(String text) throws Exception {
		return ReaderUtils.checkUTF8XMLFile(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
	}

	@Test
	public void writesAndReadsFiles() throws Exception {
		String path = new File(tmp.getRoot(), "out.bin").getPath();
		// false overwrites and true appends, so the file holds "abc" then "abcdef".
		WriterUtils.saveByteArrayToFile("abc".getBytes("UTF-8"), path, false);
		WriterUtils.saveByteArrayToFile("def".getBytes("UTF-8"), path, true);
		// The overload with the extra argument 2 still returns the whole file.
		assertEquals("abcdef", new String(ReaderUtils.loadFileToByteArray(path, 2), "UTF-8"));
		WriterUtils.saveInputStreamToFile(new ByteArrayInputStream("ghi".getBytes("UTF-8")), path, true);
		assertEquals("abcdefghi", new String(ReaderUtils.loadFileToByteArray(path), "UTF-8"));
		// Overwriting replaces all nine earlier bytes with "new".
		WriterUtils.saveByteArrayToFile("new".getBytes("UTF-8"), path, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WriterUtils.saveFileToOutputStream(path, out);
		assertEquals("new", out.toString("UTF-8"));
	}

	@Test
	public void checksUtf8XmlDeclarations() throws Exception {
		// The byte-order mark alone is enough. An encoding of UTF-8 counts in either case and with
		// either quote style, and a declaration with no encoding also counts. Another encoding, no
		// declaration, or plain text gives false.
		assertTrue(utf8("\u00ef\u00bb\u00bf<root>some text here</root>"));
		assertTrue(utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root/>"));
		assertTrue(utf8("<?xml version='1.0' encoding='utf-8'?><root/>"));
		assertTrue(utf8("<?xml version=\"1.0\"?><root>text</root>"));
		assertFalse(utf8("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><root/>"));
		assertFalse(utf8("<root/>"));
		assertFalse(utf8("plain text that is long enough"));
		assertFalse(utf8("<root>no declaration here</root>"));
	}

	@Test
	public void privilegedFileHelpers() throws Exception {
		File dir = tmp.newFolder("dir");
		File file = new File(dir, "a.txt");
		FileOutputStream out = Writer.getOutputStream(file.getPath());
		out.write("hello".getBytes("UTF-8"));
		out.close();
		assertArrayEquals("hello".getBytes("UTF-8"), Reader.read(file.getPath()));
		assertEquals(5, FileUtils.getFileSize(file.getPath()));
		assertTrue(FileUtils.isFile(file.getPath()));
		// isFile is false for a directory. getFileList returns bare names, not paths.
		assertFalse(FileUtils.isFile(dir.getPath()));
		assertTrue(FileUtils.isDirectory(dir.getPath()));
		assertArrayEquals(new String[] { "a.txt" }, FileUtils.getFileList(dir.getPath()));
		assertTrue(FileUtils.deleteFile(file));
		assertFalse(file.exists());
		// The prefix starts the file's name. The file is not under the TemporaryFolder rule, so it
		// is deleted here.
		File temp = FileUtils.createTempFile("dranetor", ".tmp");
		assertTrue(temp.getName().startsWith("dranetor") && temp.isFile());
		assertTrue(FileUtils.deleteFile(temp));
	}
}
