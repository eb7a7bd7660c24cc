package hk.gov.dranetor.common.utils;

import com.vgrs.xcode.common.Unicode;
import com.vgrs.xcode.common.Utf16;
import com.vgrs.xcode.idna.Idna;
import com.vgrs.xcode.idna.Nameprep;
import com.vgrs.xcode.idna.Punycode;
import com.vgrs.xcode.util.XcodeException;

/**
 * international domain name convertor
 */
public class IDNUtils {

    /**
     * convert an email addres containing any multi-languages to ACE string
     * 
     * @param inStr - string to be converted
     * @return string to ACE
     * @throws XcodeException
     * @throws Exception
     */
    public static String encode(String inStr) throws XcodeException, Exception {
        String encodeMailAddr = null;
        
        //empty check
        if ((inStr == null) || (inStr.length() == 0)) {
            // Null, empty, addresses without "@" and all-ASCII strings are returned unchanged, so
            // only non-ASCII addresses reach the conversion.
            return inStr;
        }

        //check the mailing format
        if (inStr.indexOf("@") <= -1) {
            return inStr;
        }
		
        //ascii check
        if (Utf16.isAscii(inStr.toCharArray())) {
		    return inStr;
    	}
      

        //to ACE string
        int lastAtPos = inStr.lastIndexOf("@");
        // The split is at the last "@", so the local part may itself contain "@". Only the domain
        // is converted; the local part is kept as given.
        String localPart = inStr.substring(0, lastAtPos);
        String domain = inStr.substring(lastAtPos + 1, inStr.length());
        
        int[] unicodeDomain = Unicode.encode(domain.toCharArray());
        Idna idna = new Idna(new Punycode(), new Nameprep());
        char[] convertedDomain = idna.domainToAscii(unicodeDomain);
        
       encodeMailAddr = localPart + "@" + new String(convertedDomain) ;
        
     
        return encodeMailAddr;
        
    }

    /**
     * convert ACE string to multi-language string
     * 
     * @param inStr - string to be converted
     * @return string in multi-language
     * @throws Exception
     */
    public static String decode(String inStr) throws Exception {

    	String decodeMailAddr = null;
    	
        //empty check
    	if ((inStr == null) || (inStr.length() == 0)) {
            return inStr;
        }
        
        //filter different input format
        if (inStr.indexOf("@") <= -1) {
            // Unlike encode, input without "@" yields null rather than the input itself.
            return null;
        }
        

        //to multi-language string
        int lastAtPos = inStr.lastIndexOf("@");
        // There is no ASCII shortcut here, so every domain goes through domainToUnicode. The local
        // part is kept as given.
        String localPart = inStr.substring(0, lastAtPos);
        String domain = inStr.substring(lastAtPos + 1, inStr.length());
        
        
        
        Idna idna = new Idna(new Punycode(), new Nameprep());
        int[] unicodeDomain = idna.domainToUnicode(domain.toCharArray());
        char[] charDomain = Unicode.decode(unicodeDomain);
        decodeMailAddr =  localPart + "@" + new String(charDomain);
    	
        return decodeMailAddr;
    }
}
