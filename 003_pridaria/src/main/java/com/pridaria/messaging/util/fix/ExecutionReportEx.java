/*
 * Extends the execution report with an integer lifetime that can be set directly or parsed from
 * text.
 */
package com.pridaria.messaging.util.fix;

import com.pridaria.fix.trade.ExecutionReport;

/**
 * Extends ExecutionReport class by getter/setter for lifetime.
 * @see com.pridaria.fix.trade.ExecutionReport
 */
public class ExecutionReportEx extends ExecutionReport {

    /** @see #getLifeTime() */
    protected int mLifeTime;

    /** Default constructor. */
    public ExecutionReportEx(){
        super();
    }

    public int getLifeTime() {
        return mLifeTime;
    }

    public void setLifeTime(int aLifeTime) {
        mLifeTime = aLifeTime;
    }

    public void setLifeTime(String aLifeTime) {
        // Null or unparsable text, such as "abc", leaves the current lifetime unchanged, while
        // "30" sets it to 30.
        if( aLifeTime != null ) try{
            mLifeTime = Integer.parseInt(aLifeTime);
        }catch(Exception e){}
    }
    
}
