/*
 * Loads client properties, decrypts them through PkiUtils and, when RETRY_ON_EXCEPTION_FLAG is
 * set, reads a proximity file that maps application names to endpoint lists. The same step also
 * reads the retry, restart and sleep settings. Subclasses call getCallPos to choose an index into
 * an endpoint's list. They then report the outcome with markSuccessCall or markFailCall, which
 * update three per-endpoint maps shared across threads: last successful position, failure window
 * start time and failed positions. Those maps exist only once init has run with the retry flag
 * true, so getCallPos and the mark methods depend on that.
 */
package hk.gov.dranetor.common.client;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.utils.ClassUtil;
import hk.gov.dranetor.common.utils.PkiUtils;
import hk.gov.dranetor.common.utils.PropertiesUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Utitlity methods for Web Service Client
 *
 *
 */

public class RestfulGenericClientBase
{
  /**
   * Used only when PROXIMITY_CONFIG_FILE is absent from the properties.
   */
  public static final String DEFAULT_PROXIMITY_CONFIG_FILE = "/u00/app/egis/config/proximity.properties" ;
  public static final String DEFAULT_APPLICATION = "SSL_APPLICATION";
  /**
   * These repeat the values in PropertyNames but are separate constants.
   */
  public static final int DEFAULT_CONNECTION_TIMEOUT = 5*1000;
  public static final int DEFAULT_TIMEOUT = 60*1000;
  public static final int DEFAULT_RETRY_COUNT = 0;
  /**
   * Compared with differences of System.currentTimeMillis, so 300000 is five minutes.
   */
  public static final int DEFAULT_RESTART_INTERVAL = 300000;
  public static final int DEFAULT_SLEEP_INTERVAL = 0;
  public static final boolean DEFAULT_CHECK_CONNECTION_TIMEOUT_FLAG = true;
  public static final boolean DEFAULT_CHECK_TIMEOUT_FLAG = true;
  public static final boolean DEFAULT_RETRY_ON_EXCEPTION_FLAG = false;
  public static final boolean DEFAULT_LOAD_BALANCE_FLAG = false;
  
  /**
   * Per endpoint property, the time the current failure window began; 0 or absent means no window
   * is open.
   */
  private Map<String, Long> m_switchTimeMap = null;
  /**
   * Per endpoint property, the last position passed to markSuccessCall.
   */
  private Map<String, Integer> m_lastCallPosMap = null;
  /**
   * Per endpoint property, the positions that failed in the current window; filled only in
   * load-balance mode.
   */
  private Map<String, List<Integer>> m_failPosMap = null;
  protected Properties m_properties;
  protected Properties m_proxProperties;
  /**
   * The fallback endpoint list from the proximity file; getApplicationList returns it when an
   * endpoint has no list of its own.
   */
  protected List m_defApp;
  protected int m_retryCount = DEFAULT_RETRY_COUNT;
  protected int m_restartInterval = DEFAULT_RESTART_INTERVAL;
  protected int m_sleepInterval = DEFAULT_SLEEP_INTERVAL;
  protected boolean m_retryOnExceptionFlag = DEFAULT_RETRY_ON_EXCEPTION_FLAG;
  protected boolean m_loadBalanceFlag = DEFAULT_LOAD_BALANCE_FLAG;
  /**
   * Read and written only through the getter and setter; resolveProximity takes its fallback from
   * getInitDefaultApplication instead.
   */
  private String m_defaultApplication = DEFAULT_APPLICATION;
  private static final long serialVersionUID = -5810313208731496897L;

  /**
   * An IOException while loading the file is wrapped in ApplicationException; init failures are
   * thrown on to the caller.
   */
  public RestfulGenericClientBase(String propertyPath)
    throws ApplicationException
  {
    Properties properties = null;
    try
    {
       properties = PropertiesUtils.loadPropertiesFile(propertyPath);
    }
    catch(java.io.IOException ex)
    {
      throw new ApplicationException(ex);
    }
    init(properties);
  }

