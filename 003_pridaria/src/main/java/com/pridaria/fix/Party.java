package com.pridaria.fix;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessageFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of the Parties group (453): PartyID (448), PartyIDSource (447), PartyRole (452) and
 * its sub IDs (802), each a PartySubIDType (803) with its PartySubID (523).
 */
public class Party {

	private String mPartyID;
	private String mPartyIDSource;
	private String mPartyRole;

	/** PartySubID by PartySubIDType, in insertion order. */
	private Map<String, String> mSubParties = new LinkedHashMap<String, String>();

	/**
	 * Creates an empty party, to be filled from a group.
	 */
	public Party() {
	}

	/**
	 * Creates a party.
	 *
	 * @param aPartyID the party id (448)
	 * @param aPartyIDSource the party id source (447)
	 * @param aPartyRole the party role (452)
	 */
	public Party(String aPartyID, String aPartyIDSource, String aPartyRole) {
		mPartyID = aPartyID;
		mPartyIDSource = aPartyIDSource;
		mPartyRole = aPartyRole;
	}

	public String getPartyID() {
		return mPartyID;
	}

	public void setPartyID(String aPartyID) {
		mPartyID = aPartyID;
	}

	public String getPartyRole() {
		return mPartyRole;
	}

	/**
	 * Sets the sub ID of a type, replacing the one the type had. A null sub ID removes the type.
	 *
	 * @param aSubIDType the party sub id type (803)
	 * @param aSubID the party sub id (523)
	 */
	public void setSubParty(String aSubIDType, String aSubID) {
		if (aSubID == null) {
			mSubParties.remove(aSubIDType);
		} else {
			mSubParties.put(aSubIDType, aSubID);
		}
	}

	/**
	 * Returns the sub ID of a type, or null when the party has none.
	 */
	public String getSubParty(String aSubIDType) {
		return mSubParties.get(aSubIDType);
	}

	/**
	 * Replaces the state with the one of a 453 group entry.
	 */
	public boolean fill(IFieldGroup aGroup) {
		mPartyID = aGroup.getValueString("448");
		mPartyIDSource = aGroup.getValueString("447");
		mPartyRole = aGroup.getValueString("452");
		mSubParties.clear();
		IFieldGroupList list = aGroup.getValueList("802");
		if (list != null) {
			for (IFieldGroup group : list.values()) {
				setSubParty(group.getValueString("803"), group.getValueString("523"));
			}
		}
		return true;
	}

	/**
	 * Writes the party as a 453 group entry; null values are left out, and 802 is sent only when
	 * there are sub IDs.
	 */
	public IFieldGroup toGroup(IMessageFactory aFactory) {
		IFieldGroup ret = aFactory.createFieldGroup();
		if (mPartyID != null) {
			ret.setValue("448", mPartyID);
		}
		if (mPartyIDSource != null) {
			ret.setValue("447", mPartyIDSource);
		}
		if (mPartyRole != null) {
			ret.setValue("452", mPartyRole);
		}
		if (!mSubParties.isEmpty()) {
			IFieldGroupList list = aFactory.createFieldGroupList();
			for (Iterator<Map.Entry<String, String>> it = mSubParties.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				IFieldGroup group = aFactory.createFieldGroup();
				group.setValue("523", entry.getValue());
				group.setValue("803", entry.getKey());
				list.put(group);
			}
			ret.setValue("802", list);
		}
		return ret;
	}

	@Override
	public String toString() {
		return "Party{mPartyID=" + mPartyID + ",mPartyIDSource=" + mPartyIDSource + ",mPartyRole=" + mPartyRole
			+ ",mSubParties=" + mSubParties + "}";
	}
}
