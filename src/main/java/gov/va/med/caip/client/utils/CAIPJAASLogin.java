package gov.va.med.caip.client.utils;

import gov.va.med.soa.utils.security.EncryptionUtils;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * CAIP JAAS login.
 * <P>
 * Performs a JAAS login and returns the authenticated Subject.
 *
 */

public class CAIPJAASLogin
{
    
    public CAIPJAASLogin()
    {
        
    }
    
    /**
     * Method to request Subject Object.
     *
     * @param principal String The user id of the user logging in
     * @param credentials String The user password.
     * @param url String The URL representing the location of the Context
     *        when using WebLogic's JNDI Service Provider.
     * @return Subject Object
     */
    public Subject getSubject(String principal, String credentials, String url) throws LoginException
    {
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Entering caipJAASLogin().");
            
            // Only the encrypted credential, or a fixed placeholder when encryption fails, reaches
            // the debug log.
            String MASK = null;
	    
            try
            {
               MASK = EncryptionUtils.encrypt3DES(credentials);
            }
            catch(Exception ex)
            {
                _LOGGER.error("Credential encryption error occurred: " + ex);
                MASK = "#####";
            }
                    
            _LOGGER.debug("Principal|Credentials|URL [" + principal + "|" + MASK +"|" + url + "]");
        }
        
        
        // This uses the JAAS configuration entry named CAIP. The constructor throws LoginException
        // if that entry cannot be found, and login() throws it if authentication fails.
        LoginContext loginContext = new LoginContext("CAIP", new CAIPJAASCallbackHandler(principal, credentials, url));
        loginContext.login();

        Subject subject = loginContext.getSubject();

        _LOGGER.info("Subject: [" + subject + "]");
        
        // Callers get either a non-null subject or a LoginException, never null.
        if(subject == null) {
            throw new LoginException("javax.security.auth.login.LoginContext.getSubject() returned null.");
        }

        if(_LOGGER.isDebugEnabled())
        {
                _LOGGER.debug("TRACE - Exiting caipJAASLogin().");
        }
        
        return subject;
        
    }

    // Log4j setup
    private static final Logger _LOGGER = Logger.getLogger(CAIPJAASLogin.class); 
}
