/*
 * Routes market data requests from one client session to several price-host channels, one per
 * trading session subid. The constructor maps each host's configured stream numbers to its subid,
 * and setInstrumentDesc must then supply the instrument table, because requests are split by
 * looking up each instrument's stream; without it every instrument is rejected as unavailable.
 * send breaks market data and batch requests into one batch per subid, opens or reopens that
 * subid's MdtChannel on demand, and reports instruments it cannot route as rejects to the client
 * listener. Messages and status from the channels come back through update, which rewrites symbols
 * and prunes the subscription table before passing them to the client.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.GenericException;
import com.pridaria.fix.FixObjectFactory;
import com.pridaria.fix.IMDReqRejReason;
import com.pridaria.fix.ISubscriptionRequestType;
import com.pridaria.fix.Instrument;
import com.pridaria.fix.MDReqRejReasonFactory;
import com.pridaria.fix.SubscriptionRequestTypeFactory;
import com.pridaria.fix.custom.BatchRequest;
import com.pridaria.fix.pretrade.MarketDataRequest;
import com.pridaria.fix.pretrade.MarketDataRequestReject;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ISessionStatus;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.IUserMessageListener;
import com.pridaria.messaging.IUserSession;
import com.pridaria.messaging.IUserSessionStatusListener;
import com.pridaria.messaging.IUserTransportableListener;
import com.pridaria.messaging.TradingSessionDesc;
import com.pridaria.messaging.util.GenericSessionStatus;
import com.pridaria.messaging.util.HostElement;
import com.pridaria.messaging.util.UrlElement;
import com.pridaria.messaging.util.UrlList;
import com.pridaria.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as a user session for its client and as the message and status listener of every channel it
 * opens, so all channel traffic returns through the two update methods.
 */
public class MarketDataTerminal implements IUserSession,IUserSessionStatusListener,IUserMessageListener
{

	private Log						mLog		     = LogFactory.getLog(MarketDataTerminal.class);

	/**
	 * Filled from each host's stream list in the constructor; when two hosts list the same stream
	 * number, the later host wins. prepareCollections resolves an instrument's stream ID through
	 * it.
	 */
	protected Map<Integer, String>	mStreamSubids    = null;						// map stream number to subid

	/**
	 * Keyed by the subid attribute, or the host name when that is absent; supplies the session ID
	 * and subid stamped on each outgoing batch.
	 */
	protected Map<String, TradingSessionDesc>	mSubidDescs	 = null;					// map subis to description

	/**
	 * Read by getMdtChannel whenever a subid has no open channel, so a closed channel can be
	 * replaced from the same host entry.
	 */
	protected Map<String, HostElement> mSubidHosts   = null;						// map subis to host. needed for reconnect

	// interface IUserSession
	protected IUserSession						mTradingSession		 = null;	// reference to real user session

	protected String							mStationName		 = null;

	protected Properties						mProperties		     = null;

	/**
	 * Filled by open from its parameter string; getParameter falls back to it when a name is
	 * missing from mProperties.
	 */
	protected Map<String, String>				mExtraParamMap	 	 = null;		// extra parameters

	protected String							mExtraParams		 = null;

	protected IUserMessageListener				mClientMessageListener	= null;

	protected IUserSessionStatusListener		mClientStatusListener	= null;

	/**
	 * One channel per subid, created lazily by getMdtChannel; isClosed and isValid report only on
	 * whether this map is empty.
	 */
	protected Map<String, MdtChannel>			mMdtChannels			= null;

	/**
	 * Shared status object that update merges every channel's status into.
	 */
	protected ISessionStatus					mSessionStatus		= null;

	/**
	 * Supplies the token for each new channel and the user session that reject messages are built
	 * against.
	 */
	protected ISsoTokenRequester 				mSsoTokenRequester	= null;

	protected String							mLoginID				= null;

	protected Collection<HostElement>			mHosts;

