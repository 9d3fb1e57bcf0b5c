/*
 * Resolves a business delegate's service request to a ServiceFacade by asking a Naming Directory
 * (NDS) EJB for the service's locations, then binding to those locations through JMS, remote EJB,
 * local EJB or web-service lookups. getService checks a per-delegate endpoint cache first; on a
 * miss, bindServiceEndpoint calls callNDS, which walks the configured NDS connections through
 * getNdsHome and lookupNdsHomeReference, and bindService then tries each returned location with
 * bindToServiceEndpoint. An endpoint bound at the primary location is cached by delegate id, and
 * the untried locations are cached separately, where getServiceLocations hands them out and
 * getServiceFailover can bind one directly. The two caches are always locked endpoint cache first,
 * while the NDS home reference and its login subject are instance fields shared across calls.
 */
package gov.va.med.caip.client.location;

import gov.va.med.caip.client.config.BusinessDelegateDDInfo;
import gov.va.med.caip.client.config.NdsConnectionDDInfo;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.caip.client.location.exception.CaipServiceLocatorException;
import gov.va.med.caip.client.location.exception.CaipServiceLocatorFinderException;
import gov.va.med.caip.client.utils.AuditTimerType;
import gov.va.med.caip.client.utils.CAIPAuditTimer;
import gov.va.med.caip.client.utils.CAIPJAASLogin;
import gov.va.med.caip.client.utils.CAIPJNDILookupAction;
import gov.va.med.namingdirectory.NamingDirectoryHome;
import gov.va.med.namingdirectory.NamingDirectoryRemote;
import gov.va.med.namingdirectory.exceptions.NdsServiceFinderException;
import gov.va.med.soa.utils.enum_.TechnologyType;
import gov.va.med.soa.utils.service.ServiceInfoRequestVO;
import gov.va.med.soa.utils.service.ServiceInfoVO;
import gov.va.med.soa.utils.service.ServiceLocationVO;
import gov.va.med.soa.utils.service.ServiceVersion;
import gov.va.med.soa.utils.service.ServiceVersionVO;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

import weblogic.security.Security;

/**
 * Process-wide singleton: the only constructor is private, so instances come from getInstance.
 */
public final class ServiceLocatorImpl implements ServiceLocator
{
    /**
     * The single instance, created lazily under the class lock in getInstance.
     */
    private static ServiceLocator _instance;
    /**
     * NDS connection entries (NdsConnectionDDInfo values) that callNDS tries in the map's key
     * order; the first entry is treated as the primary NDS connection.
     */
    private TreeMap _ndsConnectionDDInfoList;
    private InitialContext _initialContext = null;
    /**
     * Login subject from the most recent lookupNdsHomeReference; callNDS runs the NDS create and
     * retrieveService calls as this subject, including when getNdsHome returns the cached home
     * without logging in again.
     */
    Subject ndsSubject = null;
    /**
     * Cached NDS home shared by all callers; getNdsHome reuses it, and callNDS sets it to null
     * after a create or remote failure, or after a success on a non-primary connection, to force a
     * fresh lookup.
     */
    private NamingDirectoryHome _ndsLink;
    /**
     * Endpoint cache keyed by delegate id; bindService stores only endpoints bound at the primary
     * location.
     */
    private HashMap _serviceCache = new HashMap();
    /**
     * Remaining untried locations per delegate id, stored by bindService after the locations it
     * tried have been removed from the list.
     */
    private HashMap _serviceLocationsCache = new HashMap();
    /**
     * The logger is named after the ServiceLocator interface, not this class.
     */
    private static final Logger _log = Logger.getLogger(ServiceLocator.class);

    //----------------------------------------------------------------------
    public synchronized static ServiceLocator getInstance(TreeMap ndsConnectionDDInfoList)
    {
        // The map passed on the first call configures the singleton; the arguments of later calls
        // are ignored and the existing instance is returned.
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering getInstance()");}
        if (_instance == null)
        {
            _instance = new ServiceLocatorImpl(ndsConnectionDDInfoList);
        }

        return _instance;
    }

