package gov.va.med.caip.client.factory;

import gov.va.med.caip.client.businessdelegate.BusinessDelegate;
import gov.va.med.caip.client.config.BusinessDelegateDDInfo;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.caip.client.utils.AuditTimerType;
import gov.va.med.caip.client.utils.CAIPAuditTimer;
import gov.va.med.soa.utils.service.ServiceInfoVO;
import gov.va.med.soa.utils.service.ServiceLocationVO;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import weblogic.security.Security;

/**
 * Objects of this class are instantiated dynamically at runtime and represent
 * the business delegate interface used by outside objects. The purpose of this
 * is to clean up service lookup failure logic and abstract it away from the
 * instrumented business methods.
 *
 * Specifically, this class is responsible for realizing the service interface
 * and intercepting methods for lookup error handling and failover.
 */
public class DelegateProxy implements InvocationHandler 
{
	// Delegate implementation class to which invocation will pass through to
	BusinessDelegate _concrete;
	BusinessDelegateDDInfo _bdInfo;
	PerformanceMetricsInfo _performanceMetricsInfo;
	
	/**
	 * Location list returned by the last primary rebind. It stays null until the first rebind, and
	 * failover is only tried while it is non-null.
	 */
	ServiceInfoVO _ndsServiceList = null;
	/**
	 * Position in _ndsServiceList of the current failover target. It restarts at 0 on every
	 * primary rebind and moves on only after two failed attempts on the same location. Both fields
	 * are shared by all calls made through this proxy instance.
	 */
	int _serviceIndex = 0;
	
	// Log4j setup
	private static final Logger _log = Logger.getLogger(DelegateProxy.class); 