  /**
     * Constructs the object based on the given properties
     */
    public RestfulGenericClientBase(Properties properties)
    {

      try
      {
        init(properties);
      }
      catch(ApplicationException ex)
      {
    	  m_logger.logWarn("ApplicationException raised in init",ex);
      }
    }

  /**
   * Each numeric setting goes through the same pattern. A negative value is turned into a
   * NumberFormatException so the shared catch logs it and the field keeps its prior value. For
   * example, RETRY_COUNT=-1 logs a warning and m_retryCount stays 0.
   */
  public void init(Properties properties)
    throws ApplicationException
    {
      String tmpStr = null;

      try
      {
        // Every later lookup uses this decrypted copy, not the Properties passed in.
        m_properties = PkiUtils.decryptProperties(properties);
        tmpStr = m_properties.getProperty(PropertyNames.RETRY_ON_EXCEPTION_FLAG_PROPERTY);
        m_retryOnExceptionFlag = ClassUtil.getBoolean(tmpStr, DEFAULT_RETRY_ON_EXCEPTION_FLAG, true);
        m_logger.logInfo(PropertyNames.RETRY_ON_EXCEPTION_FLAG_PROPERTY + ": " + m_retryOnExceptionFlag);
        if (m_retryOnExceptionFlag == true)
        {
          // The maps are created before resolveProperties, so they exist even if loading the
          // proximity file then throws.
          m_switchTimeMap = Collections.synchronizedMap(new HashMap());
          m_lastCallPosMap = Collections.synchronizedMap(new HashMap());
          m_failPosMap = Collections.synchronizedMap(new HashMap());
          resolveProperties();
          tmpStr = m_properties.getProperty(PropertyNames.LOAD_BALANCE_PROPERTY);
          m_loadBalanceFlag = ClassUtil.getBoolean(tmpStr, DEFAULT_LOAD_BALANCE_FLAG, true);
          if (m_loadBalanceFlag == true)
            m_logger.logInfo(PropertyNames.LOAD_BALANCE_PROPERTY + ": " + m_loadBalanceFlag);
          tmpStr = m_properties.getProperty(PropertyNames.RETRY_COUNT_PROPERTY);
          try
          {
            int retryCount = ClassUtil.getInt(tmpStr, DEFAULT_RETRY_COUNT, true);
            if ( retryCount < 0 )
              throw new NumberFormatException("The property ["+PropertyNames.RETRY_COUNT_PROPERTY+"] should be >= 0");
            m_retryCount = retryCount;
          } catch (NumberFormatException ex){
            m_logger.logWarn("The property ["+PropertyNames.RETRY_COUNT_PROPERTY+"] is invalid", ex);
          }
          m_logger.logInfo(PropertyNames.RETRY_COUNT_PROPERTY + ": " + m_retryCount);
          tmpStr = m_properties.getProperty(PropertyNames.RESTART_INTERVAL_PROPERTY);
          try{
            int restartInterval = ClassUtil.getInt(tmpStr, DEFAULT_RESTART_INTERVAL, true);
            if ( restartInterval < 0 )
              throw new NumberFormatException("The property ["+PropertyNames.RESTART_INTERVAL_PROPERTY+"] should be >= 0");
            m_restartInterval = restartInterval;
          } catch (NumberFormatException ex) {
            m_logger.logWarn("The property ["+PropertyNames.RESTART_INTERVAL_PROPERTY+"] is invalid", ex);
          }
          m_logger.logInfo(PropertyNames.RESTART_INTERVAL_PROPERTY + ": " + m_restartInterval);
          tmpStr = m_properties.getProperty(PropertyNames.SLEEP_INTERVAL_PROPERTY);
          try{
            int sleepInterval = ClassUtil.getInt(tmpStr, DEFAULT_SLEEP_INTERVAL, true);
            if ( sleepInterval < 0 )
              throw new NumberFormatException("The property ["+PropertyNames.SLEEP_INTERVAL_PROPERTY+"] should be >= 0");
            m_sleepInterval = sleepInterval;
          } catch (NumberFormatException ex) {
            m_logger.logWarn("The property ["+PropertyNames.SLEEP_INTERVAL_PROPERTY+"] is invalid", ex);
          }
        }
      }
      catch (GeneralSecurityException ex)
      {
        throw new ApplicationException(ex);
      }
      catch(java.io.IOException ex)
      {
        throw new ApplicationException(ex);
      }
    }

