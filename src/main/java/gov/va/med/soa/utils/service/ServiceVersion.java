package gov.va.med.soa.utils.service;

/**
 * The version of a service: major.minor.revision.build.
 */
public interface ServiceVersion
{
    /**
     * Returns the major version number.
     */
    public int getMajorVersion();

    /**
     * Returns the minor version number.
     */
    public int getMinorVersion();

    /**
     * Returns the revision number.
     */
    public int getRevisionNumber();

    /**
     * Returns the build number.
     */
    public int getBuildNumber();
}