	/** 
	 * Constructor
	 * @param obj The implementation of the delegate
	 * @param bdInfo Meta data about the implementation
	 */
	public DelegateProxy(
		BusinessDelegate obj, 
		BusinessDelegateDDInfo bdInfo,
		PerformanceMetricsInfo performanceMetricsInfo) 
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering DelegateProxy()");
	    }
	    
		_concrete = obj;
		_bdInfo = bdInfo;
		_performanceMetricsInfo = performanceMetricsInfo;
	}

	/**
	 * This method is called by the proxy instance upon
	 * any method invocation with all of the parameters to the method.
	 */
	public Object invoke(final Object proxy, final Method method, final Object[] params)
	throws Throwable 
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering invoke(Object proxy, Method method, Object[] params)");
	    }
	    
	    Object invokeReturnValue = null;
	    
	    // If Subject associated with this business delegate bean,
		// enable it prior to invoking
	    if (_bdInfo.getSubject() != null)
	    {	    	
	        // run() cannot throw checked exceptions, so any failure is returned as the result and
	        // rethrown after runAs returns.
	        PrivilegedExceptionAction worker =
	            new PrivilegedExceptionAction() 
	            {
	            	public Object run()
	            	{
	                    Object invokeReturnValue = null;
	                    
	            		try
	            		{
	                        invokeReturnValue = invoke(proxy, method, params, true, true);
	            		}
	            		catch (Throwable t)
	            		{
	            			_log.error("Invoke() threw a Throwable " + t);
	            			invokeReturnValue = t;
	            		}
	                    
	            		return invokeReturnValue;
	            	}
	            };
	        
	        try
	        {
		        // The worker runs with the delegate's subject as the current WebLogic identity for
		        // the length of the call.
		        invokeReturnValue = Security.runAs(_bdInfo.getSubject(), worker);
		        
		        // This turns a failure captured by the worker back into an exception, so the
		        // caller sees the original throwable rather than a return value.
		        if (invokeReturnValue instanceof Throwable)
		        {
		        	throw (Throwable) invokeReturnValue;
		        }
	        }
	        catch (PrivilegedActionException pae)
	        {
	        	_log.error("PrivalegedActionException " + pae);
	        }
	    }
	    else
	    {
	    	// No subject, just invoke
            invokeReturnValue = invoke(proxy, method, params, true, true);
	    }
	    
	    return invokeReturnValue;
	}
	
	/**
	 * This method is called from the invoke method above, and does the actual
	 * work of the invocation, with the addition of failover capabilities.
	 *
	 * @param proxy the Object to be used for this method
	 * @param method the Method to be called from this object
	 * @param params the parameter list for the method being called
	 * @param firstTime boolean indicating if this is the first time this particular bean is being used within this call
	 * @param altFirstTime boolean indicating if this is the second time for the current failover bean, or the first if we just failed over
	 * @return an Object containing the response from the called method
	 */
    private Object invoke(final Object proxy, final Method method, final Object[] params, final boolean firstTime, boolean altFirstTime)
    throws Throwable
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering invoke(Object proxy, Method method, Object[] params, boolean firstTime, boolean altFirstTime)");
	    }
	    
	    CAIPAuditTimer timer = new CAIPAuditTimer(_performanceMetricsInfo, AuditTimerType.TIMER_INVOKE, true);
	    
	    Object response = null;
	    try
	    {
	        response = method.invoke(_concrete, params);
	    }
	    catch (InvocationTargetException e)
	    {
	        Throwable t = e.getTargetException();
	        
	        // Only CaipInvocationException starts recovery; any other target exception propagates
	        // unchanged. The order for one call is: the original attempt, one retry after
	        // rebinding the primary, then two attempts per failover location in list order. With
	        // two locations that is up to 1 + 1 + 2 + 2 = 6 invocations before the last exception
	        // is rethrown.
	        if (t instanceof CaipInvocationException)
	        {
	            if (firstTime)
	            {
    	            // Try and rebind the services if this is the first time through for the first attempt with the current service
	                _log.info("Invoke of currently bound service failed. Attempting rebind on primary service.");
                    
	                // The factory rebinds the primary service. The location list it returns is
	                // kept for later failover, starting again from its first entry.
	                _ndsServiceList = BusinessDelegateFactory.rebindService(_concrete, _bdInfo);
                    _serviceIndex = 0;
    	                    
                    // Resubmit the request against the rebound service
                    //
                    // Recursive call
	                response = invoke(proxy, method, params, false, true);
                }
                else
                {
                    if (_log.isInfoEnabled())
                    {
                        _log.info("Rebind failed. Attempting failover. Pruned relative service index = " + _serviceIndex);
                    }
                    
                    // Failover ends when no list was obtained or every location has had its two
                    // attempts.
                    if (_ndsServiceList != null && _serviceIndex < _ndsServiceList.getLocations().size())
                    {
                        ServiceLocationVO serviceLocation = _ndsServiceList.getServiceLocation(_serviceIndex);
                        
                        if(_log.isInfoEnabled())
                        {
                            _log.info("Failover target = " + serviceLocation.getTarget() + ". NDS priority=" + serviceLocation.getPriority());
                        }
                        
                        // Rebind the services with the _concrete delegate and resubmit the request
                        BusinessDelegateFactory.rebindServiceFailover(_concrete, _ndsServiceList, serviceLocation, _bdInfo);

                        // Now determine if this is the first failover attempt with this service
                        if (altFirstTime)
                        {
                            // This was the first attempt on this location, so the next failure
                            // retries the same location once more. The location is rebound before
                            // each of its attempts.
                            altFirstTime = false;
                        }
                        else
                        {
                        	// We were unsuccessful invoking the failover target
                        	// try the next failover target
                        	_log.info("Second attempt to use current failover target.");
                        	// Both attempts on this location failed, so move to the next location
                        	// with a fresh pair of attempts.
                        	_serviceIndex++;
                            altFirstTime = true;
                        }
    	                // Recursive call
                        response = invoke(proxy, method, params, false, altFirstTime);
                    }
                    else
                    {
                        // there are no more NDS values to try.
                        _log.info("No more alternate services available for failover.");
                        // Rethrows the target's own exception, not the reflection wrapper.
                        throw t;
                    }
                }
	        }
	        else
	        // Throw the caught exception if its not of type: CaipInvocationException
	        {
	            throw t;
	        }
	    }
	    finally
	    {
	    	// Runs on both success and failure. Every attempt, including each recursive one, has
	    	// its own timer, so one proxied call can log several invoke timings.
	    	timer.stopAndLog(_bdInfo, method.getName());
	    }
	    
	    return response;
	} 
	
	/**
	 * Gathers the interfaces declared on the class and all its superclasses, most derived first,
	 * so the proxy exposes every one of them.
	 */
	private static Class[] getInterfaces(Object obj) 
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering getInterfaces()");
	    }
	    
		ArrayList list = new ArrayList();
		
		for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) 
		{
			Class[] classes = c.getInterfaces();
			
			for (int i = 0; i < classes.length; i++) 
			{
				list.add(classes[i]);
			}
		}
		
		Class[] resp = new Class[list.size()];
		for (int i = 0; i < list.size(); i++)
			resp[i] = (Class) list.get(i);
		return resp;
	}
	
	/**
	 * Creates a proxy for the delegate, falling back to the thread's context
	 * class loader when the delegate's own class loader cannot define it.
	 */
	public static Object newInstance(BusinessDelegate obj, BusinessDelegateDDInfo bdInfo, PerformanceMetricsInfo pmi)
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering newInstance()");
	    }
	    
	    // The delegate's own loader is tried first. newProxyInstance throws
	    // IllegalArgumentException when one of the interfaces is not visible from that loader.
	    ClassLoader classLoader = obj.getClass().getClassLoader();
	    Object newInstance = null;
	    
	    try 
	    {
			newInstance = Proxy.newProxyInstance(classLoader, getInterfaces(obj), new DelegateProxy(obj, bdInfo, pmi)); 
		} 
	    catch (IllegalArgumentException e)
	    {
	       	if(_log.isInfoEnabled())
	       	{
	       		_log.info("Could not find proxy class in CAIP classpath. Checking Thread's context loader.");
	       	}
	        	        	
   			// Fallback to the thread context loader, for interfaces visible only to the calling
   			// application. A failure here propagates to the caller, and each attempt builds its
   			// own DelegateProxy.
   			classLoader = Thread.currentThread().getContextClassLoader();
   			newInstance = Proxy.newProxyInstance(classLoader, getInterfaces(obj), new DelegateProxy(obj, bdInfo, pmi));
	    }
		
		return newInstance;
	}

}
