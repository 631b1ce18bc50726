package com.pridaria.fix;

import com.pridaria.messaging.IFieldGroup;
import com.pridaria.messaging.IFieldGroupList;
import com.pridaria.messaging.IMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Parties component (453), a list of Party entries. The server's account properties live in
 * one of them, the account party: role Client ID (3), its PartyID the account id, and the trader
 * login, account name, account type and position maintenance as its sub IDs.
 */
public class Parties {

	/** PartyRole (452) of the account party: Client ID. */
	private static final String ROLE_ACCOUNT = "3";

	/** PartyIDSource (447) of the account party: proprietary code. */
	private static final String SOURCE_ACCOUNT = "D";

	/** PartySubIDType (803) values of the account party's sub IDs; 4000 is a user defined type. */
	private static final String SUBTYPE_TRADER_LOGIN = "2";
	private static final String SUBTYPE_ACCT_NAME = "22";
	private static final String SUBTYPE_ACCT_TYPE = "26";
	private static final String SUBTYPE_POSITION_MAINTENANCE = "4000";

	private List<Party> mParties = new ArrayList<Party>();

	/**
	 * Adds a party.
	 */
	public void addParty(Party aParty) {
		mParties.add(aParty);
	}

	/**
	 * Returns the account id, the PartyID of the account party, or 0 when there is none.
	 */
	public long getFXCMAcctID() {
		long ret = 0;
		Party party = getAccountParty(false);
		if (party != null && party.getPartyID() != null) {
			try {
				ret = Long.parseLong(party.getPartyID());
			} catch (NumberFormatException e) {
			}
		}
		return ret;
	}

	public void setFXCMAcctID(long aAcctID) {
		getAccountParty(true).setPartyID(String.valueOf(aAcctID));
	}

	/**
	 * Returns the trader login, or null when there is none.
	 */
	public String getFXCMTraderLoginId() {
		Party party = getAccountParty(false);
		return party == null ? null : party.getSubParty(SUBTYPE_TRADER_LOGIN);
	}

	public void setFXCMTraderLoginId(String aLoginId) {
		getAccountParty(true).setSubParty(SUBTYPE_TRADER_LOGIN, aLoginId);
	}

	public void setFXCMAcctName(String aName) {
		getAccountParty(true).setSubParty(SUBTYPE_ACCT_NAME, aName);
	}

	public void setFXCMAcctType(int aType) {
		getAccountParty(true).setSubParty(SUBTYPE_ACCT_TYPE, String.valueOf(aType));
	}

	public void setFXCMPositionMaintenance(String aValue) {
		getAccountParty(true).setSubParty(SUBTYPE_POSITION_MAINTENANCE, aValue);
	}

	/**
	 * Returns the first party with the account role, adding one when there is none and aCreate is
	 * set.
	 */
	private Party getAccountParty(boolean aCreate) {
		for (Party party : mParties) {
			if (ROLE_ACCOUNT.equals(party.getPartyRole())) {
				return party;
			}
		}
		Party ret = null;
		if (aCreate) {
			ret = new Party(null, SOURCE_ACCOUNT, ROLE_ACCOUNT);
			mParties.add(ret);
		}
		return ret;
	}

	/**
	 * Replaces the parties with the entries of a 453 list; a null list leaves none.
	 */
	public void fill(IFieldGroupList aList) {
		mParties.clear();
		if (aList != null) {
			for (IFieldGroup group : aList.values()) {
				Party party = new Party();
				party.fill(group);
				mParties.add(party);
			}
		}
	}

	/**
	 * Writes the parties as a 453 list, or returns null when there are none.
	 */
	public IFieldGroupList toList(IMessageFactory aFactory) {
		IFieldGroupList ret = null;
		if (!mParties.isEmpty()) {
			ret = aFactory.createFieldGroupList();
			for (Party party : mParties) {
				ret.put(party.toGroup(aFactory));
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		return "Parties" + mParties;
	}
}
