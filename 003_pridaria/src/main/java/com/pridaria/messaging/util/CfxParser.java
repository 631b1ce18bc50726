/*
 * Builds a ConfigElement tree from configuration markup read from a file or a string, using the
 * MinML SAX-style callbacks. parseFile and parseContent make sure an element factory exists, clear
 * the previous parse state and run the parser; its startElement, characters and endElement
 * callbacks then grow the tree. root, currentElement and the elements stack are shared by those
 * callbacks, so one instance must not run two parses at once. Failures reach the caller as a
 * CfxParserException with a short prefixed message.
 */
package com.pridaria.messaging.util;

import com.pridaria.util.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

import uk.co.wilson.xml.MinML;

public class CfxParser extends MinML {

	private final static Log moLogger = Util.getLog(CfxParser.class);

	/**
	 * When this is null at parse time, a default ConfigElementFactory is created and kept for
	 * later parses until clear is called.
	 */
	private IConfigElementFactory ifactory = null;
	private ConfigElement root = null;			//Root configuration
	private ConfigElement currentElement = null;// Current element during the parsing proccess
	/**
	 * Holds the ancestors of currentElement: a parent is pushed when a child starts and popped
	 * when that child ends, so closing a tag returns to its parent.
	 */
	private Stack   <ConfigElement> elements = new Stack();		//Stack of parsed  elements

	public CfxParser() {
		super();
	}

	public CfxParser(IConfigElementFactory factory) {
		super();
		this.ifactory = factory;
	}

	public void setElementFactory(IConfigElementFactory  factory) {
		this.ifactory = factory;
	}

	public ConfigElement parseFile(String file) {
		if (ifactory == null) {
			ifactory = getElementFactory();
			if (ifactory == null)
				throw new CfxParserException(
					"P: Unable to parse. Element factory  does not exist or has not been specified.");
		}
		FileInputStream fl = null;
		try {
			fl = new FileInputStream(file);
			// Clears any tree left from an earlier parse; the callbacks rely on currentElement
			// being null to recognise the root.
			reset();
			parse(new InputStreamReader(fl));
			return root;
		} catch (FileNotFoundException ex) {
			throw new CfxParserException("P: File not found: " + ex.getMessage());
		} catch (SecurityException ex) {
			throw new CfxParserException("P: Security : " + ex.getMessage());
		} catch (Exception ex) {
			throw new CfxParserException("P: Generic : " + ex.getMessage());
		} finally {
			// The stream is closed whether parsing succeeded or not; a failure while closing is
			// ignored so that it cannot replace the result or the original error.
			try {
				if (fl != null) {
					fl.close();
				}
				fl = null;
			} catch (Exception eClose) {
				fl = null;
			}
		}
	}

	public ConfigElement  parseContent(String content) {

		StringReader  reader = new StringReader (content);

		if (ifactory == null) {
			ifactory = getElementFactory();
			if (ifactory == null)
				throw new CfxParserException(
					"P: Unable to parse. Element factory  does not exist or has not been specified.");
		}
		try {
			reset();
			parse(reader);
			return root;
		} catch (Exception ex) {
			throw new CfxParserException("P: Generic : " + ex.getMessage());
		}

	}

	public void reset() {
		root = null;
		currentElement = null;
		elements.removeAllElements();

	}

	/**
	 * Also drops the factory, so the next parse falls back to a new default factory unless one is
	 * set again.
	 */
	public void clear() {
		reset();
		ifactory = null;
	}

	public void startDocument() throws SAXException {

		moLogger.debug("Start document");
	}

	public void startElement(String localName, AttributeList attributes) throws SAXException {

		// Example: for <hosts><host name="a"/></hosts>, the hosts start makes a HostList root with
		// an empty stack. The host start adds a HostElement to the root, pushes the root and makes
		// the host current before its name attribute is stored. The host end then pops back to the
		// root.
		if (currentElement == null) { //The very first time
			root = ifactory.createElement(localName);
			currentElement = root;
			if (moLogger.isDebugEnabled())
				moLogger.debug(
					"It's root. Root element created , using class: " + root.getClass().getName());
		} else {
			ConfigElement parentElement = currentElement;
			ConfigElement childElement = ifactory.createElement(localName);
			if (moLogger.isDebugEnabled())
				moLogger.debug(
					"Object for element '"
						+ localName
						+ "' created, using class:"
						+ childElement.getClass().getName());
			//Add objte to the parent's storage
			boolean resFlag = currentElement.addElement(childElement);
			// addElement refuses only a null child, which is what the factory returns for a tag it
			// cannot create.
			if (!resFlag) {
				throw new SAXException("Invalid XML: unable to add element to the parent element.");
			}
			moLogger.debug("Element successfully added to parent's storage");
			elements.push(parentElement);
			currentElement = childElement;
		}
		//Get attributes
		processAttributes(currentElement, attributes);
	}

	/**
	 * Text can arrive in several chunks, so each chunk is appended to the data already collected.
	 * Whitespace between child tags is collected as well, though toString prints data only for
	 * nodes without children.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (currentElement != null) {
			String newData = new String(ch, start, length);
			if (moLogger.isDebugEnabled())
				moLogger.debug(
					"Add data : " + newData + " for element " + currentElement.getClass().getName());
			String data = currentElement.getData();
			if (data == null)
				currentElement.setData(newData);
			else {
				currentElement.setData(data + newData);
			}
		}

	}

	public void endElement(String qName) throws SAXException {

		if (moLogger.isDebugEnabled())
			moLogger.debug("endElement: " + qName);
		try {
			// Closing the root finds the stack empty; the resulting exception is ignored and
			// currentElement stays on the root.
			currentElement = elements.pop();
		} catch (Exception ex) {
			// Stack is empty
		}
	}

	public void endDocument() throws SAXException {
		moLogger.debug("End document");
	}

	private IConfigElementFactory getElementFactory() {
		if (ifactory != null)
			return ifactory;
		else
			return new ConfigElementFactory();
	}

	/**
	 * Each attribute goes through addAttribute, so names are stored trimmed and looked up ignoring
	 * case; a null or blank name makes addAttribute return false, which becomes a SAXException
	 * that stops the parse.
	 */
	private void processAttributes(ConfigElement object, AttributeList atts) throws SAXException {

		if (moLogger.isDebugEnabled())
			moLogger.debug("Processing attributes for element: " + object.getType());

		ConfigElement element = object;
		for (int i = 0; i < atts.getLength(); i++) {
			String localName = atts.getName(i);
			String value = atts.getValue(i);

			if (moLogger.isDebugEnabled())
				moLogger.debug("-attribute: " + localName);
			
			boolean resFlag = element.addAttribute(localName, value);
			if (!resFlag) {
				throw new SAXException(
					"Invalid XML - unable to add attribute '"
						+ localName
						+ "' to element '"
						+ element.getType()
						+ "'");
			}
			if (moLogger.isDebugEnabled())
				moLogger.debug("attribute '" + localName + "' successufully added to element's storage.");

		}
	}

}
