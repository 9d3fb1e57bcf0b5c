package gov.va.med.caip.client.config;

import gov.va.med.soa.utils.enum_.TechnologyType;

import javax.security.auth.Subject;

/**
 * Descriptor for one business delegate. The subject is its only settable value; when it is
 * present, proxied calls run as that subject.
 */
public interface BusinessDelegateDDInfo
{
	/**
	 * Returns the fully qualified implementation class name
	 */
	public String getImplementationClassName();

	/**
	 * Returns the signature
	 */
	public String getSignature();

	/**
	 * Returns the technology type
	 */
	public TechnologyType getTechnologyType();
	
	/**
	 * Gets the application
	 */
	public String getApplication();
	
	/**
	 * Gets the delegate id
	 */
	public String getDelegateId();
	
	/**
	 * Gets the subject
	 */
	public Subject getSubject();
	
	/**
	 * Sets the subject
	 */
	public void setSubject(Subject subject);
}
