package com.pridaria.messaging.util.pdas;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * The parser pool. 
 * This pool for each PDasMessage parsing threads allows to create parser instance,
 * providing thread safe parser access in the multi-threaded mode.
 */
public class PDasMessageParserPool {
  /**
   * One shared pool serves all parsing threads. Each parser in it is handed to only one caller
   * until that caller releases it.
   */
  private static final Log moLogger = LogFactory
      .getLog(PDasMessageParserPool.class);

  /** The one and only instance of the parser pool. */
  static PDasMessageParserPool cPDasMessageParserPool = new PDasMessageParserPool();

  /** Returns only instance of the parser pool. */
  public static PDasMessageParserPool getInstance() {
    return cPDasMessageParserPool;
  }

  /**
   * Vector of parsers.
   */
  private Vector mParsers = null;

  /**
   * Public, so separate pools can exist next to the shared one, each with its own parsers.
   */
  public PDasMessageParserPool() {
    mParsers = new Vector();
  }

  /**
   * Get not busy parser. If there is no not-busy parser, creates new one.
   * @return not-busy parser.
   * @throws SAXException if any SAX errors occurred while creating new parser.
   */
  public synchronized PDasMessageParser getParser() throws SAXException {
    // Reuses the first unlocked parser. A new one is made only when all are locked, so the pool
    // grows to the peak number of concurrent parses and never shrinks.
    PDasMessageParser parser = null;
    //try to find not busy parser
    for (int i = 0; i < mParsers.size(); i++) {
      parser = (PDasMessageParser) mParsers.get(i);
      if (!parser.isLocked()) {
        //find not locked parser
        //lock current parser
        parser.lock();
        return parser;
      }
    }
    //there is no not busy parsers - create new one
    parser = new PDasMessageParser();
    moLogger.debug("PDasMessageParserPool. Created new PDasMessageParser");
    //add new parser to parser's vector
    mParsers.add(parser);
    //lock current parser
    parser.lock();
    return parser;
  }

  /**
   * Returns parser to the parsers pool.
   * Unlocks parser instance.
   * @param aParser parser to be released.
   */
  public void releaseParser(PDasMessageParser aParser) {
    // Every parser obtained must be released, even after a parse error, or it stays locked and is
    // never reused.
    aParser.unlock();
  }

  /**
   * @return returns size of the parsers pool.
   */
  public int size() {
    // Counts all parsers, locked or not.
    return mParsers.size();
  }
}
