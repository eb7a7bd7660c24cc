/*
 * Runs single File queries and changes inside AccessController.doPrivileged, so they use this
 * code's own permissions when a security manager is active. Each public method builds a
 * FilePrivilegedExceptionAction carrying a type code plus a name, a File, or a prefix and suffix;
 * run dispatches on that code and boxes the result, which the caller casts and unboxes. A checked
 * exception from run reaches the caller wrapped in PrivilegedActionException.
 */
package hk.gov.dranetor.common.utils.file.java2;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

public class FileUtils {

	/**
	 * A null result maps to 0, and a missing file also gives 0 through File.length.
	 */
	public static long getFileSize(String filename) throws Exception {
		Long fileSize =
				(Long) AccessController.doPrivileged(
						new FilePrivilegedExceptionAction(FILE_SIZE_PRIVILEGE, filename));

		if (fileSize != null) {
			return fileSize.longValue();
		}

		return 0;
	}

	public static boolean isDirectory(String filename) throws Exception {
		Boolean result =
				(Boolean) AccessController.doPrivileged(
						new FilePrivilegedExceptionAction(IS_DIRECTORY_PRIVILEGE, filename));

		return result.booleanValue();
	}

	public static boolean isFile(String filename) throws Exception {
		Boolean result =
				(Boolean) AccessController.doPrivileged(
						new FilePrivilegedExceptionAction(IS_FILE_PRIVILEGE, filename));

		return result.booleanValue();
	}

	/**
	 * The file is created in the default temporary directory, and File.createTempFile rejects a
	 * prefix shorter than three characters.
	 */
	public static File createTempFile(String prefix, String suffix) throws Exception {
		File tmp =
				(File) AccessController.doPrivileged(
						new FilePrivilegedExceptionAction(prefix, suffix));

		return tmp;
	}

	/**
	 * Returns File.list as it is, which is null when the path is not a directory or cannot be
	 * read.
	 */
	public static String[] getFileList(String filename) throws Exception {
		String result[] =
				(String[]) AccessController.doPrivileged(
						new FilePrivilegedExceptionAction(FILE_LIST_PRIVILEGE, filename));

		return result;
	}

	public static boolean deleteFile(File file) throws Exception {
		Boolean result =
				(Boolean) AccessController.doPrivileged(
						new FilePrivilegedExceptionAction(FILE_DELETE_PRIVILEGE, file));

		return result.booleanValue();
	}

	/**
	 * Type codes that choose the branch in run; each public method passes exactly one, and
	 * createTempFile gets TEMP_FILE_PRIVILEGE through the two-string constructor.
	 */
	private static final int FILE_SIZE_PRIVILEGE = 1;
	private static final int IS_DIRECTORY_PRIVILEGE = 2;
	private static final int TEMP_FILE_PRIVILEGE = 3;
	private static final int FILE_LIST_PRIVILEGE = 4;
	private static final int FILE_DELETE_PRIVILEGE = 5;
	private static final int IS_FILE_PRIVILEGE = 6;

	private static class FilePrivilegedExceptionAction implements PrivilegedExceptionAction {

		public Object run() throws Exception {
			if (m_privilegeType == FILE_SIZE_PRIVILEGE) {
				File file = new File(m_filename);
				return new Long(file.length());
			} else if (m_privilegeType == IS_DIRECTORY_PRIVILEGE) {
				File file = new File(m_filename);
				boolean result = file.isDirectory();
				return new Boolean(result);
			} else if (m_privilegeType == TEMP_FILE_PRIVILEGE) {
				return File.createTempFile(m_prefix, m_suffix);
			} else if (m_privilegeType == FILE_LIST_PRIVILEGE) {
				File file = new File(m_filename);
				return file.list();
			} else if (m_privilegeType == FILE_DELETE_PRIVILEGE) {
				boolean result = m_file.delete();
				return new Boolean(result);
			} else if (m_privilegeType == IS_FILE_PRIVILEGE) {
				File file = new File(m_filename);
				boolean result = file.isFile();
				return new Boolean(result);
			} else {
				// Any code outside 1 to 6, including the field default 0, ends here with null.
				return null;
			}
		}

		/**
		 * Each constructor fills only the fields its type reads; the rest stay null.
		 */
		FilePrivilegedExceptionAction(int privilegeType, String filename) {
			m_privilegeType = privilegeType;
			m_filename = filename;
		}

		FilePrivilegedExceptionAction(int privilegeType, File file) {
			m_privilegeType = privilegeType;
			m_file = file;
		}

		FilePrivilegedExceptionAction(String prefix, String suffix) {
			m_privilegeType = TEMP_FILE_PRIVILEGE;
			m_prefix = prefix;
			m_suffix = suffix;
		}

		private String m_filename = null;
		private File m_file = null;
		private String m_prefix = null;
		private String m_suffix = null;
		private int m_privilegeType = 0;
	}
}
