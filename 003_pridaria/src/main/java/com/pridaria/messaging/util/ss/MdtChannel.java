/*
 * A price-channel user session that logs on only by SSO to the one host given at construction, and
 * keeps a map of the instruments it has subscribed to. Outgoing market data and batch requests
 * pass through send(ITransportable), whose beforeSend steps add or remove map entries before the
 * message is built. Rejects of type "Y" and U60 messages in updateMessageHook also prune or update
 * the map. processAdminMessage compares a server-reported count and text with the map and calls
 * renewSubscriptions to resend every subscribed entry as one batch. open clears the map, so
 * entries from an earlier logon are gone after each open.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.GenericException;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.messaging.util.HostElement;
import com.pridaria.messaging.util.ITransportSession;
import com.pridaria.messaging.util.UniversalUserSession;
import com.pridaria.util.Util;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MdtChannel extends UniversalUserSession {

  /**
   * Keyed by offer id. It is filled by beforeSend, pruned on unsubscribe or reject, cleared in
   * open, and read by processAdminMessage (size and checksum) and renewSubscriptions.
   */
  protected SubscriptionMap<InstrumentDesc> mInstrumentSubscr = null;

  private Log mLog = LogFactory.getLog(MdtChannel.class);

  public MdtChannel(TradingSessionDesc aMdtDesc,
      HostElement aHost,
      String aOpenToken,
      String aStationName,
      Properties aProperties) {

    // Every host-descriptor and login argument is passed as null; the trading session and host are
    // set directly below, and getHostElement hands back that host.
    super(null, null, null, null, null, null, null, null, aOpenToken, aStationName, aProperties);
    mTradingSession = aMdtDesc;
    mHost = aHost;

    // combined message flag bits for the price channel
    setMsgFlags(2046L);

    mInstrumentSubscr = new SubscriptionMap<InstrumentDesc>();
  }

  @Override
  protected HostElement getHostElement(String aName) {
    // aName is ignored, so every lookup yields the host passed to the constructor.
    return mHost;
  }

  @Override
  protected void onRelogSuccess() throws GenericException {
    super.onRelogSuccess();
  }

  @Override
  public boolean open(String aExtraParams) throws GenericException {

    mExtraParams = aExtraParams;
    // Parsed extra parameters are merged into mParameters, so keys from an earlier open stay
    // unless the new string overwrites them.
    mParameters.putAll(Util.parseParams(mExtraParams));

    // An open channel is closed first, so the new logon starts on a fresh transport session.
    if (!mEmpty) {
      close();
    }

    mInstrumentSubscr.clear();

    if (mHost != null) {
      if (moLogger.isDebugEnabled()) {
        moLogger.debug("original mTransportParams = " + mTransportParams);
      }
      mTransportParams = createConParams();

      if (moLogger.isDebugEnabled()) {
        moLogger.debug("reset mTransportParams = " + mTransportParams);
      }

      updateStatus(ISessionStatus.STATUSCODE_CONNECTING, ISessionStatus.MSGCODE_CONNECTING);
      sendStatusUpdate();

      ITransportSession sess = null;
      boolean ret = false;
      // The wait loop further down exits when either flag turns true, so both must be false before
      // logon starts; nothing in this class sets them.
      mLogonSucceed = false;
      mLogonResponded = false;
      boolean attachKind = false;
      try {
        sess = getValidSession();

        sess.addMessageListener(mListener);
        sess.addSessionStatusListener(mListener);

        // Thrown inside the try, so a missing token takes the catch path: the session is closed,
        // ERROR and then DISCONNECTED statuses are sent, and this exception is rethrown unchanged.
        if (mSsoToken == null) {
          throw new GenericException("Only SSO logon possible");
        }

        // Set before logon, so after a successful logon mReloginAllowed always ends up false.
        attachKind = true;
        mServiceName = mTradingSession.getName();
        String sid = sess.logonSso(mServiceName,
            getTransmitTsID(),
            getTransmitTsSubID(),
            null,
            mSsoToken,
            mStationName,
            mExtraParams);

        // Any non-null session id counts as success.
        ret = (sid != null);
      }
      catch (Exception e) {
        if (sess != null) {
          try {
            setTradingSession(null);
            sess.close();
          }
          catch (Exception ee1) {
          }
        }
        updateStatus(ISessionStatus.STATUSCODE_ERROR, ISessionStatus.MSGCODE_LOGINFAILED);
        sendStatusUpdate();

        updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_LOGINFAILED);
        sendStatusUpdate();

        // Other exceptions are wrapped and keep their message and cause.
        if (e instanceof GenericException) {
          throw(GenericException)e;
        }
        else {
          throw new GenericException(e.getMessage(), e);
        }
      }

      if (ret) {
        mEmpty = false;
        synchronized (this) {
          mStop = false;
        }
        updateStatus(sess.getCurrentStatus());
        updateStatus(ISessionStatus.STATUSCODE_LOGGEDIN, ISessionStatus.MSGCODE_CONNECTED);

        mReloginAllowed = !attachKind;

        // wait until the logon has been confirmed
        while (!mLogonSucceed && !mLogonResponded && !isClosed() && sess.isValid()) {
          try {
            Thread.sleep(1);
          }
          catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new GenericException("Interrupted while waiting for logon confirmation", ex);
          }
        }
      }
      else {
        // Failed logon without an exception: the session is detached and closed, close errors are
        // ignored, and the status becomes DISCONNECTED.
        try {
          setTradingSession(null);
          sess.close();
        }
        catch (Exception ee) {
        }
        updateStatus(ISessionStatus.STATUSCODE_DISCONNECTED, ISessionStatus.MSGCODE_LOGINFAILED);
      }

      // One status update is sent for both the success and the failure path.
      sendStatusUpdate();

      return ret;
    }
    else {
      // With no host, the method throws before any status update is sent.
      throw new GenericException("No price terminal host found");
    }
  }

  @Override
  protected ITransportSession openTransportSession() throws GenericException {
    return super.openTransportSession();
  }

  @Override
  public synchronized boolean setMessageListener(IUserMessageListener aListener) {
    return super.setMessageListener(aListener);
  }

  @Override
  public synchronized void removeMessageListener(IUserMessageListener aListener) {
    super.removeMessageListener(aListener);
  }

  @Override
  public synchronized boolean setMessageListener(IUserTransportableListener aListener) {
    return super.setMessageListener(aListener);
  }

  @Override
  public synchronized void removeMessageListener(IUserTransportableListener aListener) {
    super.removeMessageListener(aListener);
  }

  @Override
  public boolean processAdminMessage(IMessage aMessage) {
    // Only type "0" messages that carry field 146 are checked. For example, if 146 is 3 and the
    // map holds 2, the subscriptions are renewed. If both are 3, field 58 is compared with the map
    // checksum and a mismatch renews. If field 58 is absent, nothing is renewed.
    if (aMessage.getMsgType().equals("0")) {

      String val = aMessage.getValueString("146");
      if (val != null) {

        // A non-numeric value throws NumberFormatException out of this method.
        int noSubscr = Integer.parseInt(val);
        boolean renewit = false;
        //Number of instruments
        renewit = (noSubscr != mInstrumentSubscr.size());

        if (!renewit && noSubscr > 0) {
          String txt = aMessage.getValueString("58");
          if (txt != null) {
            String checksum = mInstrumentSubscr.checksum();
            renewit = !txt.equals(checksum);
          }
        }

        if (renewit) {
          String res = renewSubscriptions();
          if (mLog.isDebugEnabled()) {
            mLog.debug("done renewSubscriptions:" + res);
          }
        }

      }
    }

    // Every message yields false.
    return false;
  }


  @Override
  public void updateMessageHook(IMessage message) throws GenericException {
    boolean processed = false;

    // A "Y" message with 263 equal to "1" drops the entry whose id is in field 9000; an id of 0 is
    // skipped. The message still reaches the base hook because processed stays false.
    if (message.getMsgType().equals("Y")) {
      if ("1".equals(message.getValueString("263"))) {
        int id = message.getValueInt("9000");
        if (id != 0) {
          InstrumentDesc desc = mInstrumentSubscr.remove(id);
          if (desc != null) {
            if (mLog.isDebugEnabled()) {
              mLog.debug("channel: remove subscrition:" + desc + " due reject:\n" + message);
            }
          }
        }
      }
    }
    else if (message.getMsgType().equals("U60")) {
      // The processor gets the map and a callback into the base hook. If it reports false, the
      // original message is also passed to the base hook below.
      processed = DasMessageProcessor.process(
          DasMessageProcessor.DasObjectType.OFFER,
          message,
          this.mInstrumentSubscr,
          this,
          (IMessage m) -> {
            super.updateMessageHook(m);
          }
      );
    }

    if (!processed) {
      super.updateMessageHook(message);
    }

  }

  /**
   * Builds one batch with force reset "Y", holding a SUBSCRIBE request with stream id, offer id
   * and symbol for each map entry that reports subscribed. The batch is sent even when no entry
   * qualifies.
   */
  protected String renewSubscriptions( ) {
    String ret = null;
    try {

      BatchRequest br = new BatchRequest();
      br.setRefMsgType("V");
      br.setMDReqID(getNextRequestID());
      br.setTradingSessionID(mTradingSession.getID());
      br.setTradingSessionSubID(mTradingSession.getSubID());
      br.setForceReset("Y");

      int cnt = 0;
      //Iterate all subscriptions and build renew request
      for (InstrumentDesc desc : mInstrumentSubscr.values()) {
        if (desc.isSubscribed()) {
          MarketDataRequest req = new MarketDataRequest();
          req.setPriceStream(String.valueOf(desc.getStreamId()));
          req.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
          Instrument instr = new Instrument();
          instr.setFXCMSymID(desc.getOfferId());
          instr.setSymbol(desc.getSymbol());
          req.addRelatedSymbol(instr);

          br.addMessage(req);
          cnt++;
        }
      }

      // The result text is only logged by processAdminMessage. A GenericException is logged and
      // returned as "Error:" text instead of being thrown.
      ret = "Renew subscription " + cnt + " instruments";
      //Send renew request
      IMessage toSend = br.toMessage(getSessionID(), getMessageFactory());
      if (mLog.isDebugEnabled()) {
        mLog.debug("Renew subscription  with " + toSend);
      }
      send(toSend);

    }
    catch (GenericException e) {
      mLog.error("", e);
      ret = "Error:" + e.getMessage();
    }

    return ret;
  }


  public String send(ITransportable tr) throws GenericException {

    // Market data and batch requests update the subscription map before serialization; other types
    // are sent as they are.
    if (tr.getType() == MarketDataRequest.OBJ_TYPE) {
      beforeSend((MarketDataRequest)tr);
    }
    else if (tr.getType() == BatchRequest.OBJ_TYPE) {
      beforeSend((BatchRequest)tr);
    }

    IMessage toSend = tr.toMessage(getSessionID(), getMessageFactory());

    return send(toSend);
  }

  public void beforeSend(BatchRequest br) throws GenericException {
    // Each transportable in the batch is cast to MarketDataRequest.
    ITransportable []trs = br.getITransportables();
    for (ITransportable tr : trs) {
      beforeSend((MarketDataRequest)tr);
    }
  }

  private void beforeSend(MarketDataRequest mdr) throws GenericException{
    ISubscriptionRequestType subscr = mdr.getSubscriptionRequestType();
    String msgType = mdr.getResponseFormat();
    int no = mdr.getFXCMNoSnapshot();
    int streamId = 0;

    try {
      // A missing or non-numeric price stream is logged and treated as 0.
      streamId = Integer.parseInt(mdr.getPriceStream());
    }
    catch (Exception e) {
      mLog.error("parse integer "+mdr.getPriceStream(), e);
      streamId = 0;
    }

    // Only requests with a snapshot count of 0 or less and type SUBSCRIBE or UNSUBSCRIBE change
    // the map. For example, a SUBSCRIBE with a count of 1 leaves it untouched.
    boolean maintainSubscr = ((no <= 0) && (
        subscr == SubscriptionRequestTypeFactory.SUBSCRIBE ||
        subscr == SubscriptionRequestTypeFactory.UNSUBSCRIBE));


    Enumeration en = mdr.getRelatedSymbols();
    while (en.hasMoreElements()) {
      Instrument intr = (Instrument)en.nextElement();
      int id = intr.getFXCMSymID();
      String symbol = intr.getSymbol();

      if (maintainSubscr) {
        if (subscr == SubscriptionRequestTypeFactory.UNSUBSCRIBE) {
          mInstrumentSubscr.remove(id);
        }
        else {
          // A subscribe replaces any entry with the same offer id, storing the stream id, "T" and
          // the response format.
          InstrumentDesc instrSubscr = new InstrumentDesc(id, symbol, streamId, "T", null, msgType);
          mInstrumentSubscr.put(instrSubscr.getOfferId(), instrSubscr);
        }
      }
    }

  }

}