    //----------------------------------------------------------------------
    private ServiceLocatorImpl(TreeMap ndsConnectionDDInfoList)
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering ServiceLocatorImpl()");}
        // The map is kept by reference; a null or empty map is accepted here but makes every
        // bindServiceEndpoint call fail.
        _ndsConnectionDDInfoList = ndsConnectionDDInfoList;
    }

    //----------------------------------------------------------------------
    public ServiceFacade getService(BusinessDelegateDDInfo info,
                                    ServiceVersion version,
                                    PerformanceMetricsInfo pmi,
                                    String site)
    throws CaipServiceLocatorException, CaipInvocationException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering getService()");}

        // Builds the NDS request from the delegate's configuration: the implementation class name
        // is sent as the service name, together with the caller's version converted to the NDS
        // value object, the signature, the application and the site.
        ServiceInfoRequestVO serviceInfo = new ServiceInfoRequestVO();
        ServiceVersionVO ndsVersion = new ServiceVersionVO(version.getMajorVersion(),
                                                           version.getMinorVersion(),
                                                           version.getRevisionNumber(),
                                                           version.getBuildNumber());

        serviceInfo.setName(info.getImplementationClassName());
        serviceInfo.setVersion(ndsVersion);
        serviceInfo.setSignature(info.getSignature());
        serviceInfo.setApplication(info.getApplication());
        serviceInfo.setSite(site);
        ServiceFacade serviceEndpoint = null;

        // Both caches are locked in this order here and in getServiceFailover, and no method takes
        // them in reverse order; holding both makes the miss check, the NDS call and the cache
        // writes in bindService one step, so callers wait behind a slow lookup.
        synchronized(_serviceCache)
        {
            synchronized(_serviceLocationsCache)
            {
                //look up the service
                serviceEndpoint = (ServiceFacade) _serviceCache.get(info.getDelegateId());

                //if the service is not cached, then bind to a service endpoint.
                if (serviceEndpoint == null)
                {
                    if (_log.isDebugEnabled())
                    {
                        _log.debug("Service not found in cache. Looking up. Key " + info.getDelegateId());
                    }

                    // On a miss the NDS is queried; whether the result is cached depends on which
                    // location bound.
                    serviceEndpoint = bindServiceEndpoint(serviceInfo,
                                                          pmi,
                                                          info);
                }
                else
                {
                    if (_log.isDebugEnabled())
                    {
                        _log.debug("Service found in cache. Key " + info.getDelegateId());
                    }
                }
            }
        }

        return serviceEndpoint;
    }

    //----------------------------------------------------------------------
    public ServiceFacade getServiceFailover(ServiceInfoVO serviceInfo,
                                            ServiceLocationVO serviceLocation,
                                            PerformanceMetricsInfo pmi)
        throws CaipServiceLocatorException, CaipInvocationException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering getServiceFailover()");}

        ServiceFacade facade = null;

        synchronized (_serviceCache)
        {
            synchronized (_serviceLocationsCache)
            {
                // Binds to one given location, such as an alternate returned by
                // getServiceLocations, with no retry, no NDS query and no write to either cache;
                // the locks are taken in the same order as in getService.
                facade = bindToServiceEndpoint(serviceInfo, serviceLocation, pmi);
            }
        }
        return facade;
    }

    //----------------------------------------------------------------------
    public void removeService(String serviceKey)
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering removeService()");}

        synchronized(_serviceCache)
        {
            if (_log.isDebugEnabled())
            {
                _log.debug("Removing service from cache. Key=" + serviceKey);
            }

            // Removing the entry makes the next getService for this key query the NDS again; the
            // locations cache is left untouched and is cleared through removeServiceLocations.
            ServiceFacade serviceEndpoint = (ServiceFacade) _serviceCache.get(serviceKey);
            if (serviceEndpoint != null)
            {
                _serviceCache.remove(serviceKey);
            }
            else
            {
                // A missing key only produces a debug message; no error is raised.
                if (_log.isDebugEnabled())
                {
                    _log.debug("Service was not present in cache to remove. Key=" + serviceKey);
                }
            }
        }
    }
    
    //----------------------------------------------------------------------
    public void removeServiceLocations(String serviceKey)
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering removeServiceLocations()");}

        synchronized(_serviceLocationsCache)
        {
            if (_log.isDebugEnabled())
            {
                _log.debug("Removing service locations from cache. Key=" + serviceKey);
            }

            // Evicts only the stored alternates; an endpoint cached under the same key stays until
            // removeService.
            Object o = _serviceLocationsCache.get(serviceKey);
            if (o != null)
            {
                _serviceLocationsCache.remove(serviceKey);
            }
            else
            {
                if (_log.isDebugEnabled())
                {
                    _log.debug("Service was not present in locations cache to remove. Key=" + serviceKey);
                }
            }
        }
    }
    
    //----------------------------------------------------------------------
    private ServiceFacade bindServiceEndpoint(ServiceInfoRequestVO serviceInfo,
                                              PerformanceMetricsInfo pmi,
                                              BusinessDelegateDDInfo info)
        throws CaipServiceLocatorException, CaipInvocationException
    {
        if (_log.isDebugEnabled()) { _log.debug("TRACE - Entering bindServiceEndpoint()"); }
        ServiceInfoVO ndsServiceList = null;
        // Times the NDS query and sorting; the finally block stops it even when the lookup fails,
        // and the binding that follows is timed separately inside bindToServiceEndpoint.
        CAIPAuditTimer timer = new CAIPAuditTimer(pmi, AuditTimerType.TIMER_NDS_LOOKUP, true);

        // This check runs before the try, so when it throws, the timer started above is never
        // stopped or logged.
        if (_ndsConnectionDDInfoList == null || _ndsConnectionDDInfoList.isEmpty())
        {
           throw new CaipServiceLocatorException("Caip infrastucture has not been initialized or required configuration elements missing.");
        }
        
        try
        {
            try
            {
               ndsServiceList = callNDS(serviceInfo);
            }
            catch(Exception e)
            {
                // Any failure from callNDS, its finder exceptions included, is rewrapped with a
                // generic Naming Directory message; the original stays as the cause.
                throw new CaipServiceLocatorException("Error with Naming Directory.",e);
            }
            // An NDS answer with zero locations is treated as no service at all.
            if (ndsServiceList.getLocations().size() == 0)
            {
                _log.error("No available service found in Naming directory. "
                            + "Request=" + serviceInfo.toString());
                throw new CaipServiceLocatorFinderException
                            ("No available service not found in Naming directory.");
            }
            else
            {
                // bindService tries locations from index 0 upward in the order this sort leaves
                // them, and treats index 0 as the primary.
                ndsServiceList.sortAvailableLocations();         
            }

        }
         
        finally
        {
            timer.stopAndLog(info);
        }


        // Binding happens after the finally block, outside the NDS lookup timer.
        return bindService(serviceInfo, pmi, ndsServiceList, info);
    }
    
    //----------------------------------------------------------------------
    private ServiceFacade bindService(ServiceInfoRequestVO serviceInfo,
                                              PerformanceMetricsInfo pmi,
                                              ServiceInfoVO ndsServiceList,
                                              BusinessDelegateDDInfo info)
        throws CaipServiceLocatorException
    {
        if (_log.isDebugEnabled()) { _log.debug("TRACE - Entering bindService()"); }

        ServiceFacade serviceEndpoint = null;
        // Worked example with three locations: location 0 fails twice, so sle holds its exception
        // and the index becomes 1; location 1 binds, sle is cleared and the index becomes 2,
        // ending the loop. Because 2 is not 1 the endpoint is not cached, two locations are
        // removed, and only location 2 is stored as an alternate.
        int relativePriority = 0;
        // Each bind that returns without throwing resets this to null, even if it returned no
        // endpoint, so after the loop it reflects only the last location tried.
        CaipServiceLocatorException sle = null;
        ServiceLocationVO ndsServiceLocation = null;

        //Try the locations in order; each location gets two bind attempts.
        //After a bind, relativePriority is one past the index of the bound location,
        //so relativePriority == 1 means the primary location was bound.


        while (serviceEndpoint == null && relativePriority < ndsServiceList.getLocations().size())
        {
            ndsServiceLocation = ndsServiceList.getServiceLocation(relativePriority);
            if (_log.isInfoEnabled())
            {
                _log.info("Attempting bind for relative priority " + relativePriority + " target=" +
                          ndsServiceLocation.getTarget() + ". NDS priority=" + ndsServiceLocation.getPriority() );
            }

            if (ndsServiceList != null)
            {
                //Technology type OTHER is not bound here; leave without trying any location
                if (ndsServiceList.getTechnology().value() == TechnologyType.OTHER.value())
                {
                    // Breaking before the increment leaves relativePriority at 0: no endpoint is
                    // cached, no location is removed, the full list is stored as alternates, and
                    // null is returned.
                    break;
                }

                try
                {
                    // Each location gets exactly one retry with identical arguments and no delay
                    // in between.
                    serviceEndpoint = bindToServiceEndpoint(ndsServiceList, ndsServiceLocation, pmi);
                    sle = null;
                }
                catch (CaipServiceLocatorException e)
                {
                    try
                    {
                        if (_log.isInfoEnabled() )
                        {
                            _log.info("Attempt to bind to current target service failed. Retrying. "
                                      + ndsServiceLocation.getTarget());
                        }
                        serviceEndpoint = bindToServiceEndpoint(ndsServiceList, ndsServiceLocation, pmi);
                        sle = null;
                    }
                    catch (CaipServiceLocatorException le)
                    {
                        if ( _log.isInfoEnabled() )
                        {
                            _log.info("Cannot bind to current target service after two attempts. "
                                      + ndsServiceLocation.getTarget());
                        }
                        // Only this location's second failure is kept; the failures of earlier
                        // locations are overwritten.
                        sle = le;
                    }
                }
            }
            // Advances after every location, bound or not, which is what leaves relativePriority
            // one past the bound index after the loop.
            relativePriority++;
        }

        // -- the last location tried failed both attempts.
        if (sle != null)
        {
            _log.error("Unable to bind to primary or alternate services.");
            throw sle;
        }
       
        //Only the endpoint of the primary location is cached
        if (relativePriority == 1)
        {
            if (_log.isDebugEnabled())
            {
                _log.debug("Caching primary service endpoint. Key=" + info.getDelegateId());
            }
            // A later getService with the same delegate id returns this facade without contacting
            // the NDS.
            _serviceCache.put(info.getDelegateId(), serviceEndpoint);
            
        }
        else
        {
            if (_log.isDebugEnabled() )
            {
                _log.debug("Not caching service endpoint because it is not the primary. Key=" + info.getDelegateId());
            }
            
        }

        //Remove the locations tried so far, including the one that bound
        for (int i = 0; i < relativePriority; i++)
        {
            // Always removes index 0 because each removal shifts the rest down; with
            // relativePriority 2 this removes the first two locations.
            ndsServiceList.removeServiceLocation(0);            
        }
            
        if (_log.isDebugEnabled())
        {
            _log.debug("Caching service locations. Key=" + info.getDelegateId());
        }
        // Stored on every pass that does not throw, including when the primary bound, so the entry
        // holds the locations ranked after the one that bound; a later bind for the same key
        // replaces it.
        _serviceLocationsCache.put(info.getDelegateId(), ndsServiceList);    

        //Pass the subject of the last tried location on to the delegate info
        info.setSubject(ndsServiceLocation.getSubject());

        // Returns the facade, or null when the technology was OTHER or no bind produced one; the
        // subject copied onto info above is set by the remote EJB branch of bindToServiceEndpoint,
        // which resets it to null when the location lacks a principal or credential.
        return serviceEndpoint;
    }

    //----------------------------------------------------------------------
    private ServiceInfoVO callNDS(ServiceInfoRequestVO serviceInfo)
        throws CaipServiceLocatorFinderException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering callNDS()");}

        ServiceInfoVO ndsServiceList = null;
        // A fresh copy of the connection entries for each call: the iterator position records
        // which NDS connections this call has already used, while the NDS home itself may come
        // from the shared cache.
        ListIterator ndsLocationsIterator = new ArrayList(_ndsConnectionDDInfoList.values()).listIterator();

        // Set false only after a successful NDS call; every failure either throws or loops back so
        // the next connection is tried.
        boolean keepTrying = true;

        // Last CreateException or RemoteException from creating or calling the NDS bean; it
        // becomes the reported cause once no further NDS home can be obtained.
        Exception savedException = null;
        while (keepTrying)
        {
            String errMsg = "Cannot connect to NDS. ";

            final NamingDirectoryHome namingDirectoryHome;
            try
            {
                // Returns the cached home if there is one; otherwise advances the iterator past
                // connections whose lookup fails.
                namingDirectoryHome = getNdsHome(ndsLocationsIterator);
            }
            catch (Exception e)
            {
                Exception failure = e;
                // Example: the primary home was found but create() threw a RemoteException, so
                // savedException holds it and _ndsLink was cleared; with one connection
                // configured, getNdsHome finds the iterator exhausted and throws, so this message
                // gets that error's text appended while the RemoteException becomes the cause.
                if (failure instanceof CaipServiceLocatorException)
                {
                    errMsg += "Previously found an NDS home, but either could not connect or call remote. ";
                    if (savedException != null)
                    {
                        errMsg += failure.toString();
                        failure = savedException;
                    }
                }
                else if (savedException == null)
                {
                    errMsg += "No NDS connection entries can be located.";
                }
                else
                {
                    errMsg += "Can find NDS home, but either cannot connect or call remote";
                    failure = savedException;
                }

                _log.error(errMsg);
                throw new CaipServiceLocatorFinderException(errMsg, failure);
            }

            try
            {

                // The create and retrieveService calls are wrapped in a privileged action so
                // Security.runAs can execute them as ndsSubject.
                PrivilegedExceptionAction worker = new PrivilegedExceptionAction()
                {

                    public Object run()
                        throws Exception
                    {

                        NamingDirectoryRemote namingDirectory = namingDirectoryHome.create();
                        return namingDirectory.retrieveService(serviceInfo);
                    }
                };

                try
                {
                    ndsServiceList = (ServiceInfoVO) Security.runAs(ndsSubject, worker);

                }
                catch (PrivilegedActionException pae)
                {

                    _log.error("PrivilegedActionException " + pae);
                    // The three expected causes are rethrown as their own types so the catch
                    // blocks below can choose between trying the next connection and giving up.
                    if (pae.getCause() instanceof javax.ejb.CreateException)
                    {
                        throw (CreateException)pae.getCause();
                    }
                    if (pae.getCause() instanceof java.rmi.RemoteException)
                    {
                        throw (RemoteException)pae.getCause();
                    }
                    if (pae.getCause() instanceof NdsServiceFinderException)
                    {
                        throw (NdsServiceFinderException)pae.getCause();
                    }

                }

                keepTrying = false;

                //If we are not using the primary NDS connection specified in the CAIP config file, then reset
                //_ndsLink to null, so that the next call looks up the primary NDS connection again.
                if (ndsLocationsIterator.previousIndex() > 0)
                {
                    // previousIndex() is -1 when the cached home was used and the iterator never
                    // moved, 0 after the first entry was looked up, and 1 or more after failing
                    // over to a later entry.
                    _log.debug("We are not using the primary NDS connection specified in the CAIP config file.  Resetting cached NDS Connection reference to force a retry on the primary NDS connection.");
                    _ndsLink = null;
                    _log.debug("Cached NDS Connection reference set to null, _ndsLink [" + _ndsLink + "]");
                }
            }

            catch (CreateException e)
            {
                _log.error("Unable to make NDS remote connection.");
                // Clearing the cached home makes the next pass look up the next entry of this
                // call's iterator instead of returning the same failing home.
                _ndsLink = null;
                // Kept so the final error reports the real remote failure rather than only the
                // generic no-more-targets error.
                savedException = e;
            }
            catch (RemoteException e)
            {
                _log.error("Unable to either make or use NDS remote connection. Request=" + serviceInfo.toString());
                _ndsLink = null;
                savedException = e;
            }

            // -- on the next pass getNdsHome() moves on to the next target.

            catch (NdsServiceFinderException e)
            {
                errMsg = "No available service found in Naming directory. "
                         + "Request=" + serviceInfo.toString();
                _log.error(errMsg);
                // A finder exception means the NDS answered but had no matching service, so no
                // other NDS connection is tried.
                throw new CaipServiceLocatorFinderException(errMsg, e);
            }

        }
        //Only here on success; other errors will force an exit
        return ndsServiceList;
    }

    //----------------------------------------------------------------------
    private void logList(ServiceInfoVO serviceInfo)
    {

        // Writes each location's index, target and priority at debug level, in the list's current
        // order.
        for (int i = 0; i < serviceInfo.getLocations().size(); i++)
        {
            ServiceLocationVO serviceLocation = serviceInfo.getServiceLocation(i);
            _log.debug("" + i + '=' + serviceLocation.getTarget() +
                       " priority=" + serviceLocation.getPriority());
        }

    }


    //----------------------------------------------------------------------
    private ServiceFacade bindToServiceEndpoint(ServiceInfoVO serviceInfo,
                                                ServiceLocationVO serviceLocation,
                                                PerformanceMetricsInfo pmi)
        throws CaipServiceLocatorException
    {
        if (_log.isDebugEnabled()) { _log.debug("TRACE - Entering bindToServiceEndpoint()"); }

        // Times the JNDI lookup and facade construction for one location; the finally block stops
        // it on success and failure alike, so each retry in bindService is timed on its own.
        CAIPAuditTimer timer = new CAIPAuditTimer(pmi, AuditTimerType.TIMER_NARROW, true);

        ServiceFacade serviceEndpoint = null;

        try
        {
            // switch on the technology type
            switch(serviceInfo.getTechnology().value())
            {
                // The integer technology value picks the binding method; values other than 0 to 4
                // reach the default branch and fail.
                case 0: // JMS
                {
                    InitialContext initialContext = null;
                    Object connectionFactoryObject = null;
                    Object destinationObject = null;

                    // The location's provider names the JNDI context factory class and its url
                    // gives the provider URL.
                    Properties contextProps = new Properties();
                    contextProps.put("java.naming.factory.initial",serviceLocation.getProvider());
                    contextProps.put("java.naming.provider.url", serviceLocation.getUrl());

                    // add the principal and credential to the JNDI security props if present
                    if ((serviceLocation.getPrincipal() != null) && (!serviceLocation.getPrincipal().equals("")))
                    {
                        // Unlike the remote EJB branch, empty strings are skipped here, and a
                        // credential is sent only together with a non-empty principal.
                        contextProps.put("java.naming.security.principal", serviceLocation.getPrincipal());
                        if ((serviceLocation.getCredential() != null) && (!serviceLocation.getCredential().equals("")))
                        {
                            contextProps.put("java.naming.security.credentials", serviceLocation.getCredential());
                        }
                    }
                    
                    try
                    {
                        initialContext = new InitialContext(contextProps);
                        
                        // Both objects come from the same context, which the finally block closes
                        // whether or not the lookups succeed; a failed close is only logged, so
                        // the bind still goes ahead.
                        connectionFactoryObject = initialContext.lookup(serviceLocation.getFactoryLocation());
                        destinationObject = initialContext.lookup(serviceLocation.getLocation());                        
                    }
                    catch(NamingException e)
                    {
                        throw new CaipServiceLocatorException("Can not perform JNDI lookup for the service JMS: "
                        + serviceLocation.getLocation(), e);

                    }
                    finally
                    {
                        if (initialContext !=null)
                        {
                            try
                            {
                                initialContext.close();
                            }
                            catch(NamingException e)
                            {
                                _log.warn("Could not close initial context for: "
                                + serviceLocation.getLocation(), e);
                            }
                        }
                    }

                    // Narrowing converts the looked-up references to the JMS types; the facade
                    // receives the factory and destination, not an open connection.
                    ConnectionFactory connectionFactory = (ConnectionFactory)PortableRemoteObject.narrow(connectionFactoryObject, ConnectionFactory.class);

                    Destination destination = (Destination)PortableRemoteObject.narrow(destinationObject, Destination.class);

                    serviceEndpoint = new ServiceFacadeJMSImpl(serviceInfo, connectionFactory, destination);
                    
                    break;
                }

                case 1: // remote EJB
                {
                    InitialContext initialContext = null;
                            Object ejbHomeRefObject = null;
                    try
                    {
                        Properties contextProps = new Properties();
                        contextProps.put("java.naming.factory.initial",serviceLocation.getProvider());
                        contextProps.put("java.naming.provider.url", serviceLocation.getUrl());

                        //clear any subject from an earlier bind
                        serviceLocation.setSubject(null);
                        
                        // Only null is checked here, so empty principal or credential strings
                        // still take the JAAS login path.
                        if (serviceLocation.getPrincipal() != null 
                            && serviceLocation.getCredential() != null ) 
                        {
                        
                             // Log in with the location's principal and credential and
                             // run the JNDI lookup as that subject
                            
                            CAIPJAASLogin caipJAASLogin = new CAIPJAASLogin();
                            
                            // The subject from this login is stored on the location; bindService
                            // later copies it onto the delegate info.
                            Subject subject = caipJAASLogin.getSubject(serviceLocation.getPrincipal(),
                                                                       serviceLocation.getCredential(),
                                                                       serviceLocation.getUrl());
                            
                            serviceLocation.setSubject(subject);
                                            
                             CAIPJNDILookupAction caipJNDILookupAction = new CAIPJNDILookupAction(contextProps, 
                                                                                                  serviceLocation.getLocation());

                             try {
                               // In this branch no InitialContext is assigned, so the finally
                               // block below has nothing to close; the lookup is done by the
                               // action while running as the logged-in subject.
                               ejbHomeRefObject = Security.runAs(subject,caipJNDILookupAction);
                               
                               
                             } // -- end -- try                           

                            catch (PrivilegedActionException pae) {
                               
                               _log.error("PrivilegedActionException " + pae);
                               
                                // A NamingException cause is rethrown so the catch below reports
                                // it as a lookup failure.
                                if (pae.getCause() instanceof javax.naming.NamingException)
                                {
                                  throw (NamingException)pae.getCause();
                                }

                            } // -- end -- catch
         
                        
                        }
                                                     
                        else // -- no principal and credential on the location; plain lookup
                        {
                            // Without a principal and credential the lookup runs under the calling
                            // thread's own identity.
                            initialContext = new InitialContext(contextProps);
                            
                            // -- getting EJB home references
                            ejbHomeRefObject = initialContext.lookup(serviceLocation.getLocation());

                        
                        }
                        
                        
                    }
                    catch(NamingException e)
                    {
                        throw new CaipServiceLocatorException("Can not perform JNDI lookup for the service EJBHome: "
                        + serviceLocation.getLocation(), e);
                    }
                    
                    
                    catch(LoginException e)
                    {
                        // A failed JAAS login counts as a bind failure, so bindService retries
                        // this location or moves to the next.
                        throw new CaipServiceLocatorException("Can not perform JAAS getSubject for the service EJBHome: "
                        + serviceLocation.getLocation(), e);
                    }

                    finally
                    {
                        if (initialContext !=null)
                        {
                            try
                            {
                                initialContext.close();
                            }
                            catch(NamingException e)
                            {
                                _log.warn("Could not close initial context for: "
                                + serviceLocation.getLocation(), e);
                            }
                        }
                    }

                    // cast the resolved object to something useful
                    EJBHome ejbHomeRef = (EJBHome)PortableRemoteObject.narrow(ejbHomeRefObject, EJBHome.class);

                    // create the facade
                    serviceEndpoint = new ServiceFacadeRemoteEJBImpl(serviceInfo, ejbHomeRef);
                    break;
                }

                case 2: // local EJB
                {
                    InitialContext initialContext = null;

                    Object ejbLocalHomeRefObject = null;
                    try
                    {
                        // The default context of the current server is used, so the location's
                        // provider and url are not read for a local home.
                        initialContext = new InitialContext();
                        ejbLocalHomeRefObject = initialContext.lookup(serviceLocation.getLocation());
                    }
                    catch(NamingException e)
                    {
                        throw new CaipServiceLocatorException("Can not perform JNDI lookup for the service EJBLocalHome: "
                        + serviceLocation.getLocation(), e);
                    }
                    finally
                    {
                        if (initialContext !=null)
                        {
                            try
                            {
                                initialContext.close();
                            }
                            catch(NamingException e)
                            {
                                _log.warn("Could not close initial context for: "
                                + serviceLocation.getLocation(), e);
                            }
                        }
                    }
                    
                    // cast the resolved object to something useful
                    EJBLocalHome ejbLocalHomeRef = (EJBLocalHome)PortableRemoteObject.narrow(ejbLocalHomeRefObject, EJBLocalHome.class);

                    
                    // create the facade
                    serviceEndpoint = new ServiceFacadeLocalEJBImpl(serviceInfo, ejbLocalHomeRef);
                    break;
                }

                case 3: // not bound here
                {
                    // Value 3 builds no facade and returns null without an error; bindService then
                    // moves on to the next location.
                    break;
                }

                case 4: // web service
                {
                    try {
                    // Here the provider field names a proxy class, which is loaded and built
                    // through its public no-argument constructor.
                    Class proxyClass = Class.forName(serviceLocation.getProvider());
                    Object proxyObject  = proxyClass.newInstance();

                    serviceEndpoint = new ServiceFacadeWebServiceImpl(serviceInfo,
                                                                      serviceLocation.getUrl(),
                                                                      proxyObject);
                    }

                    catch (ClassNotFoundException e)
                    {
                        throw new CaipServiceLocatorException("Cannot load proxy class: "
                            + serviceLocation.getProvider(),e);
                    }
                    catch (InstantiationException e)
                    {
                        throw new CaipServiceLocatorException("Cannot load proxy class: "
                            + serviceLocation.getProvider(),e);
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new CaipServiceLocatorException("Cannot load proxy class: "
                            + serviceLocation.getProvider(),e);
                    }

                    catch (MalformedURLException e)
                    {
                            // MalformedURLException can only come from the
                            // ServiceFacadeWebServiceImpl constructor, the one call here that
                            // receives the url.
                            throw new CaipServiceLocatorException("The Web Service URL is not formatted properly: "
                                                  + serviceLocation.getLocation(),e);

                    }

                    break;
                }

                default:
                {
                    // The message names both the technology and the service so the unsupported
                    // value can be traced to its NDS entry.
                    StringBuffer buf = new StringBuffer();
                    buf.append("Service TechnologyType ");
                    buf.append(serviceInfo.getTechnology().toString());
                    buf.append(" of ");
                    buf.append(serviceInfo.getName());
                    buf.append(", is not currently supported.");
                    throw new CaipServiceLocatorException(buf.toString());
                }
            }
        }
        finally
        {
            // Logged against the NDS service info, while the NDS lookup timer in
            // bindServiceEndpoint logs against the delegate info.
            timer.stopAndLog(serviceInfo);
        }

        return serviceEndpoint;
    }

    //----------------------------------------------------------------------
    private synchronized NamingDirectoryHome getNdsHome(ListIterator ndsLocationsIterator)
    throws CaipServiceLocatorException
    {
        // Synchronized on the locator object, a lock separate from the two cache locks held by
        // callers.
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering getNdsHome()");}

        // A cached home is returned without touching the iterator, so a call that starts with a
        // cached home does not move through the connection list.
        if (_ndsLink != null)
        {
            _log.debug("Using cached NDS Connection reference, _ndsLink ["  + _ndsLink + "]");
            return _ndsLink;
        }

        while (ndsLocationsIterator.hasNext())
        {
            NdsConnectionDDInfo ndsInfo = null;

            try
            {
                ndsInfo = (NdsConnectionDDInfo) ndsLocationsIterator.next();
                // Entries are consumed from the caller's iterator, so a later pass in the same
                // callNDS resumes at the next entry; a successful lookup caches the home for all
                // later calls.
                _ndsLink = (NamingDirectoryHome) PortableRemoteObject.narrow(lookupNdsHomeReference(ndsInfo), NamingDirectoryHome.class);
                _log.debug("Caching NDS Connection reference, _ndsLink ["  + _ndsLink + "]");
                break;

            }
            catch (Exception e)
            {
                //If there is another index, then keep looping. If not another index, then time to quit
                if (ndsLocationsIterator.hasNext())
                {
                    // Any exception, a failed JAAS login included, skips to the next entry; only
                    // the last entry's failure is thrown, with that entry in the message.
                    _log.info("Unable to connect to current NDS target; values="
                              + ndsInfo.toString()
                              + ". Trying alternate. Exception=" + e.toString());
                }
                else
                {
                    String errMsg = "Unable to connect to NDS. No more targets to try. Current target value=" + ndsInfo.toString();
                    _log.error(errMsg);
                    throw new CaipServiceLocatorException(errMsg, e);
                }
            }
        }

        if (_ndsLink == null)
        {
            // Reached with no home when the iterator was already exhausted on entry, for example
            // on a second pass after the last connection's remote call failed.
            String msg = "Cannot obtain NDS home. No more NDS targets to try.";
            _log.error(msg);
            throw new CaipServiceLocatorException(msg);
        }
        
        return _ndsLink;
    }

    //----------------------------------------------------------------------
    private Object lookupNdsHomeReference(NdsConnectionDDInfo ndsInfo)
    throws NamingException,CaipServiceLocatorException,LoginException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering lookupNdsHomeReference()");}
        _log.debug("Connecting to NDS at URL " + ndsInfo.getUrl() + ", name " + ndsInfo.getName()
                   + " , priority=" + ndsInfo.getPriority());

        Object serviceReference = null;

        Properties contextProps = new Properties();
        // Each NDS entry supplies its own context factory and URL.
        contextProps.put("java.naming.factory.initial",ndsInfo.getProvider());
        contextProps.put("java.naming.provider.url", ndsInfo.getUrl());
        
        CAIPJAASLogin caipJAASLogin = new CAIPJAASLogin();

        // Logs in with this entry's user and password and overwrites the shared ndsSubject, so the
        // subject callNDS later runs as follows the entry whose home was most recently looked up.
        ndsSubject = caipJAASLogin.getSubject(ndsInfo.getUser(),
                                              ndsInfo.getPassWord(),
                                              ndsInfo.getUrl());

        CAIPJNDILookupAction caipJNDILookupAction = new CAIPJNDILookupAction(contextProps, ndsInfo.getName());

        try {
            // -- run the JNDI lookup as the NDS subject
            serviceReference = Security.runAs(ndsSubject,caipJNDILookupAction);


        } // -- end -- try

        catch (PrivilegedActionException pae) {

            _log.error("PrivilegedActionException " + pae);

            // Only a NamingException cause is rethrown; getNdsHome treats it like any other
            // failure and moves to the next entry.
            if (pae.getCause() instanceof javax.naming.NamingException)
            {
                throw (NamingException)pae.getCause();
            }

        }


        return serviceReference;
    }
    
    //----------------------------------------------------------------------
    public ServiceInfoVO getServiceLocations(String serviceKey)
    {
        // Holds the locations ranked after the one bindService bound; the returned object is the
        // cached instance itself, so a caller that modifies it changes what later calls see.
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering getServiceLocations()");}

        if (_log.isDebugEnabled())
        {
            _log.debug("Getting cached service locations for key " + serviceKey);
        }
        
        // This read takes the cache's lock and returns null when nothing is cached under the key.
        synchronized(_serviceLocationsCache)
        {
            return (ServiceInfoVO) _serviceLocationsCache.get(serviceKey);
        }
    }
}
