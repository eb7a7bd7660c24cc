/*
 * Failover and load-balancing bookkeeping for clients that can call several endpoints of one
 * application. init decrypts the given properties. Only when RETRY_ON_EXCEPTION_FLAG is true does
 * it create three synchronized maps keyed by endpoint property name and load the proximity file
 * that maps application names to endpoint lists; otherwise the maps stay null, and the position
 * methods must not be called. A caller gets a list from getApplicationList and a start index from
 * getCallPos. It then reports each failure through markFailCall and the winning index through
 * markSuccessCall. getCallPos uses the recorded first-failure time, the failed indexes and
 * m_restartInterval to decide where the next call starts.
 */
package hk.gov.dranetor.common.client;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.utils.ClassUtil;
import hk.gov.dranetor.common.utils.PkiUtils;
import hk.gov.dranetor.common.utils.PropertiesUtils;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class GenericClientBase implements Serializable {

    public static final String DEFAULT_PROXIMITY_CONFIG_FILE = "/u00/app/egis/config/proximity.properties";

    public static final String DEFAULT_APPLICATION = "SSL_APPLICATION";

    public static final int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;

    public static final int DEFAULT_TIMEOUT = 60 * 1000;

    public static final int DEFAULT_RETRY_COUNT = 0;

    /**
     * Five minutes in milliseconds. Failures older than this, measured from the first failure, are
     * forgotten.
     */
    public static final int DEFAULT_RESTART_INTERVAL = 5 * 60 * 1000;

    public static final int DEFAULT_SLEEP_INTERVAL = 0;

    public static final boolean DEFAULT_CHECK_CONNECTION_TIMEOUT_FLAG = true;

    public static final boolean DEFAULT_CHECK_TIMEOUT_FLAG = true;

    public static final boolean DEFAULT_RETRY_ON_EXCEPTION_FLAG = false;

    public static final boolean DEFAULT_LOAD_BALANCE_FLAG = false;

    /**
     * A file that cannot be read surfaces as an ApplicationException.
     */
    public GenericClientBase(String propertyPath) throws ApplicationException {
        Properties properties = null;
        try {
            properties = PropertiesUtils.loadPropertiesFile(propertyPath);
        } catch (IOException ex) {
            throw new ApplicationException(ex);
        }
        init(properties);
    }

    /**
     * Init errors are only logged, so the object is always created. If decryption failed,
     * m_properties stays null.
     */
    public GenericClientBase(Properties properties) {
        try {
            init(properties);
        } catch (ApplicationException ex) {
            m_logger.logWarn("ApplicationException raised in init", ex);
        }
    }

    public void init(Properties properties) throws ApplicationException {
        String tmpStr = null;

        try {
            // All later reads, including the proximity settings, use this decrypted copy rather
            // than the caller's Properties.
            m_properties = PkiUtils.decryptProperties(properties);

            tmpStr = m_properties.getProperty("RETRY_ON_EXCEPTION_FLAG");
            m_retryOnExceptionFlag = ClassUtil.getBoolean(tmpStr, false, true);
            m_logger.logInfo("RETRY_ON_EXCEPTION_FLAG: " + m_retryOnExceptionFlag);

            if (m_retryOnExceptionFlag) {
                // The maps are created before resolveProperties runs. They are keyed by the
                // endpoint property name passed to sendMessageEx.
                m_switchTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());
                m_lastCallPosMap = Collections.synchronizedMap(new HashMap<String, Integer>());
                m_failPosMap = Collections.synchronizedMap(new HashMap<String, List<Integer>>());
                resolveProperties();

                tmpStr = m_properties.getProperty("LOAD_BALANCE");
                m_loadBalanceFlag = ClassUtil.getBoolean(tmpStr, false, true);
                if (m_loadBalanceFlag) {
                    m_logger.logInfo("LOAD_BALANCE: " + m_loadBalanceFlag);
                }

                tmpStr = m_properties.getProperty("RETRY_COUNT");
                try {
                    // A negative or unparseable value logs a warning and keeps the field's initial
                    // value. For example, RETRY_COUNT=-1 leaves m_retryCount at 0.
                    int retryCount = ClassUtil.getInt(tmpStr, DEFAULT_RETRY_COUNT, true);
                    if (retryCount < 0) {
                        throw new NumberFormatException("The property [RETRY_COUNT] should be >= 0");
                    }
                    m_retryCount = retryCount;
                } catch (NumberFormatException ex) {
                    m_logger.logWarn("The property [RETRY_COUNT] is invalid", ex);
                }
                m_logger.logInfo("RETRY_COUNT: " + m_retryCount);

                tmpStr = m_properties.getProperty("RESTART_INTERVAL");
                try {
                    int restartInterval = ClassUtil.getInt(tmpStr, DEFAULT_RESTART_INTERVAL, true);
                    if (restartInterval < 0) {
                        throw new NumberFormatException("The property [RESTART_INTERVAL] should be >= 0");
                    }
                    m_restartInterval = restartInterval;
                } catch (NumberFormatException ex) {
                    m_logger.logWarn("The property [RESTART_INTERVAL] is invalid", ex);
                }
                m_logger.logInfo("RESTART_INTERVAL: " + m_restartInterval);

                tmpStr = m_properties.getProperty("SLEEP_INTERVAL");
                try {
                    int sleepInterval = ClassUtil.getInt(tmpStr, DEFAULT_SLEEP_INTERVAL, true);
                    if (sleepInterval < 0) {
                        throw new NumberFormatException("The property [SLEEP_INTERVAL] should be >= 0");
                    }
                    m_sleepInterval = sleepInterval;
                } catch (NumberFormatException ex) {
                    m_logger.logWarn("The property [SLEEP_INTERVAL] is invalid", ex);
                }
            }

        } catch (GeneralSecurityException ex) {
            throw new ApplicationException(ex);
        } catch (IOException ex) {
            throw new ApplicationException(ex);
        }
    }

    public String getDefaultApplication() {
        return m_defaultApplication;
    }

    public void setDefaultApplication(String defaultApplication) {
        this.m_defaultApplication = defaultApplication;
    }

    public Properties getProperties() {
        return m_properties;
    }

    /**
     * In load-balance mode, the search starts one past the last success and moves forward past
     * failed indexes. For example, size 3, last success 1 and failed {2}: index 2 is skipped and 0
     * is returned. When every index is marked failed, the loop ends on the last success itself.
     * The first call picks a random index, and nextInt throws IllegalArgumentException on an empty
     * list. Otherwise the client stays on the last successful index until m_restartInterval has
     * passed since the first failure, then returns to 0.
     */
    public int getCallPos(String endpointProp) {
        int callPos = 0;

        long switchTime = getSwitchTime(endpointProp);

        // Current time
        long currentTime = System.currentTimeMillis();

        // Last call position
        Integer lastCallPosObj = m_lastCallPosMap.get(endpointProp);

        if (m_loadBalanceFlag) {
            List endpointList = getApplicationList(endpointProp);

            // Calculate for load balance
            int size = endpointList.size();
            if (lastCallPosObj != null) {
                for (int j = 1; j <= size; j++) {
                    callPos = (lastCallPosObj.intValue() + j) % size;

                    // Reset failed call position if it exceed the time
                    // limit
                    if ((currentTime - switchTime) > m_restartInterval) {
                        resetFailpos(endpointProp);
                    }

                    if (!isFailPos(endpointProp, callPos)) {
                        break;
                    }
                }
            } else {
                // If it is the first time, randomly pick a position
                Random r = new Random();
                callPos = r.nextInt(size);
            }
        } else {
            // Last call position
            if (lastCallPosObj != null) {
                callPos = lastCallPosObj.intValue();

                // Reset failed call position if it exceed the time
                // limit
                if (callPos != 0) {
                    // Index 0 is never reset, since it is already the start position. With no
                    // recorded switch time, any other index returns to 0 at once.
                    if ((currentTime - switchTime) > m_restartInterval) {
                        m_logger.logInfo("The endpointProp: " + endpointProp
                                + " exceeds the restart interval, currentTime: " + currentTime + ", switchTime: "
                                + switchTime + ", reset position");
                        callPos = 0;
                    }
                }
            }
        }

        return callPos;
    }

    /**
     * 0 means no failure window is open for this endpoint property.
     */
    private long getSwitchTime(String endpointProp) {
        long switchTime = 0;

        Long longObj = m_switchTimeMap.get(endpointProp);
        if (longObj != null) {
            switchTime = longObj.longValue();
        }
        m_logger.logDebug("switchTime: " + switchTime);

        return switchTime;
    }

    /**
     * Always false outside load-balance mode, where failed indexes are not recorded.
     */
    private synchronized boolean isFailPos(String endpointProp, int pos) {
        boolean found = false;

        if (m_loadBalanceFlag) {
            List<Integer> list = m_failPosMap.get(endpointProp);
            if (list == null) {
                return false;
            }

            for (int m : list) {
                if (m == pos) {
                    found = true;
                    break;
                }
            }
        }
        m_logger.logDebug("isFailPos: " + found + ", m_failPosMap: " + m_failPosMap);

        return found;
    }

    /**
     * Clearing the switch time closes the window, so the next markFailCall opens a new one at its
     * own time.
     */
    private synchronized void resetFailpos(String endpointProp) {
        if (m_loadBalanceFlag) {
            List<Integer> list = Collections.synchronizedList(new ArrayList<Integer>());
            m_failPosMap.put(endpointProp, list);
        }
        m_switchTimeMap.put(endpointProp, new Long(0));
        m_logger.logDebug("resetFailpos, m_failPosMap: " + m_failPosMap);
    }

    /**
     * The map itself is synchronized, so this method does not need to be.
     */
    protected void markSuccessCall(String endpointProp, int pos) {
        m_lastCallPosMap.put(endpointProp, pos);
    }

    /**
     * The switch time is set only by the first failure in a window, or once the window has
     * expired. For example, failures at 1000 ms and 61000 ms with a 300000 ms interval keep 1000,
     * so the reset happens after 301000 ms.
     */
    protected synchronized void markFailCall(String endpointProp, int pos) {
        long switchTime = getSwitchTime(endpointProp);

        // Current time
        long currentTime = System.currentTimeMillis();
        if (switchTime == 0 || (currentTime - switchTime) > m_restartInterval) {
            m_switchTimeMap.put(endpointProp, new Long(currentTime));
        }
        m_logger.logInfo("m_switchTimeMap: " + m_switchTimeMap);

        if (m_loadBalanceFlag) {
            boolean found = false;
            List<Integer> list = m_failPosMap.get(endpointProp);
            // A new list is created on first use and stored back below. A duplicate index is not
            // added twice.
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<Integer>());
            }

            for (int m : list) {
                if (m == pos) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(Integer.valueOf(pos));
            }
            m_failPosMap.put(endpointProp, list);
        }
        m_logger.logInfo("m_failPosMap: " + m_failPosMap);
    }

    /**
     * Field initializers run before any constructor body, so the logger is ready when init runs.
     * It is named after the runtime subclass.
     */
    protected Logger m_logger = Logger.getLogger(getClass());

    /**
     * Subclasses override this to change the fallback application name used when
     * DEFAULT_APPLICATION is not set.
     */
    protected String getInitDefaultApplication() {
        return DEFAULT_APPLICATION;
    }

    /**
     * Reads endpointProp + ".APPLICATION". For example, ORDER_URL.APPLICATION=APP_A selects
     * APP_A's list from the proximity file. A missing or empty list falls back to m_defApp, which
     * itself may be null.
     */
    protected List getApplicationList(String endpointProp) {
        List appList = null;
        String localApp = m_properties.getProperty(endpointProp + "." + "APPLICATION");
        if (localApp != null) {
            // From proximity properties file
            appList = PropertiesUtils.getProperties(m_proxProperties, localApp);
            if (appList == null || appList.size() <= 0)
                appList = m_defApp;
        } else {
            appList = m_defApp;
        }

        m_logger.logInfo("endpointProp: " + endpointProp + ", endpointList: " + appList);

        return appList;
    }

    protected void resolveProperties() throws IOException, ApplicationException {
        // Determine the path of Proximity property file
        String proximity = m_properties.getProperty("PROXIMITY_CONFIG_FILE",
                DEFAULT_PROXIMITY_CONFIG_FILE);

        m_logger.logInfo("proximity config file: " + proximity);
        m_proxProperties = PropertiesUtils.loadPropertiesFile(proximity);

        resolveProximity();
    }

    /**
     * A missing default list is only warned about. Later lookups that fall back to it can then get
     * null or an empty list.
     */
    protected void resolveProximity() {
        String defApp = m_properties.getProperty("DEFAULT_APPLICATION", getInitDefaultApplication());

        // For the default application
        m_defApp = PropertiesUtils.getProperties(m_proxProperties, defApp);

        if (m_defApp == null || m_defApp.size() <= 0) {
            m_logger.logWarn("No default application");
        }

        m_logger.logInfo("proximity properties: " + m_proxProperties + ", default application list: " + m_defApp);
    }

    /**
     * Per endpoint property: the time of the first failure in the current window, with 0 meaning
     * none.
     */
    private Map<String, Long> m_switchTimeMap = null;

    /**
     * Per endpoint property: the index of the last successful call.
     */
    private Map<String, Integer> m_lastCallPosMap = null;

    /**
     * Per endpoint property: failed indexes, filled only in load-balance mode.
     */
    private Map<String, List<Integer>> m_failPosMap = null;

    /**
     * The decrypted settings. ClientBase.setProperty changes this object in place.
     */
    protected Properties m_properties;

    /**
     * Maps application names to endpoint lists. It is replaced by setProximityProperties.
     */
    protected Properties m_proxProperties;

    protected List m_defApp;

    protected int m_retryCount = DEFAULT_RETRY_COUNT;

    protected int m_restartInterval = DEFAULT_RESTART_INTERVAL;

    protected int m_sleepInterval = DEFAULT_SLEEP_INTERVAL;

    protected boolean m_retryOnExceptionFlag = DEFAULT_RETRY_ON_EXCEPTION_FLAG;

    protected boolean m_loadBalanceFlag = DEFAULT_LOAD_BALANCE_FLAG;

    private String m_defaultApplication = DEFAULT_APPLICATION;

    private static final long serialVersionUID = -5810313208731496897L;
}
