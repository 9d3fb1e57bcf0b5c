package gov.va.med.soa.utils.service;

import java.io.Serializable;

/**
 * <code>ServiceInfoRequestVO</code> is a Value Object holding a service consumer's request to the
 * naming directory.
 */
public class ServiceInfoRequestVO
    implements Serializable
{
    static final long serialVersionUID = -6250893461226907035L;

    protected String name;
    protected ServiceVersion version;
    protected String signature;
    protected String application;
    protected String site;

    /**
     * Gets the name of the service requested.
     * @return String -- the service name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the service requested.
     * @param string -- the service name.
     */
    public void setName(final String string)
    {
        name = string;
    }

    /**
     * Sets the version of the service requested.
     * @param serviceVersion -- the service version.
     */
    public void setVersion(final ServiceVersion serviceVersion)
    {
        version = serviceVersion;
    }

    /**
     * Sets the signature of the service requested.
     * @param string -- the signature.
     */
    public void setSignature(final String string)
    {
        signature = string;
    }

    /**
     * Sets the application making the request.
     * @param string -- the application.
     */
    public void setApplication(final String string)
    {
        application = string;
    }

    /**
     * Sets the site making the request.
     * @param string -- the site.
     */
    public void setSite(final String string)
    {
        site = string;
    }

    /**
     * Returns every field of the request for logging.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Name: ").append(name);
        buf.append(", Version: ").append(version);
        buf.append(", Signature: ").append(signature);
        buf.append(", Application: ").append(application);
        buf.append(", Site: ").append(site);
        return buf.toString();
    }
}
