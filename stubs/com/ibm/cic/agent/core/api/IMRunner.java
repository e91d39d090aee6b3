// Stand-in for IBM Installation Manager (IM): a command-line runner that does IM's part for one check, and no more.
package com.ibm.cic.agent.core.api;

import java.util.ArrayList;
import java.util.List;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Creates the named check of com.ibm.rpp.im.prereq, builds its context, calls evaluate and prints the status.
 * Arguments: &lt;Check&gt; [--prereq] [--update] &lt;offering-id&gt;=&lt;version&gt; [--job &lt;id&gt;=&lt;version&gt;]... [--installed &lt;id&gt;=&lt;version&gt;]...
 */
public class IMRunner {

	record Agent(boolean isCheckingPrerequisites) implements IAgent {
	}

	record Offering(IIdentity getIdentity, Version getVersion, String getName) implements IOffering {
	}

	record Job(IOffering getOffering, boolean isUpdate, IProfile getAssociatedProfile) implements IAgentJob {
	}

	record Context(IAgent agent, IAgentJob job, IAgentJob[] relatedJobs)
			implements ISelectionExpression.EvaluationContext, IAdaptable {

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			Object adapted = adapter == IAgent.class ? agent
					: adapter == IAgentJob.class ? job : adapter == IAgentJob[].class ? relatedJobs : null;
			return adapter.cast(adapted);
		}
	}

	public static void main(String[] args) throws ReflectiveOperationException {
		if (args.length < 2) {
			System.err.println("Usage: <Check> [--prereq] [--update] <offering-id>=<version>" //$NON-NLS-1$
					+ " [--job <id>=<version>]... [--installed <id>=<version>]..."); //$NON-NLS-1$
			System.exit(2);
		}
		IStatus status = run(args);
		System.out.println(status.isOK() ? "OK" : "ERROR"); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(status.getMessage());
	}

	public static IStatus run(String... args) throws ReflectiveOperationException {
		ISelectionExpression check = (ISelectionExpression) Class.forName("com.ibm.rpp.im.prereq." + args[0]) //$NON-NLS-1$
				.getDeclaredConstructor().newInstance();
		boolean prereq = false;
		boolean update = false;
		IOffering offering = null;
		List<IOffering> jobOfferings = new ArrayList<>();
		List<IOffering> installed = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			switch (args[i]) {
			case "--prereq" -> prereq = true; //$NON-NLS-1$
			case "--update" -> update = true; //$NON-NLS-1$
			case "--job" -> jobOfferings.add(offering(args[++i])); //$NON-NLS-1$
			case "--installed" -> installed.add(offering(args[++i])); //$NON-NLS-1$
			default -> offering = offering(args[i]);
			}
		}
		IOffering[] installedOfferings = installed.toArray(new IOffering[0]);
		IProfile profile = () -> installedOfferings;
		IAgentJob[] relatedJobs = jobOfferings.isEmpty() ? null : new IAgentJob[jobOfferings.size()];
		for (int i = 0; i < jobOfferings.size(); i++) {
			relatedJobs[i] = new Job(jobOfferings.get(i), update, profile);
		}
		return check.evaluate(new Context(new Agent(prereq), new Job(offering, update, profile), relatedJobs));
	}

	private static IOffering offering(String idAndVersion) {
		int equals = idAndVersion.indexOf('=');
		String id = idAndVersion.substring(0, equals);
		return new Offering(() -> id, Version.parseVersion(idAndVersion.substring(equals + 1)), id);
	}
}
