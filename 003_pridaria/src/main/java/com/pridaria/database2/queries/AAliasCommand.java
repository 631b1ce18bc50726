/*
 * Gives AliasCommandI implementations parameter lookups backed by three maps a subclass supplies:
 * exact-name inputs, inputs looked up by upper-cased name, and outputs. The setters and
 * prepareSQLQuery do nothing, so a subclass defines its parameters through these maps alone.
 */
package com.pridaria.database2.queries;

import com.pridaria.xml.xengine.xparser.AliasCommandI;
import com.pridaria.xml.xengine.xutil.Param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AAliasCommand implements AliasCommandI {

	/**
	 * Shared list that is only ever iterated, so it stays empty and gives an unknown parameter an
	 * empty index iterator.
	 */
	final static private List<Integer> dummyList = new ArrayList<Integer>();

	abstract protected Map<String, Param> inParamsExact();

	abstract protected Map<String, Param> inParams();

	abstract protected Map<String, Param> outParams();

	public void setSourcePath(String sourcePath) {

	}

	public int getInParamsAccessType() {

		return 0;
	}

	public void setOutParamComplex(boolean param) {

	}

	@Override
	public void setCode(String aCode) {

	}

	@Override
	public Param getInParam(String name) {

		// The exact map is tried first with the name as given, then inParams with the upper-cased
		// name; for example, "custId" absent from the exact map is then looked up as "CUSTID".
		Param ret = inParamsExact().get(name);
		if (ret == null && name != null) {
			ret = inParams().get(name.toUpperCase());
		}

		return ret;

	}

	public Param getOutParam(String name) {
		// Both tries use the same map, so a key stored exactly as given wins over its upper-cased
		// form.
		Param ret = outParams().get(name);
		if (ret == null && name != null) {
			ret = outParams().get(name.toUpperCase());
		}

		return ret;

	}

	@Override
	public Collection<Param> getInParams() {
		return inParams().values();
	}

	@Override
	public Collection<Param> getOutParams() {

		return outParams().values();
	}

	public void setSQLQuery(String aSQLQuery) {

	}

	public void setXConstants(int anXConstants) {

	}

	@Override
	public void prepareSQLQuery() {

	}

	public void addInParam(String aInParamName, String aType, String aIndex, String aTag) {

	}

	public void addOutParam(String aOutParamName, String aType, String aIndex) {

	}

	public Iterator<Integer> getInParamIndeces(String inParamName) {
		// Unlike getInParam, this and the other named getters skip the exact map and need a
		// non-null name, because toUpperCase is called on it.
		Param par = inParams().get(inParamName.toUpperCase());

		return (par == null) ? dummyList.iterator() : par.getIndeces();
	}

	public Object getInParamValue(String inParamName) {
		Param par = inParams().get(inParamName.toUpperCase());

		return (par == null) ? null : par.getValue();

	}

	public String getInParamTag(String inParamName) {
		Param par = inParams().get(inParamName.toUpperCase());

		return (par == null) ? null : par.getUpperName();
	}

	public int getOutParamIndex(String outParamName) {
		Param par = outParams().get(outParamName.toUpperCase());

		// A missing output parameter gives index 0.
		return (par == null) ? 0 : par.getIndex();

	}

	public String getOutParamTag(String outParamName) {
		Param par = outParams().get(outParamName.toUpperCase());

		return (par == null) ? null : par.getUpperName();
	}

	public String getInParamType(String inParamName) {
		final Param par = inParams().get(inParamName.toUpperCase());

		return (par == null) ? null : par.getTypeName();

	}

	public String getOutParamType(String outParamName) {
		final Param par = outParams().get(outParamName.toUpperCase());

		return (par == null) ? null : par.getTypeName();

	}

	public Iterator getOutParamNames() {

		return outParams().keySet().iterator();
	}

	public Iterator getInParamNames() {

		return inParams().keySet().iterator();
	}

	public void setInParamsAccessType(int nAccessType) {

	}
}
