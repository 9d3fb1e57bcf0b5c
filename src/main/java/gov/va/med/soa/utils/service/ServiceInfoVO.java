package gov.va.med.soa.utils.service;

import gov.va.med.soa.utils.enum_.TechnologyType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <code>ServiceInfoVO</code> is a Value Object holding the naming directory's answer for a
 * service: its name, its technology and the locations where it is deployed.
 */
public class ServiceInfoVO
    implements Serializable
{
    static final long serialVersionUID = 7317458227512374626L;

    protected String name;
    protected TechnologyType technology;
    protected List locations = new ArrayList();

    /**
     * Gets the name of the service.
     * @return String -- the service name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of the service.
     * @param string -- the service name.
     */
    public void setName(final String string)
    {
        name = string;
    }

    /**
     * Gets the technology through which the service is reached.
     * @return TechnologyType -- the technology.
     */
    public TechnologyType getTechnology()
    {
        return technology;
    }

    /**
     * Sets the technology through which the service is reached.
     * @param technologyType -- the technology.
     */
    public void setTechnology(final TechnologyType technologyType)
    {
        technology = technologyType;
    }

    /**
     * Gets the locations of the service.
     * @return List -- the ServiceLocationVO entries.
     */
    public List getLocations()
    {
        return locations;
    }

    /**
     * Gets one location of the service.
     * @param index -- the position in the location list.
     * @return ServiceLocationVO -- the location.
     */
    public ServiceLocationVO getServiceLocation(final int index)
    {
        return (ServiceLocationVO) locations.get(index);
    }

    /**
     * Adds a location to the service.
     * @param serviceLocation -- the location.
     */
    public void addServiceLocation(final ServiceLocationVO serviceLocation)
    {
        locations.add(serviceLocation);
    }

    /**
     * Removes one location of the service.
     * @param index -- the position in the location list.
     */
    public void removeServiceLocation(final int index)
    {
        locations.remove(index);
    }

    /**
     * Orders the locations by priority, lowest first, so that index 0 is the primary location.
     */
    public void sortAvailableLocations()
    {
        Collections.sort(locations, new Comparator()
        {
            public int compare(Object first, Object second)
            {
                return Integer.compare(((ServiceLocationVO) first).getPriority(),
                                       ((ServiceLocationVO) second).getPriority());
            }
        });
    }
}
