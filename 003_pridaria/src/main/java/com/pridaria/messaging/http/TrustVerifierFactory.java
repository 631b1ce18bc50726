package com.pridaria.messaging.http;

import com.pridaria.util.Util;

import java.util.Hashtable;

import org.apache.commons.logging.Log;

public class TrustVerifierFactory {

	private static final Log moLogger = Util.getLog(TrustVerifierFactory.class);
	/* trusts each certificate; maps to ALLTrustVerifier by name*/
	private static final String TRUST_ALL = "all";
	/* no custom verifier is used*/
	private static final String TRUST_NONE = "none";
	private static final Boolean CANNOT_BE_INSTANCED = true;
	/* instanced factories for trust certificates; a dummy marks names that failed to load*/
	private static Hashtable cTrustVerifierFactories = new Hashtable();
	/* verifier class*/
	private Class mTrustVerifierClass;

	/**
	 * Loads the verifier class "&lt;NAME&gt;TrustVerifier" for the given name;
	 * "none" leaves the class unset.
	 *
	 * @param asSllTrustVerifier
	 */
	private TrustVerifierFactory(String asSllTrustVerifier) throws Exception {
		if (!TRUST_NONE.equals(asSllTrustVerifier)) {
			mTrustVerifierClass = Class.forName("com.pridaria.messaging.http." + asSllTrustVerifier.toUpperCase() + "TrustVerifier");
			if (!(Boolean) mTrustVerifierClass.getMethod("canBeInstanced", new Class[]{}).invoke(null, new Object[]{})) {
				throw new Exception("Verifier " + asSllTrustVerifier + " can't be instanced");
			}
		}
	}

	public static TrustVerifierFactory getInstance(String asSllTrustVerifier) {
		String sSllTrustVerifier = asSllTrustVerifier == null ? TRUST_NONE : asSllTrustVerifier;
		Object res = cTrustVerifierFactories.get(sSllTrustVerifier);
		if (res == null) {
			res = CANNOT_BE_INSTANCED;
			try {
				res = new TrustVerifierFactory(sSllTrustVerifier);
			} catch (Exception e) {
				moLogger.error("", e);
			}
			cTrustVerifierFactories.put(sSllTrustVerifier, res);
		}
		if (res == CANNOT_BE_INSTANCED) {
			return null;
		} else {
			return (TrustVerifierFactory) res;
		}
	}

	public ITrustVerifier getVerifier() {
		ITrustVerifier res = null;
		if (mTrustVerifierClass != null) {
			try {
				res = (ITrustVerifier) mTrustVerifierClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				moLogger.error("", e);
			}
		}
		return res;
	}
}
