/*
 * Supplies fixed login values to a JAAS login. CAIPJAASLogin builds one with a user name, password
 * and JNDI provider URL and passes it to a LoginContext, whose login modules call handle with the
 * callbacks they need filled. Name, URL and password callbacks receive the stored values, and any
 * other callback type ends handling with an exception. The values are set once in the constructor
 * and are not changed afterwards.
 */
package gov.va.med.caip.client.utils;

import gov.va.med.soa.utils.security.EncryptionUtils;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.log4j.Logger;

import weblogic.security.auth.callback.URLCallback;

/**
 * CAIP JAAS callback handler.
 * <P>
 * This class implements the JAAS CallbackHandler interface.
 *
 */

class CAIPJAASCallbackHandler implements CallbackHandler
{
    private String _PRINCIPAL = null;
    /**
     * Stored as given without a null check; if it is null, a password callback throws
     * NullPointerException at toCharArray.
     */
    private String _CREDENTIAL = null;
    private String _URL = null;
    
    /**
     * Properties class initialization.
     *
     * @param username String The user name.
     * @param password String The user password.
     * @param url String The url of the initial jndi context service provider.
     */
    public CAIPJAASCallbackHandler(String username, String password, String url)
    {
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Entering CAIPJAASCallbackHandler().");
        }
	
    	_PRINCIPAL = username;
    	_CREDENTIAL = password;
    	_URL = url;
    	
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Exiting CAIPJAASCallbackHandler().");
        }        
    }
    
    /**
     * Method for handling an array of callback instances passed in.
     *
     * @param callbacks Array of Callbacks to process.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException 
    {
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Entering handle().");
        }
	
	    // Callbacks are filled in array order, so any that come before an unsupported one are
	    // already set when the exception is thrown.
	    for (int i = 0; i < callbacks.length; i++) 
	    {
	        if (callbacks[i] instanceof NameCallback) 
	        {
	            NameCallback nc = (NameCallback)callbacks[i];
	            _LOGGER.debug("_PRINCIPAL: " + _PRINCIPAL);
	            nc.setName(_PRINCIPAL);
	        } 
	        else if (callbacks[i] instanceof URLCallback) 
	        {
	            URLCallback uc = (URLCallback)callbacks[i];
	            _LOGGER.debug("_URL: " + _URL);
	            uc.setURL(_URL);
	        } 
	        else if (callbacks[i] instanceof PasswordCallback) 
	        {
	            PasswordCallback pc = (PasswordCallback)callbacks[i];

	            // Debug logging shows only the 3DES-encrypted form of the password, or a fixed
	            // mask if encryption fails, so the plain password is not written to the log here.
	            if(_LOGGER.isDebugEnabled())
	            {
                    String _MASK = null;
	    
	                try
	                {
	                   _MASK = EncryptionUtils.encrypt3DES(_CREDENTIAL);
	                }
	                catch(Exception ex)
	                {
	                    _LOGGER.error("Credential encryption error occurred: " + ex);
	                    _MASK = "#####";
	                }
	    
	            	_LOGGER.debug("_CREDENTIAL: " + _MASK);
	            }
	            // Each password callback gets its own new char array built from the stored string.
	            pc.setPassword(_CREDENTIAL.toCharArray());
	        } 
	        else 
	        {
                // The exit trace is logged here as well because the throw skips the one at the end
                // of the method.
                if(_LOGGER.isDebugEnabled())
                {
                    _LOGGER.debug("TRACE - Exiting handle().");
                }
	            throw new UnsupportedCallbackException(callbacks[i], "Unrecognized or unsupported Callback");
	        }
	    }
	
	
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Exiting handle().");
        }
    }
    // Log4j setup
    private static final Logger _LOGGER = Logger.getLogger(CAIPJAASCallbackHandler.class); 
    
}