	/**
	 * Keyed by the symbol ID that client requests carry; it is empty until setInstrumentDesc
	 * replaces it.
	 */
	protected Map<Integer, InstrumentDesc>	mInstrumentDesc =null;							// instrument description
	/**
	 * Instruments currently subscribed, keyed by offer ID; filled by prepareCollections, pruned by
	 * unsubscribes and by subscription rejects arriving in update, and replayed by
	 * initalSubscription.
	 */
	protected SubscriptionMap<InstrumentDesc>	mInstrumentSubscr = null;
	/**
	 * Lets update turn the external symbol in incoming snapshots back into the internal symbol and
	 * offer ID.
	 */
	protected Map<String, InstrumentDesc>	mInstrumentDescEx =null;						// instrument description with external symbol

	/**
	 * MarketDataTerminal constructor.
	 * @param aHosts
	 * @param aTradingSession
	 * @param aLoginId
	 * @param aStationName
	 * @param aRequester
	 * @param aProperties
	 */
	public MarketDataTerminal(Collection<HostElement> aHosts,IUserSession aTradingSession
			,String aLoginId,String aStationName
			,ISsoTokenRequester aRequester,Properties aProperties) {
		super();

		mTradingSession = aTradingSession;
		mLoginID = aLoginId;
		mStationName = aStationName;
		mSsoTokenRequester = aRequester;
		mProperties = aProperties;
		mExtraParamMap = new HashMap<String, String>();
		mClientMessageListener = null;
		mClientStatusListener = null;
		mMdtChannels = new HashMap<String, MdtChannel>();
		mSessionStatus = new GenericSessionStatus();
		mInstrumentDesc = new HashMap<Integer, InstrumentDesc>();
        mInstrumentSubscr = new SubscriptionMap<InstrumentDesc>();
        mInstrumentDescEx = new HashMap<String, InstrumentDesc>();
		// anlyze hosts
        mHosts = aHosts;
        mStreamSubids = new HashMap<Integer, String>();
        mSubidDescs = new HashMap<String, TradingSessionDesc>();
        mSubidHosts = new HashMap<String, HostElement>();
        // Each host becomes one subid: its subid attribute or else its host name, with the id
        // attribute defaulting to a fixed value. Hosts with the same subid overwrite each other's
        // entries.
        for( HostElement he : aHosts ) {
        	String host = he.getName();  
        	String sub = he.getAttribute("subid");
        	String id = he.getAttribute("id");
        	String d = he.getAttribute("description");
        	if( sub == null ) {
        		sub = host;
        	}
        	if( id == null ) {
        		id = "FXCM";
        	}
        	mSubidHosts.put(sub, he);
        	mSubidDescs.put(sub, new TradingSessionDesc(sub,id,host,d));
        	String streams = he.getStream();
        	if( mLog.isDebugEnabled() ) mLog.debug("streams:" + streams + " for " + mSubidDescs.get(sub));
			// A null stream string passes this test, but parseNumbers ignores it, so only a
			// non-empty list adds streams; for example "1,3-5" maps streams 1, 3, 4 and 5 to this
			// subid.
			if (streams == null || !streams.isEmpty()) {
	        	parseNumbers(streams,sub,mStreamSubids);
			}
        	if( mLog.isDebugEnabled() ) mLog.debug("streams:" + mStreamSubids);
        }

	}



