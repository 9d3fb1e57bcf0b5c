package gov.va.med.caip.client.businessdelegate;

import gov.va.med.caip.client.location.ServiceFacade;
import gov.va.med.soa.utils.service.ServiceVersion;

/**
 * Implemented by the caller's business delegates. The factory binds each delegate to its service
 * and hands it the facade through which it calls that service.
 */
public interface BusinessDelegate
{
    /**
     * Returns the version of the service the delegate is written for.
     */
    public ServiceVersion getServiceVersion();

    /**
     * Hands the delegate the facade of its bound service, again on each rebind.
     */
    public void setServiceFacade(ServiceFacade serviceFacade);
}
