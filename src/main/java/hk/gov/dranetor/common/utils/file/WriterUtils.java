/*
 * Moves bytes between memory, files and streams: one method writes an array to a file, one drains
 * an input stream into a file, and one copies a file to an output stream, the last two through a
 * 10 KB chunk buffer. appendMode chooses between adding to the end of the file and truncating it.
 */
package hk.gov.dranetor.common.utils.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WriterUtils {
    
    public static final int DEFAULT_FILE_BUFFER_SIZE = 10240; //10KB
    
    public static void saveByteArrayToFile(byte[] bytesToSave, String fileName, boolean appendMode) throws IOException
    {
        FileOutputStream fileOutputStr = new FileOutputStream(fileName, appendMode);
        try
        {
            fileOutputStr.write(bytesToSave);
        }
        finally
        {
            fileOutputStr.close();
        }
    }
    
    /**
     * Both the file and the caller's input stream are closed in every case, so the stream cannot
     * be reused afterwards.
     */
    public static void saveInputStreamToFile(InputStream inputStream, String fileName, boolean appendMode) throws IOException
    {
        FileOutputStream fileOutputStr = new FileOutputStream(fileName, appendMode);
        
        byte[] readBuffer = new byte[DEFAULT_FILE_BUFFER_SIZE];
        int readSize;
        
        try
        {
            while ((readSize = inputStream.read(readBuffer)) > 0)
            {
                fileOutputStr.write(readBuffer, 0, readSize);
            }
            
            fileOutputStr.flush();
        }
        finally
        {
            fileOutputStr.close();
            inputStream.close();
        }
    }
    
    /**
     * The caller's output stream is flushed and closed here only after the whole file is copied;
     * if reading or writing throws, only the file stream is closed.
     */
    public static void saveFileToOutputStream(String fileName, OutputStream outputStream) throws IOException
    {
        FileInputStream fileInputStr = new FileInputStream(fileName);
        
        byte[] readBuffer = new byte[DEFAULT_FILE_BUFFER_SIZE];
        int readSize;
        
        try
        {
            while ((readSize = fileInputStr.read(readBuffer)) > 0)
            {
                outputStream.write(readBuffer, 0, readSize);
            }
            
            outputStream.flush();
            outputStream.close();
        }
        finally
        {
            fileInputStr.close();
        }
    }
}
