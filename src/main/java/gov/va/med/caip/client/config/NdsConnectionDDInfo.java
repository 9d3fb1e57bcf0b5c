package gov.va.med.caip.client.config;

/**
 * Holds one naming directory (NDS) connection entry: where the directory's home is found and who
 * logs in to reach it.
 */
public class NdsConnectionDDInfo
{
	private String _url;
	private String _name;
	private int _priority;
	private String _provider;
	private String _user;
	private String _passWord;

	/**
	 * Gets the provider url of the directory's JNDI tree
	 */
	public String getUrl()
	{
		return _url;
	}
	/**
	 * Sets the provider url of the directory's JNDI tree
	 */
	public void setUrl(String url)
	{
		_url = url;
	}
	/**
	 * Gets the JNDI name of the directory's home
	 */
	public String getName()
	{
		return _name;
	}
	/**
	 * Sets the JNDI name of the directory's home
	 */
	public void setName(String name)
	{
		_name = name;
	}
	/**
	 * Gets the priority of this entry
	 */
	public int getPriority()
	{
		return _priority;
	}
	/**
	 * Sets the priority of this entry
	 */
	public void setPriority(int priority)
	{
		_priority = priority;
	}
	/**
	 * Gets the initial context factory class name
	 */
	public String getProvider()
	{
		return _provider;
	}
	/**
	 * Sets the initial context factory class name
	 */
	public void setProvider(String provider)
	{
		_provider = provider;
	}
	/**
	 * Gets the user that logs in to the directory
	 */
	public String getUser()
	{
		return _user;
	}
	/**
	 * Sets the user that logs in to the directory
	 */
	public void setUser(String user)
	{
		_user = user;
	}
	/**
	 * Gets the password of the user
	 */
	public String getPassWord()
	{
		return _passWord;
	}
	/**
	 * Sets the password of the user
	 */
	public void setPassWord(String passWord)
	{
		_passWord = passWord;
	}

	/**
	 * Describes the entry for error messages. The password is never shown.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("NdsConnectionDDInfo: url = ")
		.append(_url)
		.append(", name = ")
		.append(_name)
		.append(", priority = ")
		.append(_priority)
		.append(", provider = ")
		.append(_provider)
		.append(", user = ")
		.append(_user);

		return sb.toString();
	}
}
