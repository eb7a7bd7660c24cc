/*
 * Opens a FileOutputStream for a name or File inside AccessController.doPrivileged, so the open
 * uses this code's permissions under a security manager. Existing content is truncated, since
 * neither path opens in append mode. The stream is returned open for the caller to close, and a
 * PrivilegedActionException is unwrapped to the IOException that run threw.
 */
package hk.gov.dranetor.common.utils.file.java2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class Writer {
	public static FileOutputStream getOutputStream(String filename) throws IOException {
		try {
			FileOutputStream result =
					(FileOutputStream) AccessController.doPrivileged(
							new WriterPrivilegedExceptionAction(filename));

			return result;
		}
		catch (PrivilegedActionException e) {
			throw (IOException) e.getException();
		}
	}

	public static FileOutputStream getOutputStream(File file) throws IOException {
		try {
			FileOutputStream result =
					(FileOutputStream) AccessController.doPrivileged(
							new WriterPrivilegedExceptionAction(file));

			return result;
		}
		catch (PrivilegedActionException e) {
			throw (IOException) e.getException();
		}
	}

	private static class WriterPrivilegedExceptionAction implements PrivilegedExceptionAction {

		/**
		 * Returns null only when the constructor received null, which getOutputStream passes on
		 * unchanged.
		 */
		public Object run() throws IOException {
			if (m_filename != null) {
				return new FileOutputStream(m_filename);
			}

			if (m_file != null) {
				return new FileOutputStream(m_file);
			}

			return null;
		}

		WriterPrivilegedExceptionAction(String filename) {
			m_filename = filename;
		}

		WriterPrivilegedExceptionAction(File file) {
			m_file = file;
		}

		private String m_filename = null;
		private File m_file = null;
	}

	private static int BUFFER_SIZE = 8192;
}
