package hk.gov.dranetor.common.utils.encoder;

/**
 * This class is to encode/decode bytes to/from Base64 formatted bytes
 *
 */
public class EncoderUtils {
	
	/**
	 * This method is to encode bytes to Base64 format
	 * @param inBytes
	 * @return Base64 encoded bytes
	 */
	public static byte[] BASE64Encode(byte[] inBytes) {
		return BASE64Coder.encode(inBytes);
	}
	
	/**
	 * This method is to decode Base64 formatted bytes
	 * @param inBytes ( must be a multiple of 4 length )
	 * @return decoded bytes
	 */
	public static byte[] BASE64Decode(byte[] inBytes) {
		return BASE64Coder.decode(inBytes);
	}
	
	/**
	 * This method is to encode a string to Base64 format
	 * @param text
	 * @return Base64 encoded string
	 */
	public static String BASE64Encode(String text) {
		// getBytes and new String use the platform default charset, so both sides must share it
		// for non-ASCII text.
		byte[] outBytes = BASE64Coder.encode(text.getBytes());
		
		if(outBytes == null)
			return null;
		
		return new String(outBytes);
	}
	
	/**
	 * This method is to decode a Base64 formatted string
	 * @param text ( must be a multiple of 4 length )
	 * @return decoded string
	 */
	public static String BASE64Decode(String text) {
		// Null when the number of Base64 characters is not a multiple of 4.
		byte[] outBytes = BASE64Coder.decode(text.getBytes());
		
		if(outBytes == null)
			return null;
		
		return new String(outBytes);
	}
}
