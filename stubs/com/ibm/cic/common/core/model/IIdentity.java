// Stand-in for IBM Installation Manager (IM): not the real API, only the members that this plug-in calls.
package com.ibm.cic.common.core.model;

public interface IIdentity {

	String getId();
}
