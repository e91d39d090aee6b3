/*
 * Runs each prerequisite check by its class name through IMRunner.run, with argument lists that
 * stand for the offering being installed or updated, the installed offerings, and the offerings of
 * related jobs. Each case asserts the severity of the returned status and, for an error, how its
 * message ends. A check is expected either to pass with OK or to fail with an error whose message
 * ends with a fixed text.
 */
package com.ibm.rpp.im.prereq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.agent.core.api.IMRunner;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/** Each case goes through the runner of the Installation Manager stand-in, as IM would call the check. */
public class PrereqChecksTest {

	/**
	 * Each prefix ends in '=' so that appending a version gives the id=version argument that
	 * IMRunner splits at its first '='.
	 */
	private static final String RPP = "com.ibm.rational.programming.patterns=";
	private static final String RPP_SERVER = "com.ibm.rational.programming.patterns.server=";
	private static final String RTC_CLIENT = "com.ibm.team.install.rtc.client.eclipse.ies4=";
	private static final String RTC_CLIENT46 = "com.ibm.team.install.rtc.client.eclipse.ies46=";
	private static final String RTC_SERVER = "com.ibm.team.install.jfs.app.rtc=";
	/**
	 * A null expectation tells assertStatus to require IStatus.OK and to skip the message check.
	 */
	private static final String OK = null;
	/**
	 * The message is matched with endsWith, so whatever text the check puts before it is ignored.
	 */
	private static final String INFO = "This offering cannot be applied as an update of what is installed.\n"
			+ "The installed Rational Programming Patterns is older than the level that this update needs,"
			+ " or Rational Team Concert is being updated across version 6.0.3 in the same operation.\n"
			+ "Install this version of Rational Programming Patterns as a complete installation.\n";

	/**
	 * An expected end of null requires OK severity; anything else requires ERROR severity and a
	 * message ending with that text. The message is passed as the failure text, so a failing case
	 * shows what the check actually returned.
	 */
	private static void assertStatus(String expectedMessageEnd, String... args) throws Exception {
		IStatus status = IMRunner.run(args);
		assertEquals(status.getMessage(), expectedMessageEnd == null ? IStatus.OK : IStatus.ERROR, status.getSeverity());
		if (expectedMessageEnd != null)
			assertTrue(status.getMessage(), status.getMessage().endsWith(expectedMessageEnd));
	}

	@Test
	public void evaluateAnswersThePrerequisiteCheckWhileImChecksPrerequisites() throws Exception {
		// With --prereq the agent reports that it is checking prerequisites, and the check passes
		// even though the installed RTC is 6.0.2. The same input without that flag fails on the
		// RTC level.
		assertStatus(OK, "RppPreqRtcGtOrEq603", "--prereq", RPP + "9.7.2", "--installed", RTC_CLIENT + "6.0.2");
		assertStatus("Message: Only applicable with RTC >= 6.0.3", "RppPreqRtcGtOrEq603", RPP + "9.7.2", "--installed", RTC_CLIENT + "6.0.2");
	}

