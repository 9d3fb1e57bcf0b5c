package gov.va.med.soa.utils.service;

import gov.va.med.soa.utils.enum_.ServiceStateEnum;
import gov.va.med.soa.utils.security.EncryptionUtils;

import java.io.Serializable;

import javax.security.auth.Subject;

/**
 * <code>ServiceLocationVO</code> is a Value Object containing application
 * web service data provided to a service consumer. 
 */
public class ServiceLocationVO
    implements Serializable
{
    
    /**
     * Keep this value fixed so that instances serialized before a change to this class can still
     * be deserialized. Changing it makes older streams fail with InvalidClassException.
     */
    static final long serialVersionUID = -1414702114460548304L;

    /**
     * The url where the service can be found in URL format; this can be used in
     * conjuction with the provider and location if necessary to gain remote
     * access to the service.
     */
    protected String url = "default";

    /**
     * The provider for the service; this can be used to form a URL for remote
     * access to the service.
     */
    protected String provider = "default";

    /**
     * The location of the service; this can be used to find the service in a
     * directory service after the provider is located.
     */
    protected String location = "default";

    /**
     * The principal used to get a Subject used to access the service
     */
    protected String principal = "default";

    /**
     * The credentials used to get a Subject used to access the service
     */
    protected String credential = "default";

    /**
     * The subject used to access the service
     */
    protected Subject subject = null;

    /**
     * The state of the service; See ServiceStateEnum for possible values.
     * @serial
     */
    protected ServiceStateEnum state =  ServiceStateEnum.UNKNOWN;

    
    /**
     * Indicates how the service object is found.
     */
    protected String factoryLocation = "default";

    /**
     * Indicates the priority of this service among all services available to
     * consuming applications.
     */
    protected int priority = 0;

    /**
     * Uniquely identifies a service deployment among all service deployments
     * available to consuming applications.
     */
    protected int locationId = 0;

    // ////////////////////////
    // Public Operations
    // ////////////////////////

    /**
     * Gets the subject used to access the service
     * @return subject The subject used to access the service
     */
    public Subject getSubject()
    {
        return subject;
    }

    /**
     * Sets the subject used to access the service
     * 
     * @param serviceSubject
     *            the subject to be used to access the service.
     */
    public void setSubject(final Subject serviceSubject)
    {
        // The reference is stored as given, not copied, so later changes the caller makes to the
        // Subject are seen here. Null is accepted and is the initial value.
        subject = serviceSubject;
    }

    /**
     * Gets the state of the service. See ServiceStateEnum for for possible values.
     * @return ServiceState -- The state of the service.
     * @see ServiceStateEnum
     */
    public ServiceStateEnum getState()
    {
        return state;
    }

    /**
     * Sets the state of the service.
     * @param serviceStateEnum -- The state of the service.
     * @see ServiceStateEnum
     */
    public void setState(final ServiceStateEnum serviceStateEnum)
    {
        // Null is accepted here. The field starts as ServiceStateEnum.UNKNOWN.
        state = serviceStateEnum;
    }

    /**
     * Gets the url where the service can be found.
     * @return String -- Describes the url where the service can be found.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Gets the location where the service can be found.
     * @return String -- Describes the location where the service can be found.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * provider Getter method
     * 
     * @return provider
     */
    public String getProvider()
    {
        return this.provider;
    }

    /**
     * Gets the principal used to access the service
     * @return String -- The principal used to access the service
     */
    public String getPrincipal()
    {
        return principal;
    }

    /**
     * Gets the credential used to access the service
     * @return String -- The credential used to access the service
     */
    public String getCredential()
    {
        return credential;
    }

    /**
     * Gets the location where the service factory can be found.
     * @return String -- The location where the service factory can be found.
     */
    public String getFactoryLocation()
    {
        return factoryLocation;
    }

    /**
     * Gets the priority assigned to the service; this is used to rank the
     * preference for a service amongst multiple services of the same type.
     * @return -- applications preference toward the service.
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * Gets the service location id.
     * @return int -- A unique identifier for the service deployment.
     */
    public int getLocationId()
    {
        return locationId;
    }

    /**
     * Sets the url where the service can be found.
     * @param string --The url where the service can be found.
     */
    public void setUrl(final String string)
    {
        url = string;
    }

    /**
     * Sets the location of the service.
     * @param string -- The location of the service.
     */
    public void setLocation(final String string)
    {
        // No check is made here. A null or blank location makes getTarget fall back to the url.
        location = string;
    }

    /**
     * Sets the provider of the service
     * 
     * @param string
     *            The provider to set
     */
    public void setProvider(final String string)
    {
        provider = string;
    }

    /**
     * Sets the principal used to access the service.
     * @param string -- The principal used to access the service..
     */
    public void setPrincipal(final String string)
    {
        principal = string;
    }

    /**
     * Sets the credential used to access the service.
     * @param string -- The credential used to access the service..
     */
    public void setCredential(final String string)
    {
        credential = string;
    }

    /**
     * Sets the location of the service factory
     * @param string --The location of the service factory.
     */
    public void setFactoryLocation(final String string)
    {
        factoryLocation = string;
    }

    /**
     * Sets the priority of the service.
     * @param newPriority -- The priority of the service.
     */
    public void setPriority(final int newPriority)
    {
        // Any int is accepted. This class does not define whether larger or smaller values rank
        // first.
        priority = newPriority;
    }

    /**
     * Sets the unique key that identifies the service location.
     * @param newLocationId -- A unique identifier for the service deployment.
     */
    public void setLocationId(final int newLocationId)
    {
        // Uniqueness is not checked here. The caller must supply a distinct id for each
        // deployment.
        locationId = newLocationId;
    }

    /**
     * Returns the target of the service: the location if it is set and not
     * blank, otherwise the url.
     * @return The target information for the service.
     */
    public String getTarget()
    {
        // Both branches assign loc, so this empty starting value is never what the method returns.
        String loc = "";
        // A location that is null, empty or only whitespace falls back to the url. For example, a
        // location of "  " returns the url, while a location of "jms/Queue" returns "jms/Queue".
        // With the defaults both are "default", so the location wins.
        if (this.getLocation() != null && this.getLocation().trim().length() > 0)
        {
         loc = this.getLocation();
        }
        else 
        {
           // The url is returned as stored, so the target is null if both location and url were
           // set to null.
           loc = this.getUrl();   
        }
        return loc;
    }

    /**
     * <code>toString</code> Gets the value of the service as a String
     * representation.
     * 
     * @returns a <code>String</code> containing the service location values.
     */
    public String toString()
    {
       // Fields are printed one per line, each indented by two tabs, with no trailing newline.
       // Null fields print as "null". Only the encrypted credential, or a fixed placeholder
       // when encryption fails, is printed.
       String mask = credential;
       try
       {
           mask = (mask == null) ? null : EncryptionUtils.encrypt3DES(mask);
       }
       catch (Exception ex)
       {
           mask = "#####";
       }
       StringBuffer buf = new StringBuffer();
       buf.append("\t\tLocation ID: ").append(locationId);
       buf.append("\n\t\tPriority: ").append(priority);
       buf.append("\n\t\tURL: ").append(url);
       buf.append("\n\t\tProvider: ").append(provider);
       buf.append("\n\t\tLocation: ").append(location);
       buf.append("\n\t\tService State: ").append(state);
       buf.append("\n\t\tFactory Location: ").append(factoryLocation);
       buf.append("\n\t\tPrincipal: ").append(principal);
       buf.append("\n\t\tCredential: ").append(mask);
       buf.append("\n\t\tSubject: ").append(subject);
       return buf.toString();
    }
}
