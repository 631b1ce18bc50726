package com.pridaria.xml.xengine.xparser.sax;

import com.pridaria.xml.xengine.xparser.AliasCommandI;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads one command file into a command. The loader makes a new one for each
 * file, named by the queries property "xengine.AliasContentHandler".
 */
public abstract class AbstractXEngineAliasContentHandler extends DefaultHandler {

	/**
	 * The command read from the last parsed file.
	 */
	public abstract AliasCommandI getAliasCommand();
}
