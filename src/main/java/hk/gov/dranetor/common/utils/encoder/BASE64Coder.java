package hk.gov.dranetor.common.utils.encoder;

import java.io.ByteArrayOutputStream;

/**
 * This class is to encode/decode bytes to/from Base64 formatted bytes
 *
 */
public class BASE64Coder {

	// chars of Base64 alphabets
	private static byte[] alphabet =
		(new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=")).getBytes();

	// third to fourth digits mask of 6 bits
	private static final int THIRD_TO_FOURTH_BITS_MASK = 0x30;

	// third to sixth digits mask of 6 bits
	private static final int THIRD_TO_SIXTH_BITS_MASK = 0x3c;
	// first 2 digits mask of 8 bits
	private static final int FIRST_2_BITS_MASK = 0xc0;

	// first 4 digits mask of 8 bits
	private static final int FIRST_4_BITS_MASK = 0xf0;

	// first 6 digits mask of 8 bits
	private static final int FIRST_6_BITS_MASK = 0xfc;

	// last 2 digits mask of 8 bits
	private static final int LAST_2_BITS_MASK = 0x03;

	// last 4 digits mask of 8 bits
	private static final int LAST_4_BITS_MASK = 0x0f;

	// last 6 digits mask of 8 bits
	private static final int LAST_6_BITS_MASK = 0x3f;

	
	// Mapping table from Base64 characters to 6-bit values.
	private static byte[] codes = new byte[256];
	
	static {
		// Every byte starts at -1, meaning not Base64. The next loop maps each alphabet character
		// to its index, which gives '=' the value 64.
		for (int i=0; i<256; i++) 
			codes[i] = -1;
			
			for (int i = 0; i < alphabet.length; i++) 
				codes[alphabet[i]] = (byte)i;
		}

	/**
	 * This method is to encode the bytes to Base64 format
	 * @param buf
	 * @return Base64 encoded bytes
	 */
	public static byte[] encode(byte[] buf) {
		int size = buf.length;
		int num3bytes = size / 3;
		int remainder = size % 3;
		// Output is 4 characters per started 3-byte group. For example, 5 input bytes give 8
		// characters ending in one '='. Empty input gives an empty array.
		int numOfBase64Chars = (num3bytes + ((remainder != 0) ? 1 : 0)) * 4;
		byte[] charArray = new byte[numOfBase64Chars];
		int bufIndex = 0, charArrayIndex = 0;
		int bufEndIndex = buf.length - remainder;

		for (bufIndex = 0; bufIndex < bufEndIndex; bufIndex += 3) {
			// Bytes sign-extend to int, so the masks after each shift clear the high bits that >>>
			// leaves set for negative bytes.
			charArray[charArrayIndex++] = alphabet[(buf[bufIndex] >>> 2) & LAST_6_BITS_MASK];
			charArray[charArrayIndex++] = alphabet[((buf[bufIndex] << 4) & THIRD_TO_FOURTH_BITS_MASK)
					| ((buf[bufIndex + 1] >>> 4) & LAST_4_BITS_MASK)];
			charArray[charArrayIndex++] = alphabet[((buf[bufIndex + 1] << 2) & THIRD_TO_SIXTH_BITS_MASK)
					| ((buf[bufIndex + 2] >>> 6) & LAST_2_BITS_MASK)];
			charArray[charArrayIndex++] = alphabet[buf[bufIndex + 2] & LAST_6_BITS_MASK];
		}

		switch (remainder) {
		// One leftover byte gives two characters and two '='; two leftover bytes give three
		// characters and one '='.
		case 1:
			charArray[charArrayIndex++] = alphabet[(buf[bufIndex] >>> 2) & LAST_6_BITS_MASK];
			charArray[charArrayIndex++] = alphabet[(buf[bufIndex] << 4) & THIRD_TO_FOURTH_BITS_MASK];
			break;
		case 2:
			charArray[charArrayIndex++] = alphabet[(buf[bufIndex] >>> 2) & LAST_6_BITS_MASK];
			charArray[charArrayIndex++] = alphabet[((buf[bufIndex] << 4) & THIRD_TO_FOURTH_BITS_MASK)
					| ((buf[bufIndex + 1] >>> 4) & LAST_4_BITS_MASK)];
			charArray[charArrayIndex++] = alphabet[(buf[bufIndex + 1] << 2) & THIRD_TO_SIXTH_BITS_MASK];
			break;
		default: 
		}

		// make up to multiple of 4 with '='
		while (charArrayIndex < charArray.length) {
			charArray[charArrayIndex++] = 61;
		}

		return charArray;
	}

	/**
	 * This method is to decode Base64 formatted bytes
	 * @param buf ( must be a multiple of 4 length )
	 * @return decoded bytes
	 */
	public static byte[] decode(byte[] buf) {
		int numOfBase64Chars = 0;

		// Determine the number of bytes in need.
		for (int i = 0; i < buf.length; i++) {
			// Characters outside the alphabet, such as line breaks, are skipped. '=' counts, so
			// the count of padded input must be a multiple of 4, or null is returned.
			if (codes[buf[i] & 0xff] >= 0) {
				numOfBase64Chars++;
			}
		}

		if (numOfBase64Chars % 4 != 0) {
			return null;
		}

		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream((numOfBase64Chars / 4) * 3);

		byte byteValue;
		byte[] byteBuf = new byte[4];
		int bufFilledSize = 0;

		for (int i = 0; i < buf.length; i++) {
			byteValue = codes[buf[i] & 0xff];
			if (byteValue >= 0) {
				// '=' is stored as -1 so the checks below skip output bytes for padding. For
				// example, "QQ==" yields a single byte.
				byteBuf[bufFilledSize++] = (byteValue == 64) ? -1 : byteValue;
				if (bufFilledSize == 4) {

					byteValue = (byte) (((byteBuf[0] << 2) & FIRST_6_BITS_MASK) | ((byteBuf[1] >>> 4) & LAST_2_BITS_MASK));
					byteOutStream.write(byteValue);
					
					if (byteBuf[2] >= 0) {
						byteValue = (byte) (((byteBuf[1] << 4) & FIRST_4_BITS_MASK) | ((byteBuf[2] >>> 2) & LAST_4_BITS_MASK));
						byteOutStream.write(byteValue);
					}
					
					if (byteBuf[3] >= 0) {
						byteValue = (byte) (((byteBuf[2] << 6) & FIRST_2_BITS_MASK) | (byteBuf[3] & LAST_6_BITS_MASK));

						byteOutStream.write(byteValue);
					}

					bufFilledSize = 0;
				}
			}
		}

		return byteOutStream.toByteArray();
	}
}
