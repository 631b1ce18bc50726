/*
 * Declares a factory that runs a named command against a named database inside a caller-supplied
 * IBeanTransaction, which provides the connections and settles them. The action and find forms
 * work with bean objects, while findRaw, actionRaw and actionRawBean return string-keyed maps. The
 * overloads differ in whether they take a single parameter map or separate in and out maps, and
 * every call carries a request ID and a reply ID.
 */
package com.pridaria.database2.bean;

import com.pridaria.GenericException;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public interface IBeanDBFactory {
    public final static String TAG_RID = "RID";
    public final static String TAG_SID = "SID";

    public boolean init(String aDomain, Properties aProperties);

    public Object action(IBeanTransaction tran, String db, String command, Object bean, String reqID, String replyID)
            throws GenericException;

    public Object action(IBeanTransaction tran, String db, String command, Object bean, Map<String, String> aParams,
            String reqID, String replyID) throws GenericException;

    public Object action(IBeanTransaction tran, String db, String command, Object bean, Map<String, String> aInParams,
            Map<String, String> aOutParams, String reqID, String replyID) throws GenericException;

    public Collection find(IBeanTransaction tran, String db, String command, Map<String, String> aParams, String reqID,
            String replyID) throws GenericException;

    public Collection<Map<String, String>> findRaw(IBeanTransaction tran, String db, String command,
            Map<String, String> aParams, String reqID, String replyID) throws GenericException;

    public Map<String, String> actionRaw(IBeanTransaction tran, String db, String command, Map<String, String> aParams,
            String reqID, String replyID) throws GenericException;

    public Map<String, String> actionRawBean(IBeanTransaction tran, String db, String command, Object bean,
            Map<String, String> aParams, String reqID, String replyID) throws GenericException;

    public Map<String, String> actionRawBean(IBeanTransaction tran, String db, String command, Object bean,
            Map<String, String> aInParams, Map<String, String> aOutParams, String reqID, String replyID)
            throws GenericException;

    public Object fillBean(Object bean, Map<String, String> aMessageFields) throws GenericException;

    public Map<String, String> getParamRenames(String cmd);
}