    public String getDefaultApplication()
    {
      return m_defaultApplication;
    }

    public void setDefaultApplication(String defaultApplication)
    {
      m_defaultApplication = defaultApplication;
    }

    public Properties getProperties()
    {
       return m_properties;
    }

    /**
     * In load-balance mode, positions after the last success are tried in turn, skipping failed
     * ones. With size 3, last 1 and failed {2}: position 2 is skipped and 0 is returned. If all
     * three failed, the loop ends at (1+3)%3 = 1. With no success recorded, a random position is
     * chosen. Otherwise the last successful position is returned, or 0 if none, falling back to 0
     * once the restart interval has passed. An empty list makes nextInt or % throw.
     */
    public int getCallPos( String endpointProp){
      int callPos = 0, size, counter;
      long switchTime = getSwitchTime( endpointProp );
      long currentTime = System.currentTimeMillis();
      Integer lastCallPosObj = m_lastCallPosMap.get(endpointProp);
      if ( m_loadBalanceFlag == true)
      {
        List endpointList = getApplicationList(endpointProp);
        size = endpointList.size();
        if ( lastCallPosObj != null)
        {
          for (counter = 1; counter <= size; counter++)
          {
            callPos = (lastCallPosObj + counter) % size;
            // A switch time of 0 (no open window) also passes this test, so the failed list is
            // cleared.
            if ( currentTime - switchTime > m_restartInterval ) {
              resetFailpos( endpointProp );
            }
            if ( isFailPos( endpointProp, callPos ) == false) 
              break;
          }
        }
        else
        {
          Random r = new Random();
          callPos = r.nextInt(size);
        }
      }else{
        if ( lastCallPosObj != null ){
          callPos = lastCallPosObj;
          // Example: switchTime 1000, now 302000, interval 300000 gives 301000 > 300000, so
          // position 0 is returned again.
          if ( callPos != 0 && currentTime - switchTime > m_restartInterval){
            m_logger.logInfo("The endpointProp: " + endpointProp + " exceeds the restart interval, currentTime: " 
              + currentTime + ", switchTime: " + switchTime + ", reset position");
            callPos = 0;
          }
        }
      }
      return callPos;
    }

  private long getSwitchTime( String endpointProp ){
    long switchTime = 0;
    Long longObj = m_switchTimeMap.get(endpointProp);
    if ( longObj != null )
      switchTime = longObj;
    m_logger.logDebug("switchTime: "+ switchTime);
    return switchTime;
  }

  /**
   * Always false outside load-balance mode, since failed positions are recorded only there.
   */
  private synchronized boolean isFailPos( String endpointProp, int pos) {
    boolean found = false;
    if ( m_loadBalanceFlag == true){
      List<Integer> list = m_failPosMap.get(endpointProp);
      if ( list == null )
        return false;
      for (int m : list )
      {
        if ( m == pos )
          found = true;
      }		
    }
    m_logger.logDebug("isFailPos: " + found + ", m_failPosMap: " + m_failPosMap);
    return found;
  }

  /**
   * Replaces the list rather than clearing it and zeroes the switch time, so the next markFailCall
   * opens a new window.
   */
  private synchronized void resetFailpos( String endpointProp ) {
    if (m_loadBalanceFlag == true)
    {
      List<Integer> list = Collections.synchronizedList(new ArrayList<Integer>());
      m_failPosMap.put(endpointProp, list);
    }
    m_switchTimeMap.put( endpointProp, new Long(0) );
    m_logger.logDebug("resetFailpos, m_failPosMap: " + m_failPosMap);
  }

