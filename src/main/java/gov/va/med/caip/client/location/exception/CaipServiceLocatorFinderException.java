package gov.va.med.caip.client.location.exception;

/**
 * No such service was found.
 */
public class CaipServiceLocatorFinderException extends CaipServiceLocatorException
{
    /**
     * Constructs the exception.
     * @param message what was not found
     */
    public CaipServiceLocatorFinderException(String message)
    {
        super(message);
    }

    /**
     * Constructs the exception with its cause.
     * @param message what was not found
     * @param cause the underlying failure
     */
    public CaipServiceLocatorFinderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
