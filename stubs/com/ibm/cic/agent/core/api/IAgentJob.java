// Stand-in for IBM Installation Manager (IM): not the real API, only the members that this plug-in calls.
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

public interface IAgentJob {

	IOffering getOffering();

	boolean isUpdate();

	IProfile getAssociatedProfile();
}
