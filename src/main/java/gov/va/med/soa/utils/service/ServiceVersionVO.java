package gov.va.med.soa.utils.service;

import java.io.Serializable;

/**
 * <code>ServiceVersionVO</code> is a Value Object holding a service version as it is sent to the
 * naming directory.
 */
public class ServiceVersionVO
    implements ServiceVersion, Serializable
{
    static final long serialVersionUID = 2256873410913985113L;

    protected int majorVersion;
    protected int minorVersion;
    protected int revisionNumber;
    protected int buildNumber;

    /**
     * Constructs the version.
     * @param major the major version number
     * @param minor the minor version number
     * @param revision the revision number
     * @param build the build number
     */
    public ServiceVersionVO(int major, int minor, int revision, int build)
    {
        majorVersion = major;
        minorVersion = minor;
        revisionNumber = revision;
        buildNumber = build;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public int getMinorVersion()
    {
        return minorVersion;
    }

    public int getRevisionNumber()
    {
        return revisionNumber;
    }

    public int getBuildNumber()
    {
        return buildNumber;
    }

    /**
     * Returns the version as "major.minor.revision.build".
     */
    public String toString()
    {
        return majorVersion + "." + minorVersion + "." + revisionNumber + "." + buildNumber;
    }
}
