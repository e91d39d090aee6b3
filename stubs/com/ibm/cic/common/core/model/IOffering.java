// Stand-in for IBM Installation Manager (IM): not the real API, only the members that this plug-in calls.
package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

public interface IOffering {

	IIdentity getIdentity();

	Version getVersion();

	String getName();
}
