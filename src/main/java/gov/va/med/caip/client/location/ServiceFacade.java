package gov.va.med.caip.client.location;

import gov.va.med.caip.client.exceptions.CaipInvocationException;

/**
 * How a business delegate calls the service endpoint it was bound to.
 */
public interface ServiceFacade
{
    /**
     * Calls a method of the bound service.
     *
     * @param methodName the name of the service method
     * @param params the arguments of the call
     * @return Object the service's answer, or null where the technology gives none
     * @throws CaipInvocationException when the endpoint can't be reached or called
     */
    public Object invoke(String methodName, Object[] params) throws CaipInvocationException;
}
