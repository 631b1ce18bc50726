package com.pridaria.fix.entity;

import com.pridaria.GenericException;
import com.pridaria.entity.IEntity;
import com.pridaria.entity.IPK;
import com.pridaria.entity.IStatus;

import java.io.PrintStream;
import java.util.Date;

/**
 * DasMessage exposed as an entity.
 *
 *
 */
public class DasMessage extends com.pridaria.fix.custom.zdas.DasMessage implements IEntity {
	/**
	 * PK of the entity
	 */
	protected IPK mPK = null;

	/**
	 * Time of the last invocation of touch().
	 */
	protected long mTouchTime = 0;

	/**
	 * Constructs new entity object and records
	 * the creation as the last touch.
	 *
	 */
	public DasMessage() {
		// super() completes before touch(), so mTouchTime records the end of construction rather
		// than the field's initial 0.
		super();
		touch();
	}

	/**
	 * Returns description of the entity.
	 *
	 * @return (String) Description of the entity.
	 */
	@Override
	public String getDesc() {
		return null;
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
		return "DasMessage";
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
	 * Sets primary key of the entity.
	 *
	 * @param aPk (IPK) New PK for entity.
	 */
	@Override
	public void setPK(IPK aPk) {
		// The key is stored as given and may be null. printState then leaves the key part out.
		mPK = aPk;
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
		// Milliseconds since the epoch, as returned by System.currentTimeMillis(). Repeated calls
		// only move the value forward as far as the system clock does.
		mTouchTime = System.currentTimeMillis();
	}

	/**
	 * For debugging purposes.
	 *
	 * @param aOut Stream for printing entity's state.
	 */
	@Override
	public void printState(PrintStream aOut) {
		// Builds one line whose parts are joined by "; ". Here getStatus() and getDesc() return
		// null and isDeleted()/isNew() return false, so the line is always either "DasMessage;
		// <key>; existing" or "DasMessage; existing". A null stream falls back to System.out.
		String s = getName();
		if (getPK() != null)
			s = s + "; " + getPK().toString();
		if (getStatus() != null)
			s = s + "; " + getStatus().getLabel();
		s = s + (isDeleted() ? "; deleted" : (isNew() ? "; new" : "; existing"));
		if (getDesc() != null)
			s = s + "; " + getDesc();
		if (aOut == null)
			System.out.println(s);
		else
			aOut.println(s);
	}
}
