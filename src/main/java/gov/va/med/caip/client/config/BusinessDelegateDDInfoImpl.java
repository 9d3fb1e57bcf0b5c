/*
 * Mutable holder for one business delegate's descriptor data. Its setters fill the id, signature,
 * implementation class name, technology type, application and subject, and its getters expose them
 * through BusinessDelegateDDInfo. DelegateProxy reads the subject on every call and wraps the
 * invocation in Security.runAs only when the subject is non-null.
 */
package gov.va.med.caip.client.config;

import gov.va.med.soa.utils.enum_.TechnologyType;

import javax.security.auth.Subject;

/**
 * Holds business delegate descriptor data and conveys it between classes.
 */
public class BusinessDelegateDDInfoImpl implements BusinessDelegateDDInfo
{
    // When a subject is set, invocations through the caip client run as
    // that subject.
    private String _delegateId;
	private String _signature;
	private String _implementationClassName;
	private TechnologyType _type;
	private String _application;
    /**
     * Starts null, so the proxy invokes the delegate directly until setSubject is called; the
     * other fields also stay null until their setters run.
     */
    private Subject _subject = null;
	
	public String getDelegateId()
	{
		return _delegateId;
	}
	public void setDelegateId(String id)
	{
		this._delegateId = id;
	}
	public String getSignature()
	{
		return _signature;
	}
	public void setSignature(String signature)
	{
		this._signature = signature;
	}
	public String getImplementationClassName()
	{
		return _implementationClassName;
	}
	public void setImplementationClassName(String implClassName)
	{
		this._implementationClassName = implClassName;
	}
	public TechnologyType getTechnologyType()
	{
		return _type;
	}
	public void setTechnologyType(TechnologyType technologyType)
	{
		this._type = technologyType;
	}
	public String getApplication()
	{
		return _application;
	}
	public void setApplication(String application)
	{
		this._application = application;
	}
	
	public Subject getSubject()
	{
		return _subject;
	}

	/**
	 * Replaces any earlier subject, and later calls through a proxy holding this object use the
	 * new value because the proxy reads it on each invoke.
	 */
	public void setSubject(Subject subject)
	{
		_subject = subject;
	}
	
	/**
	 * Null fields print as the text null, so a partly filled descriptor can still be logged.
	 */
	public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(" ClientCaipBusinessDelegateDescriptor: ")
		.append("\ndelegate id = ")
		.append(_delegateId)
		.append("\nsignature = ")
		.append(_signature)
		.append("\nimplementationClassName = ")
		.append(_implementationClassName)
		.append("\ntechnology Type = ")
		.append(_type)
		.append("\napplication = ")
		.append(_application)
		.append("\nsubject = ")
		.append(_subject);

        return sb.toString();

    }

}
