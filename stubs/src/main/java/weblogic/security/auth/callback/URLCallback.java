// Stand-in for the application server's JAAS URL callback.
package weblogic.security.auth.callback;

import javax.security.auth.callback.Callback;

/**
 * Stand-in: a JAAS callback that carries the URL of the server to log in to.
 */
public class URLCallback implements Callback
{
    private String _url;

    /**
     * Gets the URL.
     */
    public String getURL()
    {
        return _url;
    }

    /**
     * Sets the URL.
     */
    public void setURL(String url)
    {
        _url = url;
    }
}
