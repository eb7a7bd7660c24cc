/*
 * Reads files with the stream opened inside AccessController.doPrivileged, so opening uses this
 * code's permissions under a security manager while reading runs in the caller's context. read
 * drains the whole file into a byte array and closes it; the getInputStream variants hand back the
 * open stream, which the caller must close. Failures to open arrive as PrivilegedActionException
 * and are unwrapped back to the IOException that run threw.
 */
package hk.gov.dranetor.common.utils.file.java2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class Reader {

	public static byte[] read(String filename) throws IOException {
		FileInputStream inStream = null;
		try {
			inStream =
					(FileInputStream) AccessController.doPrivileged(
							new ReaderPrivilegedExceptionAction(filename));

		}
		catch (PrivilegedActionException e) {
			// The cast holds because run declares IOException as its only checked exception.
			throw (IOException) e.getException();
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int byteRead;

		try {
			// Copies in BUFFER_SIZE chunks until end of file, so an empty file yields an empty
			// array.
			while ((byteRead = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, byteRead);
			}
		}
		finally {
			inStream.close();
		}

		byte[] result = outStream.toByteArray();

		outStream.close();

		return result;
	}

	public static FileInputStream getInputStream(String filename) throws IOException {
		try {
			FileInputStream result =
					(FileInputStream) AccessController.doPrivileged(
							new ReaderPrivilegedExceptionAction(filename));
			return result;
		}
		catch (PrivilegedActionException e) {
			throw (IOException) e.getException();
		}
	}

	public static FileInputStream getInputStream(File file) throws IOException {
		try {
			FileInputStream result =
					(FileInputStream) AccessController.doPrivileged(
							new ReaderPrivilegedExceptionAction(file));
			return result;
		}
		catch (PrivilegedActionException e) {
			throw (IOException) e.getException();
		}
	}

	private static class ReaderPrivilegedExceptionAction implements PrivilegedExceptionAction {

		/**
		 * The name is tried first; with neither set, null is returned.
		 */
		public Object run() throws IOException {
			if (m_filename != null) {
				return new FileInputStream(m_filename);
			}

			if (m_file != null) {
				return new FileInputStream(m_file);
			}

			return null;
		}

		ReaderPrivilegedExceptionAction(String filename) {
			m_filename = filename;
		}

		ReaderPrivilegedExceptionAction(File file) {
			m_file = file;
		}

		private String m_filename = null;
		private File m_file = null;
	}

	private static int BUFFER_SIZE = 8192;
}