  /**
   * Not synchronized; it relies on the synchronized map for the single put.
   */
  protected void markSuccessCall( String endpointProp, int pos ) {
    m_lastCallPosMap.put( endpointProp, pos );
  }

  /**
   * The window start is set only on the first failure or once the interval has expired. Failures
   * at 1000 and 5000 keep 1000; a failure at 302001 sets 302001.
   */
  protected synchronized void markFailCall( String endpointProp, int pos ) {
    long switchTime = getSwitchTime( endpointProp );
    long currentTime = System.currentTimeMillis();
    List<Integer> list;
    boolean found = false;
    if ( switchTime == 0 || currentTime - switchTime > m_restartInterval ){
      m_switchTimeMap.put( endpointProp, new Long(currentTime) );
    }
    
    m_logger.logInfo("m_switchTimeMap: " + m_switchTimeMap);
    if (m_loadBalanceFlag == true)
    {
      // More than 1 thread may update this list at the same time, so the methods that read,
      // update or replace it hold the object's lock
      list = m_failPosMap.get(endpointProp);
      if ( list == null )
        list = Collections.synchronizedList(new ArrayList<Integer>());
      for (int m : list )
      {
        if ( m == pos )
          found = true;
      }
      if ( found == false )
        list.add( pos );
      // The put is needed when the list was newly created above; each position is stored at most
      // once.
      m_failPosMap.put(endpointProp, list);
    }
    m_logger.logInfo("m_failPosMap: " + m_failPosMap);
  }

  /**
   * Field initializers run before any constructor body, so init can log even though this field is
   * declared later.
   */
  protected Logger m_logger = Logger.getLogger(getClass());

  /**
   * Subclasses can override this to change the fallback key resolveProximity uses when
   * DEFAULT_APPLICATION is missing.
   */
  protected String getInitDefaultApplication()
  {
    return DEFAULT_APPLICATION;
  }

  protected List getApplicationList(String endpointProp)
    {
      List appList = null;
      // The value of endpointProp.APPLICATION names a key in the proximity file; a missing key, or
      // a null or empty list under it, falls back to m_defApp.
      String localApp = m_properties.getProperty(endpointProp+"."+PropertyNames.APPLICATION_PROPERTY);

      if ( localApp != null ){
        appList = PropertiesUtils.getProperties(m_proxProperties, localApp);
        if (appList == null || appList.size() <= 0){
          appList = m_defApp;
        }
      }
      else{
        appList = m_defApp;
      }
      
      m_logger.logInfo("endpointProp: " + endpointProp + ", endpointList: " + appList);

      return appList;
    }

    protected void resolveProperties()
      throws java.io.IOException, ApplicationException
    {

       String proximity = m_properties.getProperty(PropertyNames.PROXIMITY_CONFIG_FILE_PROPERTY,
                                                   DEFAULT_PROXIMITY_CONFIG_FILE);
       m_logger.logInfo("proximity config file: " + proximity);
       m_proxProperties = PropertiesUtils.loadPropertiesFile(proximity);
       resolveProximity();
    }

    /**
     * A missing or empty default list only logs a warning, so m_defApp may be null or empty
     * afterwards.
     */
    protected void resolveProximity()
    {

      String defApp = m_properties.getProperty(PropertyNames.DEFAULT_APPLICATION_PROPERTY, getInitDefaultApplication());
      m_defApp = PropertiesUtils.getProperties(m_proxProperties, defApp);
      if ( m_defApp == null || m_defApp.size() <= 0 ){
    	m_logger.logWarn("No default application");
      }
      m_logger.logInfo("proximity properties: " + m_proxProperties + ", default application list: " + m_defApp);
    }
}
