package com.pridaria.fix.entity;

import com.pridaria.GenericException;
import com.pridaria.entity.GenericPK;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.IStatus;

import java.util.Date;

/**
 * TradingSecurity represents tradable security exposed as an entity.
 *
 */
public class TradingSecurity extends com.pridaria.fix.TradingSecurity implements IEntity {

	/**
	 * purpose to load all securities from database
	 */
	public static final String INSTRDB_FINDALL = "INSTR_01";

	/**
	 * purpose to load security from database
	 */
	public static final String INSTRDB_LOAD = "INSTR_00";

	/**
	 * PK of the entity
	 */
	protected IPK mPK = null;

	/**
	 * Creates new default trading security.
	 */
	public TradingSecurity() {
		// mPK's explicit null initializer runs after super(), so a key assigned while the
		// superclass constructor runs does not survive. getPK() stays null until setPK or
		// setFXCMSymID is called.
		super();
	}

	/**
	 * Creates new trading security with the given security id.
	 *
	 * @param aSymbol (String) Symbol of security.
	 * @param aFXCMSymID (int) SymbolID of security.
	 * @param aFXCMSymPrecision (int) Precision of security.
	 * @param aCurrency (String) Currency of security.
	 * @param aRoundLot (double) Round lot of security.
	 */
	public TradingSecurity(String aSymbol, int aFXCMSymID, int aFXCMSymPrecision, String aCurrency, double aRoundLot) {
		// Like the no-argument constructor, this leaves mPK null even though a symbol ID is
		// passed. Call setFXCMSymID afterwards if a key is needed.
		super(aSymbol, aFXCMSymID, aFXCMSymPrecision, aCurrency, aRoundLot);
	}

	/**
	 * Creates new trading security with the given security id.
	 *
	 * @param aSymbol (String) Symbol of security.
	 * @param aFXCMSymID (int) SymbolID of security.
	 * @param aFXCMSymPrecision (int) Precision of security.
	 * @param aFXCMSymPointSize (double) A size of one point.
	 * @param aFXCMSymSortOrder (int) Sort order.
	 * @param aCurrency (String) Currency of security.
	 * @param aRoundLot (double) Round lot of security.
	 */
	public TradingSecurity(String aSymbol, int aFXCMSymID, int aFXCMSymPrecision, double aFXCMSymPointSize,
	                       int aFXCMSymSortOrder, String aCurrency, double aRoundLot) {
		// mPK is null after this constructor too. The passed symbol ID is not turned into a key.
		super(aSymbol, aFXCMSymID, aFXCMSymPrecision, aFXCMSymPointSize, aFXCMSymSortOrder, aCurrency, aRoundLot);
	}

	/**
	 * Returns description of the entity.
	 *
	 * @return (String) Description of the entity.
	 */
	@Override
	public String getDesc() {
		// The description and the logical name are both the symbol. A null symbol gives null for
		// both.
		return mSymbol;
	}

	/**
	 * Returns time of the entity creation
	 *
	 * @return (Date) Time of the entity creation
	 */
	@Override
	public Date getCreationTime() {
		return null;
	}

	/**
	 * Returns time of the entity's last modification
	 *
	 * @return (Date) Time of the entity's last modification
	 */
	@Override
	public Date getModificationTime() {
		return null;
	}

	/**
	 * Returns logical name of the entity.
	 *
	 * @return (String) logical name of the entity.
	 */
	@Override
	public String getName() {
		return mSymbol;
	}

	/**
	 * Returns primary key (IPK)for the entity.
	 *
	 * @return (IPK) IPK for the entity.
	 */
	@Override
	public IPK getPK() {
		return mPK;
	}

	/**
	 * Returns status of the entity.
	 *
	 * @return (IStatus) Status of the entity.
	 */
	@Override
	public IStatus getStatus() {
		return null;
	}

	/**
	 * Returns information whether the entity was
	 * marked as deleted.
	 *
	 * @return (boolean) True if the entity was marked as deleted, otherwise false.
	 */
	@Override
	public boolean isDeleted() {
		return false;
	}

	/**
	 * Returns information whether the entity does not exist yet in
	 * the persistent storage.
	 *
	 * @return (boolean) True if the entity does not exist in the persistent storage.
	 */
	@Override
	public boolean isNew() {
		return false;
	}

	/**
	 * Returns time of the last invocation of touch().
	 *
	 * @return (long) Time of the last invocation of touch()
	 */
	@Override
	public long lastTouch() {
		return mTouchTime;
	}

	/**
	 * Sets time of entity creation.
	 *
	 * @param aTime (Date) Time of entity creation.
	 */
	@Override
	public void setCreationTime(Date aTime) {
	}

	/**
	 * Marks entity as deleted.
	 */
	@Override
	public void setDeleted() {
	}

	/**
	 * Sets description of the entity.<br>
	 *
	 * @param aDesc (String) New description of the entity.
	 */
	@Override
	public void setDesc(String aDesc) {
	}

	/**
	 * Sets time of entity's last modification.
	 *
	 * @param aTime (Date) Time of entity's last modification.
	 */
	@Override
	public void setModificationTime(Date aTime) {
	}

	/**
	 * Sets logical name of the entity.
	 *
	 * @param aName (String) New logical name of the entity.
	 */
	@Override
	public void setName(String aName) {
	}

	/**
	 * Marks the entity as new - not existing in the underlying storage.
	 */
	@Override
	public void setNew() {
	}

	/**
	 * Sets primary key of the entity and takes the security
	 * identifier from it.
	 *
	 * @param aPk (IPK) New PK for entity.
	 */
	@Override
	public void setPK(IPK aPk) {
		mPK = aPk;
		if (mPK != null) {
			// This keeps the symbol ID in step with the key by taking the ID from getIntID(). The
			// field is assigned directly rather than through setFXCMSymID, which would replace aPk
			// with a new GenericPK. A null key clears mPK but leaves mFXCMSymID unchanged.
			mFXCMSymID = mPK.getIntID();
		}
	}

	/**
	 * Sets status of the entity.
	 *
	 * @param aStatus (IStatus) New status for the entity.
	 * @exception GenericException when setting status fails.
	 */
	@Override
	public void setStatus(IStatus aStatus) throws GenericException {
	}

	/**
	 * Records the current time as the last touch.
	 */
	@Override
	public void touch() {
		mTouchTime = System.currentTimeMillis();
	}

	/**
	 * Sets new security identifier and a matching PK.
	 *
	 * @param aFXCMSymID (int) New security ID.
	 */
	@Override
	public void setFXCMSymID(int aFXCMSymID) {
		super.setFXCMSymID(aFXCMSymID);
		// This syncs in the other direction. After setFXCMSymID(42), getPK() is a new GenericPK
		// built from 42, and any key set earlier is discarded.
		mPK = new GenericPK(aFXCMSymID);
	}
}