	/**
	 * Splits a comma list and hands each piece to parseNumRow; a null list adds nothing.
	 */
	protected void parseNumbers(String aNumbers,String aName,Map<Integer, String> aMap) {
		if( aNumbers != null ) {
			String[] ids = aNumbers.split(",");
			for( int i=0; i < ids.length;i++) {
				parseNumRow(ids[i],aName,aMap);
			}
		}

	}
	/**
	 * Adds one map entry, pointing to aName, for each stream number in a single value or an
	 * inclusive range.
	 */
	private void parseNumRow(String aRow,String aName,Map<Integer, String> aMap) {
		if (aRow == null) {
			return;
		}
		String[] ids = aRow.split("-");
		int start = 0;
		int end = 0;
        // A piece with more than one dash, such as "1-2-3", is dropped whole.
        switch (ids.length) {
        	// single value?
        	case 1:
				break;
			// range ?
			case 2:
				// An unparsable end leaves end at 0, so the range falls back to the start value
				// alone.
				try {
					end = Integer.parseInt(ids[1].trim());
				} catch (Exception e) {

				}
				break;
			default:
				//error
				return;
        }
		try {
			start = Integer.parseInt(ids[0].trim());
		} catch (Exception e) {

		}
		// A missing side takes the other side's value: "-5" splits into an empty start and 5,
		// giving just stream 5, while "5-" splits into one part and also gives stream 5.
		if( end == 0 ) end = start;
		if( start == 0 ) start = end;
		// If either number is still zero or negative, for example "a-b", the piece adds nothing.
		if( start <= 0 || end <= 0 ) {
			return;
		}
		// A reversed range such as "5-2" runs this loop zero times and adds nothing.
		for( int key = start; key <= end;key++ ) {
			aMap.put(key, aName);
		}
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#open(java.lang.String)
	 */
	@Override
	public boolean open(String aParams) throws GenericException {
		// Only records parameters and opens no channel, since getMdtChannel opens channels on
		// first use. Repeated calls add to the earlier parameters, overwriting any with the same
		// name.
		mExtraParams = aParams;
		mExtraParamMap.putAll(Util.parseParams(mExtraParams));
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#setMessageListener(com.pridaria.messaging.IUserMessageListener)
	 */
	@Override
	public synchronized boolean setMessageListener(IUserMessageListener aListener) {
		this.mClientMessageListener = aListener;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#removeMessageListener(com.pridaria.messaging.IUserMessageListener)
	 */
	@Override
	public synchronized void removeMessageListener(IUserMessageListener aListener) {
		// Clears the listener whatever argument is passed.
		mClientMessageListener = null;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#setMessageListener(com.pridaria.messaging.IUserTransportableListener)
	 */
	@Override
	public synchronized boolean setMessageListener(IUserTransportableListener aListener) {
		// Transportable listeners are not supported; returning false tells the caller nothing was
		// registered.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#removeMessageListener(com.pridaria.messaging.IUserTransportableListener)
	 */
	@Override
	public synchronized void removeMessageListener(IUserTransportableListener aListener) {
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#close()
	 */
	@Override
	public void close() throws GenericException {

		// Closes every channel and empties the map, which makes isClosed true; a later send
		// reopens channels through getMdtChannel.
		for( MdtChannel mdtc : mMdtChannels.values() ) {
			mdtc.close();
		}
		mMdtChannels.clear();
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#force()
	 */
	@Override
	public void force() {
	  for (MdtChannel mdtc : mMdtChannels.values()) {
	    mdtc.force();
	  }
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#getCurrentStatus()
	 */
	@Override
	public ISessionStatus getCurrentStatus() {
		return mSessionStatus;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#getParameter(java.lang.String)
	 */
	@Override
	public Object getParameter(String aName) {
    // Values in mProperties take priority over the parameters parsed in open.
    Object ret = mProperties.get(aName);
    if( ret == null ) {
    	ret = mExtraParamMap.get(aName);
    }
    return ret;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#getTradingSession()
	 */
	@Override
	public TradingSessionDesc getTradingSession() {
		// Returns null; the per-subid descriptions are kept in mSubidDescs.
		return null;
	}


	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#isClosed()
	 */
	@Override
	public boolean isClosed() {
		// True before the first channel is opened and after close, because channels exist only
		// once a send has needed them.
		return mMdtChannels.size() == 0;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#isValid()
	 */
	@Override
	public boolean isValid() {
		return mMdtChannels.size()>0;
	}


	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#removeSessionStatusListener(com.pridaria.messaging.IUserSessionStatusListener)
	 */
	@Override
	public void removeSessionStatusListener(IUserSessionStatusListener aListener) {
		// Clears the listener regardless of the argument.
		mClientStatusListener = null;
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#setSessionStatusListener(com.pridaria.messaging.IUserSessionStatusListener)
	 */
	@Override
	public boolean setSessionStatusListener(IUserSessionStatusListener aListener) {
		mClientStatusListener = aListener;
		return true;
	}


	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#send(com.pridaria.messaging.IMessage)
	 */
	@Override
	public String send(IMessage aMessage) throws GenericException {
	  // verify that relevant info set
	  if( mInstrumentDesc == null ) {
	    // Reached only if setInstrumentDesc was given null, since the constructor creates an empty
	    // map.
	    throw new GenericException("Instrument description is not defined!");
	  }
	  
	  String ret = "unsupported type"; 
	  ITransportable tr = FixObjectFactory.toObject(aMessage);
	  
	  // Market data and batch requests are split per instrument across subids; any other message
	  // goes whole to the channel named by its own trading session subid.
	  if( tr.getType() == MarketDataRequest.OBJ_TYPE ) {
	    ret = send((MarketDataRequest)tr);
	  } else if( tr.getType() == BatchRequest.OBJ_TYPE ) {
	    ret = send((BatchRequest)tr);
	  } else {
	    String subid = tr.getTradingSessionSubID();
	    MdtChannel mdtc = null;
	    if( subid != null ) {
	      mdtc = getMdtChannel(subid);
	    }
	    if( mdtc != null ) {
	      ret = mdtc.send(aMessage);
	    } else {
	      // A message with no subid, or whose channel could not be opened, ends here, so the
	      // caller gets an exception instead of a status string.
	      throw new GenericException("No channel found for " + subid);
	    }
	  }
		return ret;
	}
  /**
   * Collects per-subid requests and rejects, then sends them and returns a summary such as "posted
   * 2 MarketDataRequests to 1 MDTs, rejected 1".
   */
  public String send(MarketDataRequest aMessage) throws GenericException {
    Map<String,Collection<MarketDataRequest>> tsRequests = new HashMap<String, Collection<MarketDataRequest>>();
    Collection<MarketDataRequestReject> rejects = new ArrayList<MarketDataRequestReject>();
    prepareCollections(aMessage, tsRequests, rejects);
    String ret = send(tsRequests, rejects);
    if( mLog.isDebugEnabled() ) mLog.debug(ret +"\nSubscribed instruments : " + getSubscribedInstruments());
    return ret;
  }
  /**
   * Resolves each instrument of mdr through mInstrumentDesc and mStreamSubids to a subid, adding
   * either one single-instrument copy of the request to that subid's list or one reject to
   * rejects. Example: instruments on streams 1, 1 and 9, where only stream 1 maps to subid A, give
   * tsRequests {A: two requests} and one reject.
   */
  protected void prepareCollections(MarketDataRequest mdr, Map<String, Collection<MarketDataRequest>> tsRequests, Collection<MarketDataRequestReject> rejects) throws GenericException {
    
    ISubscriptionRequestType ss = mdr.getSubscriptionRequestType();
    int no = mdr.getFXCMNoSnapshot(); 
    // The subscription table is kept only for subscribe or unsubscribe requests whose no-snapshot
    // value is zero or less.
    boolean maintainSubscr = no <= 0 && (ss == SubscriptionRequestTypeFactory.SUBSCRIBE || ss == SubscriptionRequestTypeFactory.UNSUBSCRIBE);
    Enumeration  instrs = mdr.getRelatedSymbols();
    if( instrs != null ) {
      while( instrs.hasMoreElements() ) {
        Instrument intr = (Instrument) instrs.nextElement();
        int id = intr.getFXCMSymID();
        InstrumentDesc instr = mInstrumentDesc.get(id);
        if( mLog.isDebugEnabled() ) mLog.debug("For instrument:" + id + " Found InstrumentDesc:" + instr);
        IMDReqRejReason error = null;
        String errorText = null;
        TradingSessionDesc tsd = null;
        String subid = null;
        int stream = 0;
        try {
          if( instr != null ) {
              stream = instr.getStreamId();
            subid = (String)mStreamSubids.get(stream);
            if( subid != null ) {
              // This opens the channel if needed; if no channel results, the exception becomes a
              // reject through the catch below.
              if( getMdtChannel(subid) == null ) {
                throw new GenericException("No channel found for " + subid);
              }
              tsd = mSubidDescs.get(subid);
              if( tsd == null ) {
                mLog.error("No Trading Session Desc found when expected : " + subid);
              }
            }
            if( mLog.isDebugEnabled() ) mLog.debug("For instrument:" + id + " Found :" + tsd + " " + subid + " " + instr + " " + stream);
          }
            // All three must be found; an unknown symbol ID, an unmapped stream or a missing
            // description falls through to the no-host reject.
            if( tsd != null && subid != null && instr != null ) {
            if( instr.accessible() ) {
              Collection<MarketDataRequest> requests = tsRequests.get(subid);
              if( requests == null ) {
                requests = new ArrayList<MarketDataRequest>();
                tsRequests.put(subid,requests);
              }
              // Each accessible instrument gets its own copy of the request, carrying the stream
              // number and the instrument's offer ID and external symbol in place of the client's
              // values.
              MarketDataRequest req = new MarketDataRequest();
              req.setMDEntryTypeSet(mdr.getMDEntryTypeSet());
              req.setMDReqID(mdr.getMDReqID());
              req.setPriceStream(String.valueOf(stream));
              req.setSubscriptionRequestType(mdr.getSubscriptionRequestType());
              req.setMDUpdateType(mdr.getMDUpdateType());
              req.setFXCMEndTimestamp(mdr.getFXCMEndTimestamp());
              req.setFXCMNoSnapshot(mdr.getFXCMNoSnapshot());
              req.setFXCMTimingInterval(mdr.getFXCMTimingInterval());
              req.setFXCMStartTimestamp(mdr.getFXCMStartTimestamp());
              req.setIncludeWeekends(mdr.isIncludeWeekends());
              req.setResponseFormat(mdr.getResponseFormat());
              Instrument i = new Instrument();
              i.setFXCMSymID(instr.getOfferId());
              i.setSymbol(instr.getSymbolEx());
              req.addRelatedSymbol(i);
              if( mLog.isDebugEnabled() ) mLog.debug("add requests to  " + i);
              requests.add(req);
              
              // maintain subscribe table?
              if( maintainSubscr ) {
                // Unsubscribe drops the offer ID; subscribe stores a copy marked "T" with the
                // request's format and entry types, which initalSubscription later replays.
                if( ss == SubscriptionRequestTypeFactory.UNSUBSCRIBE ) {
                  mInstrumentSubscr.remove(instr.getOfferId());
                } else {
                  // make copy of instrument itself, with the request's format and entry types
                  InstrumentDesc si = new InstrumentDesc(instr);
                  si.setStatus("T");
                  si.setRequest(req.getResponseFormat(), req.getMDEntryTypeSet());
                  mInstrumentSubscr.put(si.getOfferId(), si);
                }
              }
              
            } else {
              error = MDReqRejReasonFactory.UNKNOWNSYMBOL;
              errorText = "Instrument not accessible";
            }
          } else {
            error = MDReqRejReasonFactory.UNKNOWNSYMBOL;
              errorText = "Instrument not available, no host found";
          }
        } catch( GenericException e ) {
          // A channel that cannot be opened rejects only this instrument, and the rest of the
          // request still goes on.
          mLog.error("Instrument not available",e);
            error = MDReqRejReasonFactory.UNKNOWNSYMBOL;
            errorText = e.getMessage();
        }
        if( error != null  ) {
          // The reject echoes the client's original instrument and request fields; the stream
          // stays 0 when the instrument was unknown.
          MarketDataRequestReject rej = new MarketDataRequestReject();
          rej.setFXCMTimingInterval(mdr.getFXCMTimingInterval());
          rej.setSubscriptionRequestType(mdr.getSubscriptionRequestType());
          rej.setInstrument(intr);
          rej.setMDReqID(mdr.getMDReqID());
          rej.setMDReqRejReason(error);
          rej.setText(errorText);
          rej.setTradingSessionID(mdr.getTradingSessionID());
          rej.setTradingSessionSubID(mdr.getTradingSessionSubID());
          rej.setPriceStream(String.valueOf(stream));
    
          rejects.add(rej);
        }
      }
  }
  }
  /**
   * Sends one batch per subid and adds up the requests posted; a failing subid is logged and adds
   * zero, yet it still counts toward the MDT total in the summary. Rejects go to the client
   * listener as messages built against the SSO requester's user session, and are dropped if no
   * listener is set.
   */
  protected String send(Map<String,Collection<MarketDataRequest>> requests, Collection<MarketDataRequestReject> rejects) throws GenericException {
    String ret = null;
    int count = 0;
    for( Map.Entry<String, Collection<MarketDataRequest>> sub : requests.entrySet() ) {
      int send = 0;
      try {
        send = send(sub.getKey(),sub.getValue());
      } catch( Exception e ) {
        mLog.error(e.getMessage(),e);
      }
      count += send;
    }
    if( mClientMessageListener != null ) {
        for( MarketDataRequestReject mdrr : rejects ) {
          mClientMessageListener.update(mSsoTokenRequester.getUserSession(), mdrr.toMessage(mSsoTokenRequester.getUserSession().getSessionID(),mSsoTokenRequester.getUserSession().getMessageFactory()));
        }
    }
    ret = "posted " + count + " MarketDataRequests to " + requests.size() + " MDTs" + (rejects.size() == 0? "":(", rejected " + rejects.size()));
    
    return ret;
      }
  /**
   * Wraps all requests for one subid in a single BatchRequest and returns how many were added.
   */
  protected int send(String subid,Collection<MarketDataRequest> requests) throws GenericException {
    int ret = 0;
    String rid = null;
    MdtChannel channel = getMdtChannel(subid);
    TradingSessionDesc tsd = mSubidDescs.get(subid);
    BatchRequest br = new BatchRequest();
    br.setTradingSessionID(tsd.getID());
    br.setTradingSessionSubID(tsd.getSubID());
    br.setRefMsgType(MarketDataRequest.OBJ_TYPE.getCode());
    for( MarketDataRequest request : requests ) {
      if( rid == null ) {
        rid = request.getMDReqID();
        br.setMDReqID(rid);
      }
      ret++;
      // The batch takes the first request's MDReqID, and children with that same ID have theirs
      // cleared so the ID is carried once.
      if( rid != null && rid.equals(request.getMDReqID()) ) {
        request.setMDReqID(null);
      }
      br.addMessage(request);
    }
    channel.send(br);
    return ret;
  }
	/**
	 * Children without their own MDReqID inherit the batch's, then each is split like a single
	 * request, so one incoming batch can become several outgoing batches. Every child is cast to
	 * MarketDataRequest, so any other type throws ClassCastException.
	 */
	protected String send(BatchRequest br) throws GenericException {
      Map<String,Collection<MarketDataRequest>> tsRequests = new HashMap<String, Collection<MarketDataRequest>>();
      Collection<MarketDataRequestReject> rejects = new ArrayList<MarketDataRequestReject>();
      
      String rid = br.getMDReqID();
      ITransportable trs[] = br.getITransportables();
      for( ITransportable tr : trs ) {
        MarketDataRequest mdr = (MarketDataRequest)tr;
        if( mdr.getMDReqID() == null ) {
          mdr.setMDReqID(rid);
        }
        prepareCollections(mdr,tsRequests,rejects);
      }
      String ret = send(tsRequests,rejects);
      if( mLog.isDebugEnabled() ) mLog.debug(ret +"\nSubscribed instruments : " + getSubscribedInstruments());
      return ret;
	}

	/**
	 * Returns the cached channel for aSubid, opening and caching a new one when none exists or the
	 * old one is closed. When openNewMdtChannel returns null, nothing is cached and null is
	 * returned, so the next call tries again.
	 */
	protected MdtChannel getMdtChannel(String aSubid) throws GenericException {
		MdtChannel mdtc = mMdtChannels.get(aSubid);
		// A channel its price host has ended counts as none, so a new one is opened.
		if (mdtc == null || mdtc.isClosed()) {
			TradingSessionDesc dsc = mSubidDescs.get(aSubid);
			HostElement host = mSubidHosts.get(aSubid);
			mdtc = openNewMdtChannel(dsc, host);
	    	if( mdtc != null ) {
	    		if( mLog.isDebugEnabled() ) mLog . debug("trading SID:" +mTradingSession.getSessionID() +" mdt " + aSubid + " SID:" + mdtc.getSessionID());
    			mMdtChannels.put(aSubid ,mdtc);
	    	}
		}
		return mdtc;
	}
	
	/**
	 * Returns a copy, so callers can iterate it while later requests change the table.
	 */
	public Collection<InstrumentDesc> getSubscribedInstruments() {
      return new ArrayList<InstrumentDesc>(mInstrumentSubscr.values());
	}
	// create new channel
	protected MdtChannel openNewMdtChannel(TradingSessionDesc aDesc,HostElement aHost) throws GenericException {
        String source = "pdas";
        UrlList urls = aHost.getUrls();
        if (urls != null) {
            for (UrlElement u : (Vector<UrlElement>) urls.getUrls()) {
                String url = u.getUrlString();
                // Skips URLs with no colon or with a colon in first position.
                int p = url.indexOf(':');
                if (p <= 0) {
                    continue;
                }
                source = url.substring(0, p);
                break;
            }
        }
        // No channel is made for a dxfeed source. Callers get null, and prepareCollections
        // rejects requests for that subid.
        if( source.equalsIgnoreCase("dxfeed") ) {
            // do not reconnect
            return null;
        } else {
            String tkn = mSsoTokenRequester.requestSsoToken(source);
            MdtChannel mdtc = new MdtChannel(aDesc,aHost,tkn,mStationName,mProperties);
            mdtc.setMessageListener(this);
            mdtc.setSessionStatusListener(this);
            // The open parameters carry the parent trading session's ID along with fixed flags.
            mdtc.open("SID="+mTradingSession.getSessionID()+";mdt=Y;TokenKeyRequired=false;");
            return mdtc;
        }
	}


	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSession#setParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public void setParameter(String aName, String aValue) {
		// Writes into mProperties, so the value also takes priority over open's parameters in
		// getParameter.
		mProperties.put(aName, aValue);
	}

	// interface IUserSessionStatusListener
	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserSessionStatusListener#update(com.pridaria.messaging.IUserSession, com.pridaria.messaging.ISessionStatus)
	 */
	@Override
	public void update(IUserSession aSession, ISessionStatus aNewStatus) {
		// Status from every channel is merged into this one status object and handed on.
		mSessionStatus.update(aNewStatus);
		// The listener is read once into a local so a concurrent remove cannot null it between the
		// check and the call. The raw status, not the merged one, is forwarded, with this terminal
		// as the session.
		IUserSessionStatusListener listener = mClientStatusListener;
		if( listener != null ) {
			listener.update(this, aNewStatus);
		}
	}

	/* (non-Javadoc)
	 * @see com.pridaria.messaging.IUserMessageListener#update(com.pridaria.messaging.IUserSession, com.pridaria.messaging.IMessage)
	 */
	@Override
	public void update(IUserSession aSession, IMessage aMessage) {
	    // W messages are FIX market data snapshots; field 55 (Symbol) holds the channel's external
	    // symbol, which is mapped back to the internal symbol and offer ID through
	    // mInstrumentDescEx. Unknown symbols pass through unchanged.
	    if( aMessage.getMsgType().equals("W") ) {
	        String symbol = aMessage.getValueString("55");
	        if( symbol != null ) {
	            InstrumentDesc i = mInstrumentDescEx.get(symbol);
	            if( i != null ) {
	                aMessage.setValue("55", i.getSymbol());
	                aMessage.setValue("9000", i.getOfferId());
	                if( mLog.isDebugEnabled()) mLog.debug("Refine instrument for " + symbol + "->" + i.getSymbol() + "(" + i.getOfferId() + ")");    
	            } else {
	                if( mLog.isDebugEnabled() ) mLog.debug("Instrument not found for: " + symbol + ". Keep message untouched.");
	            }
	        }
	    } else if( aMessage.getMsgType().equals("Y") ) {
  			// Y messages are FIX market data request rejects; when field 263
  			// (SubscriptionRequestType) is "1", a subscribe, the offer ID read from field 9000 is
  			// dropped from the subscription table so initalSubscription will not replay it.
  			String st = aMessage.getValueString("263");
    			if( "1".equals(st) ) {
    				// subscription reject
    				int id = aMessage.getValueInt("9000");
    				if( id != 0 ) {
    					InstrumentDesc i = mInstrumentSubscr.remove(id);
    					if( i != null && mLog.isDebugEnabled() ) {
    						mLog.debug("terminal: remove subscrition:" + i + " due reject:\n" + aMessage);
    					} 
    				}
    			}
	    }
		// Every message, changed or not, reaches the client with this terminal as its session.
		IUserMessageListener listener = mClientMessageListener;
		if( listener != null ) {
			listener.update(this, aMessage);
		}
	}

	@Override
	public IMessageFactory getMessageFactory() {
		return null;
	}

	@Override
	public String getHostParamValue(String aAttributeName) {
		return null;
	}

	@Override
	public String getNextRequestID() throws GenericException {
		// Returns null here, which initalSubscription uses as its batch's request ID.
		return null;
	}

	@Override
	public int getQueueSize() {
		return 0;
	}

	@Override
	public String getSessionID() {
		return null;
	}

	@Override
	public String getStationParamValue(String aAttributeName) {
		return null;
	}

	@Override
	public int getUserID() {
		return 0;
	}

	@Override
	public int getUserKind() {
		return 0;
	}

	@Override
	public boolean loadStationDescriptor() throws GenericException {
		return true;
	}

	@Override
	public boolean open() throws GenericException {
		// Reports success without doing anything, because channels open on demand in
		// getMdtChannel.
		return true;
	}

	@Override
	public TradingSessionDesc[] retrieveTradingSessions() throws GenericException {
		return null;
	}

	@Override
	public void setTradingSession(TradingSessionDesc aTradingSession) {

	}

  @Override
  public void setMsgFlags(long aMsgFlags) {
  }
  /**
   * Replaces the table used by prepareCollections and indexes it by external symbol for update.
   * Entries from an earlier map stay in mInstrumentDescEx unless a new entry has the same external
   * symbol, and a null map throws here.
   */
  public void setInstrumentDesc(Map<Integer,InstrumentDesc> aDesc) {
    mInstrumentDesc = aDesc;
    for( InstrumentDesc d : mInstrumentDesc.values() ) {
      mInstrumentDescEx.put(d.getSymbolEx(),d);
    }
  }
  /**
   * Resubscribes every subscribed instrument in one batch sent through send(BatchRequest), so each
   * is routed per subid as on the first subscribe. It returns a count such as "initally subscribed
   * 3 instruments"; with an empty table nothing is sent and the count is 0.
   */
  protected String initalSubscription() throws GenericException {
	int subscr = 0;
	if (mInstrumentSubscr.size() > 0) {
	      BatchRequest br = new BatchRequest();
	      br.setMDReqID(getNextRequestID());
	      br.setRefMsgType("V");
	      for( InstrumentDesc id : mInstrumentSubscr.values() ) {
	        // Only entries whose isSubscribed is true are added to the batch and counted.
	        if( id.isSubscribed() ) {
	            MarketDataRequest mdr = new MarketDataRequest();
	            mdr.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SUBSCRIBE);
	            mdr.setResponseFormat(id.getMsgType());
	            mdr.setMDEntryTypeSet(id.getEntryTypeSet());
	            Instrument intr = new Instrument();
	            intr.setFXCMSymID(id.getOfferId());
	            intr.setSymbol(id.getSymbolEx());
	          mdr.addRelatedSymbol(intr);
	          br.addMessage(mdr);
	          if( mLog.isDebugEnabled() ) mLog.debug("renewSubscriptions: add intrument " + intr+ " to request");
	          subscr++;
	        }
	    }
	      send(br);
    }
	return "initally subscribed " + subscr + " instruments";
  }
} // end class
