package hk.gov.dranetor.common.pki.utils;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.Provider;
import java.security.Security;

public class ProviderUtils {
  /**
   * Add a provider into JCE Provider List
   * @param providerClassname   The Full Class Name of the Provider
   * @return    The Name of the Provider
   */
  public static String addProvider(String providerClassname)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    String providerName = null;

    try {
      // Position -1 tells run() to append the provider at the end of the list.
      providerName = (String)AccessController.doPrivileged(new InserterPrivilegedExceptionAction(providerClassname, -1));
    } catch (PrivilegedActionException ex) {
      // Rethrows the checked exception from run(), so callers see its own type, not
      // PrivilegedActionException.
      Exception thrown = ex.getException();

      if (thrown instanceof ClassNotFoundException) {
        throw (ClassNotFoundException)thrown;
      } else if (thrown instanceof IllegalAccessException) {
        throw (IllegalAccessException)thrown;
      } else {
        throw (InstantiationException)thrown;
      }
    }

    return providerName;
  }

  /**
   * Insert a provider into JCE Provider List at the specified position
   *
   * @param providerClassname   The Full Class Name of the Provider
   * @param position            The position to be put inside the provider list
   * @return The Name of the Provider inserted
   */
  public static String insertProviderAt(String providerClassname, int position) throws ClassNotFoundException,
                                        IllegalAccessException, InstantiationException {
    String providerName = null;

    try {
      // Positions are 1-based as in Security.insertProviderAt; passing -1 appends, the same as
      // addProvider.
      providerName = (String)AccessController.doPrivileged(new InserterPrivilegedExceptionAction(providerClassname, position));
    } catch (PrivilegedActionException ex) {
      Exception thrown = ex.getException();

      if (thrown instanceof ClassNotFoundException) {
        throw (ClassNotFoundException)thrown;
      } else if (thrown instanceof IllegalAccessException) {
        throw (IllegalAccessException)thrown;
      } else {
        throw (InstantiationException)thrown;
      }
    }

    return providerName;
  }

  /**
   * This mutex, in combination with InserterPrivilegedExceptionAction,
   * implements thread safe provider insertion.
   *
   */
  private static String JCE_PROVIDER_MUTEX = new String("JCE_PROVIDER_MUTEX");

  /**
   * Loads, instantiates and registers a provider; run inside doPrivileged by both public methods.
   */
  private static class InserterPrivilegedExceptionAction
    implements PrivilegedExceptionAction {
    private String m_providerClassname;
    private int m_position;

    InserterPrivilegedExceptionAction(String providerClassname, int position) {
      m_providerClassname = providerClassname;
      m_position = position;
    }

    public Object run() throws ClassNotFoundException,
      IllegalAccessException, InstantiationException {
      Class providerClass = null;

      // Prefer the context class loader, fall back to the defining loader
      try {
        providerClass = Thread.currentThread().getContextClassLoader().loadClass(m_providerClassname);
      } catch (Throwable e) {
        // Any Throwable from the context loader leads here, including a null loader; failure here
        // throws ClassNotFoundException.
        providerClass = Class.forName(m_providerClassname);
      }

      // The provider is instantiated even when its name is already registered; only the
      // registration is skipped.
      Provider provider = (Provider)providerClass.newInstance();
      String providerName = provider.getName();

      // The unlocked check avoids the lock once registered; the recheck under the mutex stops two
      // threads adding the same name.
      if (Security.getProvider(providerName) == null) {
        synchronized (JCE_PROVIDER_MUTEX) {
          if (Security.getProvider(providerName) == null) {
            if (m_position == -1) {
              Security.addProvider(provider);
            } else {
              Security.insertProviderAt(provider, m_position);
            }
          }
        }
      }

      // Returns the name whether or not this call registered it, so an existing provider with that
      // name stays in place.
      return providerName;
    }
  }
}
