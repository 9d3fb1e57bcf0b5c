// Stand-in for the naming directory server's client exception.
package gov.va.med.namingdirectory.exceptions;

/**
 * Stand-in: the naming directory holds no such service.
 */
public class NdsServiceFinderException extends Exception
{
    /**
     * Constructs the exception.
     */
    public NdsServiceFinderException(String message)
    {
        super(message);
    }
}
