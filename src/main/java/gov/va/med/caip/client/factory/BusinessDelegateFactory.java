package gov.va.med.caip.client.factory;

import gov.va.med.caip.client.businessdelegate.BusinessDelegate;
import gov.va.med.caip.client.config.BusinessDelegateDDInfo;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.caip.client.location.ServiceLocator;
import gov.va.med.caip.client.location.ServiceLocatorImpl;
import gov.va.med.caip.client.location.exception.CaipServiceLocatorException;
import gov.va.med.soa.utils.service.ServiceInfoVO;
import gov.va.med.soa.utils.service.ServiceLocationVO;

import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The entry point of the CAIP client. It creates business delegates, binds them to their services
 * and wraps them in a DelegateProxy, and rebinds them when DelegateProxy asks.
 */
public final class BusinessDelegateFactory
{
	private static ServiceLocator _serviceLocator = null;
	private static PerformanceMetricsInfo _performanceMetricsInfo = null;
	private static String _site = null;

	// Log4j setup
	private static final Logger _log = Logger.getLogger(BusinessDelegateFactory.class);

	private BusinessDelegateFactory()
	{
	}

	/**
	 * Initializes the factory.
	 *
	 * @param ndsConnectionDDInfoList the NdsConnectionDDInfo entries, tried in ascending key order
	 * @param pmi says whether timings are logged
	 * @param site the site sent with every directory request
	 */
	public static synchronized void initialize(TreeMap ndsConnectionDDInfoList, PerformanceMetricsInfo pmi, String site)
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering initialize()");
	    }

		_performanceMetricsInfo = pmi;
		_site = site;
		_serviceLocator = ServiceLocatorImpl.getInstance(ndsConnectionDDInfoList);
	}

	/**
	 * Creates the delegate the descriptor names, binds it to its service and returns it wrapped in
	 * a DelegateProxy, for the caller to cast to its business interface.
	 *
	 * @param info the business delegate descriptor
	 * @return Object the proxied delegate
	 */
	public static Object getBusinessDelegate(BusinessDelegateDDInfo info)
	throws CaipServiceLocatorException, CaipInvocationException
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering getBusinessDelegate()");
	    }

		ServiceLocator serviceLocator = getServiceLocator();
		BusinessDelegate delegate = null;
		try
		{
			delegate = (BusinessDelegate) Class.forName(info.getImplementationClassName()).newInstance();
		}
		catch (Exception e)
		{
			throw new CaipServiceLocatorException("Can not create business delegate "
			                                      + info.getImplementationClassName(), e);
		}

		delegate.setServiceFacade(serviceLocator.getService(info, delegate.getServiceVersion(), _performanceMetricsInfo, _site));

		return DelegateProxy.newInstance(delegate, info, _performanceMetricsInfo);
	}

	/**
	 * Drops the delegate's cached endpoint and locations and binds it again.
	 *
	 * @return ServiceInfoVO the untried alternate locations
	 */
	public static ServiceInfoVO rebindService(BusinessDelegate delegate, BusinessDelegateDDInfo info)
	throws CaipServiceLocatorException, CaipInvocationException
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering rebindService()");
	    }

		ServiceLocator serviceLocator = getServiceLocator();
		serviceLocator.removeService(info.getDelegateId());
		serviceLocator.removeServiceLocations(info.getDelegateId());

		delegate.setServiceFacade(serviceLocator.getService(info, delegate.getServiceVersion(), _performanceMetricsInfo, _site));

		return serviceLocator.getServiceLocations(info.getDelegateId());
	}

	/**
	 * Binds the delegate to the given alternate location and passes that location's subject on
	 * to the descriptor.
	 */
	public static void rebindServiceFailover(BusinessDelegate delegate,
	                                         ServiceInfoVO serviceInfo,
	                                         ServiceLocationVO serviceLocation,
	                                         BusinessDelegateDDInfo info)
	throws CaipServiceLocatorException, CaipInvocationException
	{
	    if(_log.isDebugEnabled())
	    {
	        _log.debug("TRACE - Entering rebindServiceFailover()");
	    }

		delegate.setServiceFacade(getServiceLocator().getServiceFailover(serviceInfo, serviceLocation, _performanceMetricsInfo));
		info.setSubject(serviceLocation.getSubject());
	}

	private static synchronized ServiceLocator getServiceLocator() throws CaipServiceLocatorException
	{
		if (_serviceLocator == null)
		{
			throw new CaipServiceLocatorException("BusinessDelegateFactory has not been initialized.");
		}
		return _serviceLocator;
	}
}
