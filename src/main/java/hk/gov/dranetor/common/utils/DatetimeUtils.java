package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.exception.InvalidDateException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <br><em>Abstract</em><br>
 * This class contains a set of methods for common operations on data-time string. 
 */
public final class DatetimeUtils {

    /* Constant definitions */

    // Basic
    public static final int DEFAULT_YYYY_SIZE                       = 4;
    public static final int DEFAULT_MM_SIZE                         = 2;
    public static final int DEFAULT_DD_SIZE                         = 2;
    public static final int DEFAULT_HH_SIZE                         = 2;
    public static final int DEFAULT_MI_SIZE                         = 2;
    public static final int DEFAULT_SS_SIZE                         = 2;
    
    /**
     * These are the digit counts of YYYYMMDD, HH24MISS and their concatenation, so 14 = 8 + 6.
     */
    public static final int DEFAULT_DATE_STRING_LENGTH              = 8;
    public static final int DEFAULT_TIME_STRING_LENGTH              = 6;
    public static final int DEFAULT_DATETIME_STRING_LENGTH          = 14;

    // Format strings
    public static final String STANDARD_DATE_FORMAT                 = "YYYY/MM/DD";
    /**
     * STANDARD_DATE_FORMAT through STANDARD_DATETIME_FORMAT are tokens matched with equals() by
     * the format*String methods, not SimpleDateFormat patterns.
     */
    public static final String DISPLAY_DATE_FORMAT                  = "DD/MM/YYYY";
    public static final String STANDARD_TIME_FORMAT                 = "HH24:MI:SS";
    public static final String DISPLAY_TIME_FORMAT_HH24             = "HH24:MI";
    public static final String DISPLAY_TIME_FORMAT_HH12             = "HH12:MI";
    public static final String DISPLAY_TIME_FROMAT_WITH_PERIOD      = "HH12:MI AM";

    // Datetime format strings
    public static final String TRANSACTION_DATETIME_FORMAT          = "DD/MM/YYYY HH24:MI";
    public static final String STANDARD_DATETIME_FORMAT             = "YYYY/MM/DD HH24:MI";

    // Common-relative format strings
    public static final String SPICA_DATE_FORMAT                    = "dd/MM/yyyy HH:mm";
    /**
     * From SPICA_DATE_FORMAT on, these are SimpleDateFormat patterns, where "MM" means month and
     * "mm" means minute.
     */
    public static final String SPICA_DATE_FORMAT_WITH_SECOND        = "dd/MM/yyyy HH:mm:ss";
    public static final String CLIENT_DATE_FORMAT                   = "yyyy/MM/dd HH:mm";
    public static final String COMMON_DATE_FORMAT                   = "yyyyMMddHHmmss"; //20091223215959
    /**
     * Same pattern as COMMON_DATE_FORMAT.
     */
    public static final String SCOPES_DATE_FORMAT                   = "yyyyMMddHHmmss";

    // Error messages
    public static final String ERR_INVALID_DATE_CLASS = "Invalid input argument: Object is not java.util.Date nor java.lang.String";
    /**
     * Used by convertToDate for any String that fails to parse, whatever its length.
     */
    public static final String ERR_INVALID_STRING_FORMAT = "Invalid input string format: The length is not 14-character long";
    /* Public static methods */

    /**
     * Get current timestamp in string.
     * 
     * @return The string of current date time in the default time zone.
     */
    public static String getCurrentTimestampStr() {
        // SimpleDateFormat is not thread-safe, so each method builds its own instance. Output is
        // in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(COMMON_DATE_FORMAT);
        Calendar currTime = Calendar.getInstance();

        return formatter.format(currTime.getTime());
    }

    /**
     * Get current timestamp in string.
     *
     * @param inFormat The format of the date
     *
     * @return The string of current date time in the default time zone, in the specified format.
     */
    public static String getCurrentTimestampStr( String inFormat ) throws Exception {
        // A null pattern throws NullPointerException and a malformed one throws
        // IllegalArgumentException, both from the SimpleDateFormat constructor.
        SimpleDateFormat formatter = new SimpleDateFormat(inFormat);
        Calendar currTime = Calendar.getInstance();

        return formatter.format(currTime.getTime());
    }

