package com.pridaria.xml.xengine.constants;

import java.sql.Types;

/**
 * Command kinds, as AliasCommandI.getXConstants gives them, and the map from a type name to its
 * java.sql.Types code.
 */
public class XConstants {

	public static final int SELECT = 3;
	public static final int CALL = 4;

	/**
	 * The kind names a command file uses, in the order of their codes: "select" is 3.
	 */
	public static final String[] KINDS = {"insert", "update", "delete", "select", "call"};

	/**
	 * Maps a Java property type (int, java.lang.String, java.util.Date...) or a command param type
	 * (INTEGER, STRING, TIMESTAMP, RESULTSET...) to its java.sql.Types code. Unknown names and null
	 * give Types.OTHER.
	 */
	public static int getType(String aTypeName) {
		switch (String.valueOf(aTypeName)) {
		case "int": case "java.lang.Integer": case "INTEGER":
			return Types.INTEGER;
		case "long": case "java.lang.Long": case "LONG": case "BIGINT":
			return Types.BIGINT;
		case "double": case "java.lang.Double": case "DOUBLE":
			return Types.DOUBLE;
		case "boolean": case "java.lang.Boolean": case "BOOLEAN":
			return Types.BOOLEAN;
		case "java.lang.String": case "STRING": case "VARCHAR":
			return Types.VARCHAR;
		case "java.util.Date": case "java.sql.Timestamp": case "java.sql.Date":
		case "javax.xml.datatype.XMLGregorianCalendar": case "TIMESTAMP":
			return Types.TIMESTAMP;
		case "RESULTSET":
			return Types.REF_CURSOR;
		default:
			return Types.OTHER;
		}
	}
}
