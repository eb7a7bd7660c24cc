/*
 * Reads a whole file into a byte array through a chunk buffer, and sniffs the first bytes of a
 * stream to decide whether it holds UTF-8 XML. The two parts share only the default buffer size,
 * and neither keeps state between calls.
 */
package hk.gov.dranetor.common.utils.file;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReaderUtils
{
    public static final int DEFAULT_FILE_BUFFER_SIZE = 10240; //10KB
    
    public static byte[] loadFileToByteArray(String fileName) throws IOException
    {
        return loadFileToByteArray(fileName, DEFAULT_FILE_BUFFER_SIZE);
    }
        
    /**
     * The file is copied chunk by chunk into a growing in-memory stream until read reports no
     * bytes, so bufferSize must be positive: a zero-length buffer reads 0 at once and an empty
     * array comes back.
     */
    public static byte[] loadFileToByteArray(String fileName, int bufferSize) throws IOException
    { 
        byte[] readBuf = new byte[bufferSize]; 
        byte[] fileBytes;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream fileInputStream = new FileInputStream(fileName); 
        int readSize; 
        
        try
        {
            while((readSize = fileInputStream.read(readBuf)) > 0) 
            { 
            	byteArrayOutputStream.write(readBuf, 0, readSize); 
            } 
        }
        finally
        {
            fileInputStream.close(); 
        }
        fileBytes = byteArrayOutputStream.toByteArray(); 
		byteArrayOutputStream.close(); 
		
		readBuf = null;
		
		return fileBytes; 
    }
    
	/**
	 * Consumes up to 128 bytes of the stream and does not reset it. A UTF-8 byte order mark is
	 * accepted at once; otherwise an XML declaration is required, and one with no encoding counts
	 * as UTF-8. For <?xml version="1.0" encoding="UTF-8"?>, encodingIdx is 15, so the cut starts
	 * at 28 on the equals sign and leaves utf-8.
	 */
	public static boolean checkUTF8XMLFile(InputStream inputStream) throws IOException
	{
		byte[] buf = new byte[128];
		int count = inputStream.read(buf);
		if (count < 20)
			return false;
		if (((buf[0] & 0xff) == 0xef) &
			((buf[1] & 0xff) == 0xbb) &
			((buf[2] & 0xff) == 0xbf))
			return true;
		if (buf[0] != '<')
			return false;
		
		String s = new String(buf);
		s = s.toLowerCase();
		
		if (!s.startsWith("<?xml "))
			return false;
		int endIdx = s.indexOf("?>");
		if (endIdx == -1)
			return false;
		
		int encodingIdx = s.substring(5, endIdx - 1).indexOf("encoding");
		if (encodingIdx == -1)
			return true;

		// encodingIdx counts from offset 5; the name follows "encoding", "=" and a quote.
		return s.substring(5 + encodingIdx + 8, endIdx).replaceAll("[=\"'\\s]", "").startsWith("utf-8");
	}

}