    /**
     * Return the string in YYYYMMDDHH24MISS format, containing these zero filled fields:
     * <pre>
     *   1. YYYY
     *   2. MM
     *   3. DD
     *   4. HH24
     *   5. MI
     *   6. SS
     * </pre>
     * @param calendar   The calendar object
     * @return The string representation of the calendar object
     */
    public static String getTimestampStr(Calendar calendar) {
        return getCompactDateTimeStr(calendar);
    }

    /**
     * Return the string in YYYYMMDD format, containing these zero filled fields:
     * <pre>
     *   1. YYYY
     *   2. MM
     *   3. DD
     * </pre>
     * @param calendar   The calendar object
     * @return The string representation of the calendar object
     */
    public static String getCompactDateStr(Calendar calendar) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(calendar.getTime());

    }

    /**
     * Return the string in HH24MISS format, containing these zero filled fields:
     * <pre>
     *   1. HH24
     *   2. MI
     *   3. SS
     * </pre>
     * @param calendar   The calendar object
     * @return The string representation of the calendar object
     */
    public static String getCompactTimeStr(Calendar calendar) {

        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        return formatter.format(calendar.getTime());

    }

    /**
     * Return long string, a string concatenating date and time, containing these zero filled fields:
     * <pre>
     *   1. YYYY
     *   2. MM
     *   3. DD
     *   4. HH24
     *   5. MI
     *   6. SS
     * </pre>
     * @param calendar   The calendar object
     * @return The string representation of the calendar object
     */
    public static String getCompactDateTimeStr(Calendar calendar) {

        // Both halves are read from the same Calendar, so they describe one instant; for example,
        // 23 Dec 2009 21:59:59 gives "20091223215959".
        return getCompactDateStr(calendar) + getCompactTimeStr(calendar);

    }

    /**
     * Convert a long string in format YYYYMMDDHH24MISS to a calendar with millisecond field equal to zero.
     * @param strInYYYYMMDDHH24MMSS    The long string
     * @return The calendar object
     */
    public static Calendar convertStrToCalendar( String strInYYYYMMDDHH24MMSS ) {

        int year = 0;
        int month = 0;
        int date = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;

        // Precondition: at least 14 characters, all digits. Shorter input throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException. No range
        // check is made here.
        year = Integer.parseInt( strInYYYYMMDDHH24MMSS.substring( 0, 4), 10 );
        month = Integer.parseInt( strInYYYYMMDDHH24MMSS.substring( 4, 6), 10 );
        date = Integer.parseInt( strInYYYYMMDDHH24MMSS.substring( 6, 8), 10 );
        hour = Integer.parseInt( strInYYYYMMDDHH24MMSS.substring( 8, 10), 10 );
        min = Integer.parseInt( strInYYYYMMDDHH24MMSS.substring( 10, 12), 10 );
        sec = Integer.parseInt( strInYYYYMMDDHH24MMSS.substring( 12, 14), 10 );

        // getInstance() starts from the current moment in the default time zone, so every field
        // must be overwritten below.
        Calendar convertedCalendar = Calendar.getInstance();

        // Calendar months are zero-based, so "12" becomes 11 (DECEMBER). The default Calendar is
        // lenient, so out-of-range values roll over instead of failing; for example, month "13"
        // lands in January of the following year.
        convertedCalendar.set( year, month - 1, date, hour, min, sec );
        // set(year, month, date, hour, min, sec) keeps the current millisecond from getInstance().
        // Clearing it makes two conversions of the same string compare equal.
        convertedCalendar.set( Calendar.MILLISECOND, 0 );

        return convertedCalendar;
    }

    /**
     * Convert a hour string from HH24 format to HH12 format.
     * @param strHour    The hour string in HH24 format
     * @return The corresponding string in HH12 format
     */
    public static String convertHH24ToHH12(String strHour) {
        String convertHH24ToHH12 = "";

        int integerHour = Integer.parseInt( strHour, 10 );

        // The mapping is 0 -> 12, 13..23 -> 1..11, and 1..12 unchanged; for example, "00" gives
        // "12" and "15" gives "03". No AM/PM marker is produced and the hour is not range-checked.
        if ( integerHour == 0 )
            convertHH24ToHH12 = String.valueOf( 12 );
        else if ( integerHour > 12 )
            convertHH24ToHH12 = String.valueOf( integerHour - 12 );
        else
            convertHH24ToHH12 = String.valueOf( integerHour );

        // Pads back to two digits so the result fits the HH12:MI layout.
        if ( convertHH24ToHH12.length() == 1 ) {
            convertHH24ToHH12 = "0" + convertHH24ToHH12;
        }

        return convertHH24ToHH12;
    }

    /**
     * Format the date string with the given format.
     * @param strDate    The input string (in format YYYYMMDD)
     * @param constFormat    The format
     * @return The corresponding formatted string
     */
    public static String formatDateString( String strDate, String constFormat ) {
        // Precondition: strDate is not null. Input that is not a valid 8-character YYYYMMDD date
        // comes back unchanged, and so does input with a token not handled below. For example,
        // "20091223" with DISPLAY_DATE_FORMAT gives "23/12/2009".
        String formattedDateStr = new String( strDate );

        if (( formattedDateStr.length() == DEFAULT_DATE_STRING_LENGTH ) && ( isValidDate( strDate ) )) {
            String strYear = strDate.substring( 0, DEFAULT_YYYY_SIZE );
            String strMonth = strDate.substring( DEFAULT_YYYY_SIZE, DEFAULT_YYYY_SIZE + DEFAULT_MM_SIZE );
            String strDay = strDate.substring( DEFAULT_YYYY_SIZE + DEFAULT_MM_SIZE, DEFAULT_DATE_STRING_LENGTH );

            if ( constFormat.equals( STANDARD_DATE_FORMAT ) ) {
                formattedDateStr = strYear + "/" + strMonth + "/" + strDay;
            } else if ( constFormat.equals( DISPLAY_DATE_FORMAT ) ) {
                formattedDateStr = strDay + "/" + strMonth + "/" + strYear;
            }
        }

        return formattedDateStr;
    }

    /**
     * Format the time string with the given format.
     * @param strTime    The input string (in format HH24MISS)
     * @param constFormat    The format
     * @return The corresponding formatted string
     */
    public static String formatTimeString( String strTime, String constFormat ) {
        // Same contract as formatDateString, but for HH24MISS. For example, "215959" gives
        // "21:59:59", "21:59", "09:59" or "09:59 PM" for the four handled tokens.
        String formattedTimeStr = new String( strTime );

        if (( formattedTimeStr.length() == DEFAULT_TIME_STRING_LENGTH ) && ( isValidTime( strTime ) )) {
            String strHour = strTime.substring( 0, DEFAULT_HH_SIZE );
            String strMinute = strTime.substring( DEFAULT_HH_SIZE, DEFAULT_HH_SIZE + DEFAULT_MI_SIZE );
            String strSec = strTime.substring( DEFAULT_HH_SIZE + DEFAULT_MI_SIZE, DEFAULT_TIME_STRING_LENGTH );

            if ( constFormat.equals( STANDARD_TIME_FORMAT ) ) {
                formattedTimeStr = strHour + ":" + strMinute + ":" + strSec;
            } else if ( constFormat.equals( DISPLAY_TIME_FORMAT_HH24 ) ) {
                formattedTimeStr = strHour + ":" + strMinute;
            } else if ( constFormat.equals( DISPLAY_TIME_FORMAT_HH12 ) ) {
                formattedTimeStr = convertHH24ToHH12( strHour ) + ":" + strMinute;
            } else if ( constFormat.equals( DISPLAY_TIME_FROMAT_WITH_PERIOD ) ) {
                formattedTimeStr = convertHH24ToHH12( strHour ) + ":" + strMinute + ( Integer.parseInt( strHour, 10 ) < 12 ? " AM" : " PM" );
            }
        }

        return formattedTimeStr;
    }

    /**
     * Format the date and time string with the given format.
     * @param strDateTime    The input string (in format YYYYMMDDHH24MISS)
     * @param constFormat    The format
     * @return The corresponding formatted string
     */
    public static String formatDateTimeString( String strDateTime, String constFormat ) {
        String formattedDateTimeStr = new String( strDateTime );

        // The whole 14 characters are validated here. The date and time halves are checked again
        // inside formatDateString and formatTimeString.
        if (( strDateTime.length() == DEFAULT_DATETIME_STRING_LENGTH ) && ( isValidDateTime( strDateTime ) )) {
            String strDate = strDateTime.substring( 0, DEFAULT_DATE_STRING_LENGTH );
            String strTime = strDateTime.substring( DEFAULT_DATE_STRING_LENGTH,
                    DEFAULT_DATE_STRING_LENGTH + DEFAULT_TIME_STRING_LENGTH  );

            // For example, "20091223215959" gives "23/12/2009 21:59" here and "2009/12/23 21:59"
            // for STANDARD_DATETIME_FORMAT. Seconds are dropped in both.
            if ( constFormat.equals( TRANSACTION_DATETIME_FORMAT ) ) {
                formattedDateTimeStr = formatDateString( strDate, DISPLAY_DATE_FORMAT )
                    + " " + formatTimeString( strTime, DISPLAY_TIME_FORMAT_HH24 );
            } else if ( constFormat.equals( STANDARD_DATETIME_FORMAT ) ) {
                formattedDateTimeStr = formatDateString( strDate, STANDARD_DATE_FORMAT )
                    + " " + formatTimeString( strTime, DISPLAY_TIME_FORMAT_HH24 );
            } else if ( constFormat.equals( STANDARD_DATE_FORMAT ) || constFormat.equals( DISPLAY_DATE_FORMAT ) ) {
                formattedDateTimeStr = formatDateString( strDate, constFormat );
            } else if ( constFormat.equals( STANDARD_TIME_FORMAT ) || constFormat.equals( DISPLAY_TIME_FORMAT_HH24 ) ||
                    constFormat.equals( DISPLAY_TIME_FORMAT_HH12 ) || constFormat.equals( DISPLAY_TIME_FROMAT_WITH_PERIOD ) ) {
                formattedDateTimeStr = formatTimeString( strTime, constFormat );
            }
        }

        return formattedDateTimeStr;
    }

    /**
     * Check whether the given string represents an integer in a specific range.
     * @param strInteger    The input string
     * @param minRange    The lower bound
     * @param maxRange    The upper bound
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isIntegerInRange( String strInteger, int minRange, int maxRange ) {

        // Null counts as out of range rather than throwing.
        if ( strInteger == null ) {
            return false;
        }

        try {
            // parseInt throws NumberFormatException on empty, non-numeric or out-of-int-range
            // text, which is caught below as false. Both bounds are inclusive.
            if ( ( Integer.parseInt( strInteger, 10 ) < minRange ) || ( Integer.parseInt( strInteger, 10 ) > maxRange ) ) {
                return false;
            }
        } catch ( NumberFormatException e ) {
            return false;
        }

        return true;
    }

    /**
     * Check whether the given string represents a year in the range [0, 9999].
     * @param strYear    The input string
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isYear( String strYear ) {
        return isIntegerInRange( strYear, 0, 9999 );
    }

    /**
     * Check whether the given string represents a month in the range [1, 12].
     * @param strMonth    The input string
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isMonth( String strMonth ) {
        return isIntegerInRange( strMonth, 1, 12 );
    }

    /**
     * Check whether the given string represents a day in the range [1, 31].
     * @param strDay    The input string
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isDay( String strDay ) {
        return isIntegerInRange( strDay, 1, 31 );
    }

    /**
     * Check whether the given string represents a hour in the range [0, 23].
     * @param strHour    The input string
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isHour( String strHour ) {
        return isIntegerInRange( strHour, 0, 23 );
    }

    /**
     * Check whether the given string represents a minute in the range [0, 59].
     * @param strMinute    The input string
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isMinute( String strMinute ) {
        return isIntegerInRange( strMinute, 0, 59 );
    }

    /**
     * Check whether the given string represents a second in the range [0, 59].
     * @param  strSecond    The input string
     * @return <code>true</code> if the string represents an integer in the range; <code>false</code> otherwise
     */
    public static boolean isSecond( String strSecond) {
        return isIntegerInRange( strSecond, 0, 59 );
    }

    /**
     * Check whether the given integer represents a leap year.
     * @param intYear The input year
     * @return <code>true</code> if the integer represents a leap year; <code>false</code> otherwise
     */
    public static boolean isLeapYear( int intYear) {
        // This is the Gregorian rule: 2000 is a leap year (divisible by 400), 1900 is not
        // (divisible by 100 only), and 2008 is (divisible by 4).
        if ( intYear % 400 == 0 ) {
            return true;
        } else if ( ( intYear % 4 == 0 ) && ( intYear % 100 != 0 ) ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check whether the given string represents a valid date.
     * @param strDate    The input string (in format YYYYMMDD)
     * @return <code>true</code> if the string represents a valid date; <code>false</code> otherwise
     */
    public static boolean isValidDate( String strDate) {

        // Check the length of the string
        if ( strDate.length() != DEFAULT_DATE_STRING_LENGTH ) {
            return false;
        }

        String strYear = strDate.substring( 0, DEFAULT_YYYY_SIZE );
        String strMonth = strDate.substring( DEFAULT_YYYY_SIZE, DEFAULT_YYYY_SIZE + DEFAULT_MM_SIZE );
        String strDay = strDate.substring( DEFAULT_YYYY_SIZE + DEFAULT_MM_SIZE, DEFAULT_DATE_STRING_LENGTH );

        // Each part is range-checked before the table lookup, so the month used as an array index
        // below is always 1..12.
        if ( !isYear( strYear ) ) {
            return false;
        }

        if ( !isMonth( strMonth ) ) {
            return false;
        }

        if ( !isDay( strDay ) ) {
            return false;
        }

        int [] daysInMonthArray;
        // Index 0 is filler so the month number indexes the table directly. February is the only
        // entry that differs between the two tables.
        int [] arrayLeap = {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int [] arrayNonLeap = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        if ( isLeapYear( Integer.parseInt( strYear, 10 ) ) ) {
            daysInMonthArray = arrayLeap;
        } else {
            daysInMonthArray = arrayNonLeap;
        }

        // For example, "20090229" fails because 2009 has 28 days in February, while "20080229"
        // passes.
        if ( Integer.parseInt( strDay, 10 ) > daysInMonthArray[ Integer.parseInt( strMonth, 10 ) ] ) {
            return false;
        }

        return true;

    }

    /**
     * Check whether the given string represents a valid time.
     * @param strTime    The input string (in format HH24MISS)
     * @return <code>true</code> if the string represents a valid time; <code>false</code> otherwise
     */
    public static boolean isValidTime( String strTime ) {

        // Check the length of the string
        if ( strTime.length() != DEFAULT_TIME_STRING_LENGTH ) {
            return false;
        }

        String strHour = strTime.substring( 0, DEFAULT_HH_SIZE );
        String strMinute = strTime.substring( DEFAULT_HH_SIZE, DEFAULT_HH_SIZE + DEFAULT_MI_SIZE );
        String strSec = strTime.substring( DEFAULT_HH_SIZE + DEFAULT_MI_SIZE, DEFAULT_TIME_STRING_LENGTH );

        if ( !isHour( strHour ) ) {
            return false;
        }

        if ( !isMinute( strMinute ) ) {
            return false;
        }

        if ( !isSecond( strSec )) {
            return false;
        }

        return true;
    }

    /**
     * Check whether the given string represents a valid date and time.
     * @param strDateTime    The input string (in format YYYYMMDDHH24MISS)
     * @return <code>true</code> if the string represents a valid date and time; <code>false</code> otherwise
     */
    public static boolean isValidDateTime( String strDateTime ) {

        // Check the length of the string
        if ( strDateTime.length() != DEFAULT_DATETIME_STRING_LENGTH ) {
            return false;
        }

        // The date and time halves are validated independently; for example, "20091231240000"
        // fails on hour 24.
        if ( !isValidDate( strDateTime.substring( 0, DEFAULT_DATE_STRING_LENGTH ) ) ) {
            return false;
        }
        if ( !isValidTime( strDateTime.substring( DEFAULT_DATE_STRING_LENGTH, DEFAULT_DATETIME_STRING_LENGTH ) ) ) {
            return false;
        }

        return true;
    }

    /**
     * Format date to DD/MM/YYYY HH:MI
     * 
     * @param dateTime Date
     *
     * @return A String that represents the date
     */
    public static String formatDate( Date dateTime ) {

        // Null gives an empty string rather than an exception.
        if ( dateTime == null ) {
            return "";
        }

    SimpleDateFormat formatter = new SimpleDateFormat( SPICA_DATE_FORMAT );
    return formatter.format( dateTime );
    }
    
    /**
     * Get year from Calendar
     * 
     * @param cal the Calendar
     * 
     * @return year of the Calendar in String format
     */
    public static String getYear( Calendar cal ) {
    
    // Unlike getMonth and getDate, the year is not zero-padded, so a year below 1000 gives fewer
    // than four digits.
    return "" + cal.get( Calendar.YEAR );
    }
    
    /**
     * Get month from Calendar
     * 
     * @param cal the Calendar
     * 
     * @return month of the Calendar in String format
     */
    public static String getMonth( Calendar cal ) {
    
    String monthStr = "";
    // Calendar.MONTH is zero-based, so 1 is added and single digits are padded; JANUARY (0) gives
    // "01".
    if ( ( cal.get( Calendar.MONTH ) + 1 ) < 10 ) {
        monthStr = "0" + ( cal.get(Calendar.MONTH) + 1 );
    } else {
        monthStr = "" + ( cal.get( Calendar.MONTH ) + 1 );
    }
    
    return monthStr;
    }
    
    /**
     * Get date from Calendar
     * 
     * @param cal the Calendar
     * 
     * @return date of the Calendar in String format
     */
    public static String getDate( Calendar cal ) {
    
    String dayStr = "";
    // DATE is already one-based, so only padding is needed; the 5th gives "05".
    if (cal.get( Calendar.DATE ) < 10) {
        dayStr = "0" + cal.get(Calendar.DATE);
    } else {
        dayStr = "" + cal.get( Calendar.DATE );
    }
    
    return dayStr;
    }

    /**
     * Format Date to desired String.
     *
     * @param date the Date
     * @param formatStr the format; "yyyyMMddHHmmss" is used when null
     *
     * @return The formatted String
     */
    public static String formatDate(Date date, String formatStr){
        if (date == null) return "";
        // A null pattern falls back to yyyyMMddHHmmss rather than failing.
        if(formatStr == null)
            formatStr = COMMON_DATE_FORMAT;
        SimpleDateFormat smf = new SimpleDateFormat( formatStr );
        return smf.format( date );
    }

    /**
     * Convert the input object to Date.
     *
     * @param inputDateTime The input object.
     * It expects to be a instance of java.util.Date or a String that is in "yyyyMMddHHmmss".
     * 
     * @return A Date object.
     */
    public static Date convertToDate(Object inputDateTime) throws InvalidDateException {
        // A Date is returned as the same instance, so a caller changing it changes the argument
        // too. Null matches neither instanceof test and ends in ERR_INVALID_DATE_CLASS.
        if (inputDateTime instanceof Date) {
            return (Date) inputDateTime;
        } else if (inputDateTime instanceof String) {
            String longFormat = (String) inputDateTime;
            try {
                // Parsing uses the default time zone and a lenient SimpleDateFormat. Any failure
                // is reported as ERR_INVALID_STRING_FORMAT.
                return new SimpleDateFormat(COMMON_DATE_FORMAT).parse(longFormat);
            } catch (Exception e) {
                throw new InvalidDateException(ERR_INVALID_STRING_FORMAT);
            }
        } else {
            throw new InvalidDateException(ERR_INVALID_DATE_CLASS);
        }
    }

    /**
     * @return the current date
     */
    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Get the Date after a period of time.
     * @param timeout the period of time in millisecond
     * @return date the date after a period of time. 
     */
    public static Date getDateAfterMilli(int timeout) {
        Calendar cal = Calendar.getInstance();
        // A negative timeout gives a moment in the past. An int caps the offset at
        // Integer.MAX_VALUE ms, about 24.8 days.
        cal.add(Calendar.MILLISECOND, timeout);
        return cal.getTime();
    }
}
