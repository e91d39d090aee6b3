// Stand-in for IBM Installation Manager (IM): not the real API, only the members that this plug-in calls.
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

public interface ISelectionExpression {

	/** What IM hands to a check; it adapts to IAgent, IAgentJob and IAgentJob[]. */
	interface EvaluationContext {
	}

	IStatus evaluate(EvaluationContext context);
}
