// Stand-in for IBM Installation Manager (IM): not the real API, only the members that this plug-in calls.
package com.ibm.cic.agent.core.api;

public interface IAgent {

	boolean isCheckingPrerequisites();
}
