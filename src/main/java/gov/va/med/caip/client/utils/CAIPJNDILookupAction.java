package gov.va.med.caip.client.utils;

import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * CAIP JNDI Lookup Action.
 * <P>
 * This class implements the PrivilegedExceptionAction interface
 *
 */

public class CAIPJNDILookupAction implements PrivilegedExceptionAction 
{

    private Properties _CONTEXTPROPERTIES;
    private String _LOCATION;

   /**
    * Constructs the caip jndi lookup action object
    *
    * @param contextProperties The jndi search context properties
    * @param location String JNDI lookup name representing the
    * business delegate's remote interface.
    */
    public CAIPJNDILookupAction(Properties contextProperties, String location) 
    {
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Entering CAIPJNDILookupAction().");
        }
	
	    _CONTEXTPROPERTIES = contextProperties;
		_LOCATION = location;
        
    }

   /**
    * Performs the jndi lookup and closes the context.
    *
    * @return Object Remote Interface for the Server Side Delegate
    */
    public Object run() throws NamingException 
    {
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Entering run().");
        }
	
	    // A new context is built from the stored properties on every run and closed even when
	    // the lookup fails. A NamingException from the lookup propagates out of run().
	    InitialContext initialContext = new InitialContext(_CONTEXTPROPERTIES);
        Object serviceReference;
        try
        {
            serviceReference =  initialContext.lookup(_LOCATION);
        }
        finally
        {
            if(initialContext != null)
            {
                initialContext.close();
            }
        }
        
        // The reference is returned exactly as looked up. Any narrowing or casting to the remote
        // interface is left to the caller.
        return serviceReference;
    }
    private static final Logger _LOGGER = Logger.getLogger(CAIPJNDILookupAction.class); 
}
