// Stand-in for the application server's JAAS sign-in: users and passwords come from its options.
package standin;

import com.sun.security.auth.UserPrincipal;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import weblogic.security.auth.callback.URLCallback;

/**
 * Stand-in login module. It accepts a user when its option "user.NAME" equals the password, and
 * on commit adds a principal of that name to the subject.
 */
public class StandInLoginModule implements LoginModule
{
    private Subject _subject;
    private CallbackHandler _handler;
    private Map _options;
    private UserPrincipal _principal;

    public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options)
    {
        _subject = subject;
        _handler = handler;
        _options = options;
    }

    public boolean login() throws LoginException
    {
        NameCallback name = new NameCallback("user: ");
        PasswordCallback password = new PasswordCallback("password: ", false);
        try
        {
            _handler.handle(new Callback[] {name, password, new URLCallback()});
        }
        catch (Exception e)
        {
            throw new LoginException("Callback failed: " + e);
        }
        Object expected = _options.get("user." + name.getName());
        if (expected == null || !expected.equals(new String(password.getPassword())))
        {
            throw new FailedLoginException("Login refused for " + name.getName());
        }
        _principal = new UserPrincipal(name.getName());
        return true;
    }

    public boolean commit()
    {
        _subject.getPrincipals().add(_principal);
        return true;
    }

    public boolean abort()
    {
        _principal = null;
        return true;
    }

    public boolean logout()
    {
        _subject.getPrincipals().remove(_principal);
        return true;
    }
}