	@Test
	public void rpp960RefusesAnUpdateOfRppBelow960() throws Exception {
		// Only an update is refused: the installed RPP at the same 9.6.0 passes, and the same
		// older install without --update passes too.
		assertStatus(INFO, "Rpp960CompleteInstallCheck", "--update", RPP + "9.6.0", "--installed", RPP + "9.5.0", "--installed", RTC_CLIENT + "6.0.3");
		assertStatus(OK, "Rpp960CompleteInstallCheck", "--update", RPP + "9.6.0", "--installed", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.3");
		assertStatus(OK, "Rpp960CompleteInstallCheck", RPP + "9.6.0", "--installed", RPP + "9.5.0", "--installed", RTC_CLIENT + "6.0.3");
	}

	@Test
	public void rpp961RefusesAnUpdateOfRppBelow961() throws Exception {
		// No RTC offering is installed here, and the server offering is still judged only on its
		// installed RPP level.
		assertStatus(INFO, "Rpp961CompleteInstallCheck", "--update", RPP_SERVER + "9.6.1", "--installed", RPP_SERVER + "9.6.0");
		assertStatus(OK, "Rpp961CompleteInstallCheck", "--update", RPP_SERVER + "9.6.1", "--installed", RPP_SERVER + "9.6.1");
	}

	@Test
	public void rpp962RefusesAnUpdateOfRppBelow962() throws Exception {
		assertStatus(INFO, "Rpp962CompleteInstallCheck", "--update", RPP + "9.6.2", "--installed", RPP + "9.6.1");
		assertStatus(OK, "Rpp962CompleteInstallCheck", "--update", RPP + "9.6.2", "--installed", RPP + "9.6.2");
	}

	@Test
	public void rpp971NeedsRtc603ThenRefusesAnUpdateOfRppBelow971() throws Exception {
		// Without --update the complete-install rule does not apply, so only the RTC level decides
		// the result.
		assertStatus("Message: Only applicable with RTC >= 6.0.3", "Rpp971CompleteInstallCheck", RPP + "9.7.1", "--installed", RTC_CLIENT + "6.0.2");
		assertStatus(INFO, "Rpp971CompleteInstallCheck", "--update", RPP + "9.7.1", "--installed", RPP + "9.7.0", "--installed", RTC_CLIENT + "6.0.3");
		assertStatus(OK, "Rpp971CompleteInstallCheck", "--update", RPP + "9.7.1", "--installed", RPP + "9.7.1", "--installed", RTC_CLIENT + "6.0.3");
	}

	@Test
	public void rpp972NeedsRtc603ThenRefusesAnUpdateOfRppBelow972() throws Exception {
		assertStatus("Message: Only applicable with RTC >= 6.0.3", "Rpp972CompleteInstallCheck", RPP + "9.7.2", "--installed", RTC_CLIENT + "6.0.2");
		assertStatus(INFO, "Rpp972CompleteInstallCheck", "--update", RPP + "9.7.2", "--installed", RPP + "9.7.1", "--installed", RTC_CLIENT + "6.0.3");
		assertStatus(OK, "Rpp972CompleteInstallCheck", "--update", RPP + "9.7.2", "--installed", RPP + "9.7.2", "--installed", RTC_CLIENT + "6.0.3");
	}

	@Test
	public void rtcEq602AcceptsOnlyRtc602() throws Exception {
		assertStatus(OK, "RppPreqRtcEq602", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.2");
		// Another RTC client offering at 6.0.3 makes the check fail even though 6.0.2 is also
		// installed. The expected message text is the one the check returns.
		assertStatus("Message: Only applicable with RTC >= 6.0.2", "RppPreqRtcEq602", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.2", "--installed", RTC_CLIENT46 + "6.0.3");
		assertStatus("Message: Only applicable with RTC >= 6.0.2", "RppPreqRtcEq602", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.1");
	}

	@Test
	public void rtcGtOrEq602NeedsRtc602() throws Exception {
		assertStatus("Message: Only applicable with RTC >= 6.0.2", "RppPreqRtcGtOrEq602", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.1");
		assertStatus(OK, "RppPreqRtcGtOrEq602", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.2");
	}

	@Test
	public void rtcGtOrEq603AcceptsRtc603FoundInARelatedJob() throws Exception {
		// The installed RTC is 6.0.2, but the 6.0.3 offering in a related job is enough.
		assertStatus(OK, "RppPreqRtcGtOrEq603", RPP + "9.7.2", "--installed", RTC_CLIENT + "6.0.2", "--job", RTC_CLIENT + "6.0.3");
	}

	@Test
	public void rtcLt603RefusesRtc603() throws Exception {
		assertStatus("Message: Only applicable with RTC < 6.0.3", "RppPreqRtcLt603", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.3");
		assertStatus(OK, "RppPreqRtcLt603", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.2");
	}

	@Test
	public void anRtcUpdateAcross603IsRefusedOnTheSameSideOnly() throws Exception {
		// The RPP level already matches, so the refusal comes only from RTC moving from 6.0.2 to
		// 6.0.3 within the same operation.
		assertStatus(INFO, "Rpp960CompleteInstallCheck", "--update", RPP + "9.6.0", "--installed", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.2", "--job", RTC_CLIENT + "6.0.3");
		assertStatus(INFO, "Rpp960CompleteInstallCheck", "--update", RPP_SERVER + "9.6.0", "--installed", RPP_SERVER + "9.6.0", "--installed", RTC_SERVER + "6.0.2", "--job", RTC_SERVER + "6.0.3");
		// A client RTC crossing 6.0.3 does not affect a server RPP, so this case passes.
		assertStatus(OK, "Rpp960CompleteInstallCheck", "--update", RPP_SERVER + "9.6.0", "--installed", RPP_SERVER + "9.6.0", "--installed", RTC_CLIENT + "6.0.2", "--job", RTC_CLIENT + "6.0.3");
	}

	@Test
	public void anRppServerIsCheckedAgainstTheRtcServerOnly() throws Exception {
		// An RTC client at 6.0.3 does not satisfy a server RPP. The next line passes once an RTC
		// server at 6.0.3 is installed.
		assertStatus("Message: Only applicable with RTC >= 6.0.3", "RppPreqRtcGtOrEq603", RPP_SERVER + "9.7.2", "--installed", RTC_CLIENT + "6.0.3");
		assertStatus(OK, "RppPreqRtcGtOrEq603", RPP_SERVER + "9.7.2", "--installed", RTC_SERVER + "6.0.3");
	}

	/**
	 * OSGi Version parses 6.0.3000 with a micro part of 3000. The expected OK shows that the check
	 * treats it as the same level as the installed 6.0.3, not as an update across 6.0.3.
	 */
	@Test
	public void microVersionsComparePaddedTo4Digits() throws Exception {
		// 6.0.3 installed and 6.0.3000 in the same operation: no update across 6.0.3
		assertStatus(OK, "Rpp960CompleteInstallCheck", "--update", RPP + "9.6.0", "--installed", RPP + "9.6.0", "--installed", RTC_CLIENT + "6.0.3", "--job", RTC_CLIENT + "6.0.3000");
	}
}
