// Stand-in for the application server's security API: only the call this library makes.
package weblogic.security;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Stand-in: runs actions as a subject through plain JAAS.
 */
public final class Security
{
    private Security()
    {
    }

    /**
     * Runs the action as the subject.
     *
     * @param subject the subject to run as
     * @param action the action to run
     * @return Object what the action returned
     * @throws PrivilegedActionException wrapping what the action threw
     */
    public static Object runAs(Subject subject, PrivilegedExceptionAction action) throws PrivilegedActionException
    {
        return Subject.doAs(subject, action);
    }
}
