/*
 * Defines trading-session status constants, each carrying a code for lookup and a bit mask that
 * the is-methods test to classify it. toStatus converts the int code to its decimal string and
 * returns the registered instance or null.
 */
package com.pridaria.fix;

import com.pridaria.entity.ACode;

import java.util.HashMap;
import java.util.Map;

public class TradSesStatusFactory {
	
	private static class Adaptor extends ACode implements ITradSesStatus {
		// bit flags: 1 active, 2 deleted, 4 inactive, 8 initial
		int mMode = 0;
		
		/**
		 * aMode is stored unchanged and tested one bit at a time, so a status can carry several
		 * flags at once. A mode of 0, as UNKNOWN uses, makes every is-method return false.
		 */
		protected Adaptor(int aCode, String aLabel, int aMode) {
			super(String.valueOf(aCode), aLabel, aLabel);
			mMode = aMode;
			cStatus.put(String.valueOf(aCode), this);
		}
		
		public boolean equals(Object obj) {
			return this == obj;
		}
		
		public String toString() {
			return "TradSesStatus:" + getLabel() + " (" + getCode() + ")";
		}
		
		public boolean isActive(){
			return (mMode&1) > 0;
		}
		
		public boolean isDeleted(){
			return (mMode&2) > 0;
		}
		
		public boolean isInactive(){
			return (mMode&4) > 0;
		}

		public boolean isInitial() {
			return (mMode&8) > 0;
		}
	}
	
	private static final Map cStatus = new HashMap();
	
	public static final ITradSesStatus UNKNOWN    	  = new Adaptor(0, "Unknown",0);
	public static final ITradSesStatus HALTED         = new Adaptor(1, "Halted",4);
	public static final ITradSesStatus OPEN           = new Adaptor(2, "Open",1);
	public static final ITradSesStatus CLOSED         = new Adaptor(3, "Closed",4);
	/**
	 * 8 | 4 gives 12, so Pre-Open reports both isInitial and isInactive but not isActive.
	 */
	public static final ITradSesStatus PREOPEN        = new Adaptor(4, "Pre-Open",8 | 4);
	public static final ITradSesStatus PRECLOSE       = new Adaptor(5, "Pre-Close",1);
	/**
	 * 2 | 4 gives 6, so Request Rejected is both deleted and inactive.
	 */
	public static final ITradSesStatus REQUESTREJECTED= new Adaptor(6, "Request Rejected",2 | 4);
	 
    public static ITradSesStatus toStatus(int aCode) {
        return (ITradSesStatus) cStatus.get(String.valueOf(aCode));
    }
	
	
}
