/*
 * Checks CAIPJAASLogin and CAIPAuditTimer on their own: a login gives a subject holding the user's
 * principal, or a LoginException for a wrong password, and the timer writes one log line only when
 * the metrics it is given are enabled.
 */
package gov.va.med.caip.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.security.auth.UserPrincipal;

import example.WordsExample;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;

import java.io.StringWriter;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * The JAAS login and the audit timer.
 */
public class CAIPUtilsTest
{
    @Test
    public void loginGivesTheUsersSubjectAndRefusesAWrongPassword() throws Exception
    {
        CAIPJAASLogin login = new CAIPJAASLogin();
        // UserPrincipal compares by name, so a new one finds the principal the login added.
        assertTrue(login.getSubject("primary", "primary-secret", "http://localhost").getPrincipals()
                   .contains(new UserPrincipal("primary")));
        try
        {
            // The right user with another user's password.
            login.getSubject("primary", "alternate-secret", "http://localhost");
            fail("expected LoginException");
        }
        catch (LoginException e)
        {
        }
    }

    @Test
    public void timerLogsOnlyWhenMetricsAreEnabled()
    {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(CAIPAuditTimer.class).addAppender(appender);
        try
        {
            PerformanceMetricsInfo metrics = new PerformanceMetricsInfo();
            new CAIPAuditTimer(metrics, AuditTimerType.TIMER_INVOKE, true).stopAndLog(WordsExample.descriptor("off"), "shout");
            // A new PerformanceMetricsInfo is not enabled, so nothing is written.
            assertEquals("", log.toString());

            metrics.setEnabled(true);
            new CAIPAuditTimer(metrics, AuditTimerType.TIMER_INVOKE, true).stopAndLog(WordsExample.descriptor("on"), "shout");
            // SimpleLayout writes the level, " - " and the message, then a line separator; split
            // drops the trailing empty piece, so one entry means one line.
            String[] lines = log.toString().split("\n");
            assertEquals(1, lines.length);
            assertTrue(lines[0], lines[0].startsWith("INFO - TIMER_INVOKE delegate on method shout took "));
        }
        finally
        {
            // Removed in finally so the appender stops collecting this logger's output after the
            // test, pass or fail.
            Logger.getLogger(CAIPAuditTimer.class).removeAppender(appender);
        }
    }
}
