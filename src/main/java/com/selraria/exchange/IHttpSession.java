package com.selraria.exchange;

/**
 * Manager for all http which includes exchange ms, fba, ews, ecp
 */
public interface IHttpSession
{

	/**
	 * Do not validate certificate of server. For debugging purposes only.
	 */
	public static final String ACCEPT_ALL_CERTS = "http.accept_all_certs";

	/**
	 * Socket timeout
	 */
	public static final String SOCKET_TIMEOUT = "http.socket_timeout";

	/**
	 * Authentication method. See {@link com.selraria.exchange.http.AuthType} for possible values.
	 */
	public static final String AUTH_TYPE = "http.auth_type";

	/**
	 * Proxy host
	 */
	public static final String PROXY_HOST = "http.proxy_host";

	/**
	 * Proxy port
	 */
	public static final String PROXY_PORT = "http.proxy_port";

	/**
	 * Authentication implementation class for forms based authentication.
	 */
	public static final String FBA_AUTH_CLASS = "http.fba_auth_instance";

	/**
	 * If POST should be redirected
	 */
	public static final String FOLLOW_POST_REDIRECT = "http.follow_post_redirect";

	/**
	 * Default number of connections per host to keep in pool
	 */
	public static final String MAX_CONNECTIONS_PER_ROUTE = "http.max_conn_per_route";

	/**
	 * Default max number of connections to use
	 */
	public static final String MAX_TOTAL_CONNECTIONS = "http.max_total_conn";
}
