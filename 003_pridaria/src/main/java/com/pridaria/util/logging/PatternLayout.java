package com.pridaria.util.logging;

/** Extension of <CODE>org.apache.log4j.PatternLayout</CODE> with the
ability to override the Header written into the log file
 */
public class PatternLayout extends org.apache.log4j.PatternLayout {

/** Header string for log file */	
	String mHeader	= null;
	
/** Just to propagate the constructor of super class */	
	public PatternLayout() {
		super();
	}

/** Propagates the constructor of super class 
@param pattern String conversion pattern
*/	
	public PatternLayout(String pattern) {
		super(pattern);
	}
	
/** Return the header for the layout file 
@return Returned header
*/
	@Override
	public String getHeader() {
		
		// While no header is set, the superclass header is used.
		if(mHeader == null)
			return super.getHeader();
		
		return mHeader;
	}

/** Set the header for the layout file; a line separator is appended
@param aHeader String to set as header
*/
	public void setHeader(String aHeader) {
		// A null argument is ignored and keeps any earlier header. The appended "\n" is not the
		// platform line separator.
		if(aHeader != null) 
			mHeader = aHeader + "\n";
	}
}
