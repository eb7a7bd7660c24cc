/*
 * Checked exception that carries a FaultEntry, an optional SOAP message and optional message
 * parameters. Most constructors build a new entry through init and fill it from their arguments.
 * The two FaultEntry constructors use the caller's entry and leave the message null. The cause is
 * kept in a private field, so initCause and getCause are overridden as a pair.
 */
package hk.gov.dranetor.common.exception;

import hk.gov.dranetor.common.types.IErrorCodes;
import hk.gov.dranetor.common.webserver.elements.FaultEntry;

import javax.xml.soap.SOAPMessage;

public class ApplicationException extends Exception {
  public ApplicationException(String msg_id) {
    // The message id becomes both the exception message and the detail code; actor, originator and
    // parameters stay null.
    this(null, msg_id, null, null);
  }

  /**
   * Only e.toString() becomes the message; no cause is set. The fault entry has the code
   * "00000", which SoapUtils.generateMessage also gives any other exception.
   */
  public ApplicationException(Exception e) {
    super(e.toString());
    // init must run before the setter, because m_faultEntry is null until it does.
    init();
    m_faultEntry.setDetailCode(IErrorCodes.DEFAULT_SYSTEM_ERROR);
  }

  public ApplicationException(String fault_actor,
                              String fault_code,
                              String fault_originator,
                              Object[] para) {
    super(fault_code);
    init();
    m_faultEntry.setDetailCode(fault_code);
    m_faultEntry.setDetailOriginator(fault_originator);
    m_faultEntry.setFaultActor(fault_actor);
    m_para = para;
  }

  public ApplicationException(String fault_actor,
                              String fault_code,
                              String fault_originator) {
    this(fault_actor, fault_code, fault_originator, null);
  }

  public ApplicationException(String msg_id, Object[] para) {
    this(null, msg_id, null, para);
  }

  public ApplicationException(String msg_id, Throwable throwable) {
    this(msg_id);
    // This goes through the overridden initCause, so the cause lands in the private field that
    // getCause reads.
    this.initCause(throwable);
  }

  public ApplicationException(String msg_id, SOAPMessage msg) {
    this(msg_id);
    m_msg = msg;
  }

  public ApplicationException(FaultEntry faultEntry) {
    // The message stays null, and init is skipped so the caller's entry is kept as given.
    super();
    m_faultEntry = faultEntry;
  }

  public ApplicationException(FaultEntry faultEntry,
                              SOAPMessage msg) {
    super();
    m_faultEntry = faultEntry;
    m_msg = msg;
  }

  public FaultEntry getFaultEntry() {
    return m_faultEntry;
  }

  public void setFaultEntry(FaultEntry faultEntry) {
    m_faultEntry = faultEntry;
  }

  public SOAPMessage getMsg() {
    return m_msg;
  }

  public void setMsg(SOAPMessage msg) {
    m_msg = msg;
  }

  // Add to support exception/cause

  public synchronized Throwable initCause(Throwable thrValue) {
    // A second call throws even when it passes the same cause; a null cause leaves the slot open
    // for a later call.
    if (this.cause != null) {
      throw new IllegalStateException("Can't override cause");
    }

    if (thrValue == this) {
      throw new IllegalArgumentException("Self-causation not permitted");
    }

    this.cause = thrValue;
    return this;
  }

  public Throwable getCause() {
    return cause;
  }

  public Object[] getPara() {
    return m_para;
  }

  public void setPara(Object[] para) {
    m_para = para;
  }

  /**
   * Calling this later replaces the entry and drops any detail code already set on it.
   */
  public void init() {
    m_faultEntry = new FaultEntry();
  }

  private FaultEntry m_faultEntry;
  private SOAPMessage m_msg;

  // Cause can only be set once, through initCause
  private Throwable cause;
  private Object[] m_para;

}
