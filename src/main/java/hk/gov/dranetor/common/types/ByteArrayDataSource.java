/*
 * Wraps a byte array and a content type as a read-only DataSource. Each getInputStream call opens
 * a new stream over the same array, so the data can be read more than once.
 */
package hk.gov.dranetor.common.types;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ByteArrayDataSource implements DataSource {
  private byte[] m_data = null;
  private String m_contentType = null;

  public ByteArrayDataSource(byte[] bArray, String contentType) {
	// The array is kept by reference, so later changes by the caller show up in streams opened
	// afterwards.
	m_data = bArray;
	m_contentType = contentType;
  }

  public String getContentType() {
	return m_contentType;
  }

  public String getName() {
	return "ByteArrayDataSource";
  }

  public InputStream getInputStream() throws IOException {
	// A null array fails here with an IOException, not later when the stream is read.
	if (m_data == null) {
	  throw new IOException("no content");
	}
	return new ByteArrayInputStream(m_data);
  }

  public OutputStream getOutputStream() throws IOException {
	throw new IOException("method not supported");
  }
}
