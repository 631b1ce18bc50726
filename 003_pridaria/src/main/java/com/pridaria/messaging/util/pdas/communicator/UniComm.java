/*
 * Spreads jobs over several Communicator channels, whose number comes from the
 * "communication-channels" option and is clamped to 1..8; a non-numeric value makes the
 * constructor throw. Each job goes to the least loaded channel within the range the job gives.
 * Open, close, clearQueue and setParam are passed on to each created channel.
 */
package com.pridaria.messaging.util.pdas.communicator;

import com.pridaria.messaging.util.CommunicationException;
import com.pridaria.messaging.util.ConParams;
import com.pridaria.messaging.util.pdas.statemachine.IJob;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/* This class is an interface to communication protocol:
 * each channel is an instance of Communicator class */
public class UniComm {
  private final static Log moLogger = LogFactory.getLog(UniComm.class);
  private final static int MAX_CHANNELS = 8;
  private int mChannels;
  private Communicator[] mChannel;

  public UniComm(IMessageReceiver aReceiver, ICommStatusListener aListener, ConParams aParams) {
    mChannels = Integer.parseInt(aParams.getOptionalParameter("communication-channels", "1"));
    if (mChannels <= 0) {
      mChannels = 1;
    }
    if (mChannels > MAX_CHANNELS) {
      mChannels = MAX_CHANNELS;
    }
    mChannel = new Communicator[MAX_CHANNELS];
    for (int i = 0; i < mChannels; i++) {
      mChannel[i] = new Communicator(aReceiver, aListener, aParams, i);
    }
  }

  /**
   * Creates no channels, so the loops over mChannels do nothing.
   */
  public UniComm() {
    mChannel = new Communicator[MAX_CHANNELS];
  }


  /**
   * Every queue is cleared, but only the last channel's busy flag is returned.
   */
  public boolean clearQueue() {
    boolean ret = false;
    for (int i = 0; i < mChannels; i++) {
      ret = mChannel[i].clearQueue();
    }
    return ret;
  }

  // picks the least loaded channel in the given range; a busy channel counts as 1000 queued jobs
  protected Communicator getCommunicator(int aChannelFirst, int aChannelLast) {
    if (aChannelFirst >= 0) {
      if (aChannelFirst >= mChannels) {
        aChannelFirst = mChannels - 1;
      }
    }
    else {
      aChannelFirst = 0;
    }

    if (aChannelLast >= 0) {
      if (aChannelLast >= mChannels) {
        aChannelLast = mChannels - 1;
      }
    }
    else {
      aChannelLast = mChannels - 1;
    }

    int nCurLoad;
    int nChannel = aChannelFirst;
    int nMinLoad = mChannel[nChannel].getQueueSize() + (mChannel[nChannel].isBusy()?1000:0);
    for (int i = aChannelFirst; i <= aChannelLast; i++) {
      nCurLoad = mChannel[i].getQueueSize() + (mChannel[i].isBusy()?1000:0);
      if (nCurLoad < nMinLoad) {
        nMinLoad = nCurLoad;
        nChannel = i;
      }
    }

    return mChannel[nChannel];
  }

  public boolean open() throws CommunicationException {
    boolean ret = (mChannels > 0);
    for (int i = 0; i < mChannels; i++) {
      // open() is called before the && so every channel is opened even after a false; the result
      // is true only if all opened, and an exception stops the loop with earlier channels left
      // open.
      ret = mChannel[i].open() && ret;
    }
    return ret;
  }

  public boolean isOpened() {
    // Only channel 0 is reported.
    return mChannel[0].isOpened();
  }

  public void close() throws CommunicationException {
    for (int i = 0; i < mChannels; i++) {
      mChannel[i].close();
    }
  }

  public void addJobs(Vector aJobs) {
    if (moLogger.isDebugEnabled()) moLogger.debug("UniComm::addJobs Size=" + aJobs.size());

    IJob pJob;
    int i;
    for (i = 0; i < aJobs.size(); i++) {
      pJob = (IJob)aJobs.elementAt(i);
      if (pJob != null) {
        getCommunicator(pJob.getCommChannelFirst(), pJob.getCommChannelLast()).addJob(pJob);
      }
    }
    // i equals the vector size here, so each channel is woken whenever the vector was non-empty,
    // even if every entry was null.
    if (i > 0) {
      for (int j = 0; j < mChannels; j++) {
        mChannel[j].force();
      }
    }
    moLogger.debug("UniComm::addJobs Exit");
  }

  public void setParam(String aName, String aValue) {
    for (int i = 0; i < mChannels; i++) {
      mChannel[i].setParam(aName, aValue);
    }
  }
}
