/*
 * Logs an HTTP client in to a mail server using settings from a string map, then hands that client
 * out for later requests. login checks the user name, password and server, builds a client from
 * the http.* settings and picks an authentication type: the configured one, one probed by
 * detectAuthType, or NTLM as the fallback. It then either posts a login form built from an FbaData
 * object, or registers credentials and sends a GET, and passes the response to an
 * AuthResultHandler. The client, the last accepted form and its handler are kept as shared state,
 * so reauthenticate can post the same form again and logout can call its logout URL and shut down
 * the connection pool. login must run first, because postAuthData uses the client field and
 * reauthenticate uses the stored form.
 */
package com.selraria.exchange.http.auth;

import com.selraria.exchange.ExchangeException;
import com.selraria.exchange.http.AcceptAllSocketFactory;
import com.selraria.exchange.http.AuthType;
import com.selraria.exchange.http.NtlmSchemeFactory;
import com.selraria.util.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ExchangeAuthenticator {

    /**
     * Built lazily by getHttpClient, replaced by each login and set back to null by logout; every
     * request in this class goes through it.
     */
    private DefaultHttpClient client = null;
    /**
     * The settings map is kept by reference. login reads user.*, exchange.server and http.* keys
     * from it and writes the chosen http.auth_type back, so the caller's map sees that change.
     */
    private Map<String, String> params = null;
    /**
     * Set only when postAuthData's handler reports completion, so reauthenticate and logout work
     * with the last form that succeeded; credential logins leave it as it was.
     */
    private FbaData fbaData = null;
    /**
     * Always set together with fbaData, by the same completed postAuthData call.
     */
    private AuthResultHandler resultHandler = null;

    public ExchangeAuthenticator(Map<String, String> params) {
        this.params = params;
    }

    /**
     * The first call builds the client from the current params; later calls return the same
     * instance until login replaces it or logout clears it.
     */
    public HttpClient getHttpClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public FbaData getAuthData() {
        return fbaData;
    }

    /**
     * With null params this returns a client with default certificate checks and a five-second
     * read timeout, and skips the proxy, pool and redirect settings. Keys other than the numeric
     * ones count by presence alone: any non-null value for http.accept_all_certs or
     * http.follow_post_redirect turns that feature on.
     */
    private DefaultHttpClient createClient() {
        boolean acceptAllCerts = false;
        int socketTimeout = -1;
        if (params == null) {
            return newHttpClient(false, 5);
        } else {
            if (params.get("http.accept_all_certs") != null) {
                acceptAllCerts = true;
            }
            // A missing or non-numeric http.socket_timeout leaves -1, which newHttpClient treats
            // as no timeout to set; a value of "30" gives 30 seconds.
            try {
                socketTimeout = Integer.parseInt(params.get("http.socket_timeout"));
            } catch (Throwable ignore) {
            }
        }

        DefaultHttpClient client = newHttpClient(acceptAllCerts, socketTimeout);

        // The proxy is used only when both keys are present; a non-numeric port throws
        // NumberFormatException out of createClient.
        if (params.get("http.proxy_host") != null && params.get("http.proxy_port") != null) {
            String proxyHost = params.get("http.proxy_host");
            int proxyPort = Integer.parseInt(params.get("http.proxy_port"));
            HttpHost host = new HttpHost(proxyHost, proxyPort);
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
        }
        // A ConnPerRouteBean built from a single number sets the default limit for every route.
        if (params.get("http.max_conn_per_route") != null) {
            client.getParams().setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
                    new ConnPerRouteBean(Integer.parseInt(params.get("http.max_conn_per_route"))));
        }
        if (params.get("http.max_total_conn") != null) {
            client.getParams().setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, Integer.parseInt(params.get("http.max_total_conn")));
        }
        if (params.get("http.follow_post_redirect") != null) {
            // Also follow 301/302/307 redirects answering a POST
            client.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                    // The default handler answers first. Only when it declines is the status
                    // checked here: 303 is always followed, 301, 302 and 307 are followed for GET,
                    // HEAD and POST, and any other method or status is refused.
                    boolean redirectRequested = super.isRedirectRequested(response, context);
                    if(!redirectRequested) {
                        switch (response.getStatusLine().getStatusCode()) {
                            case HttpStatus.SC_SEE_OTHER:
                                return true;
                            case HttpStatus.SC_MOVED_TEMPORARILY:
                            case HttpStatus.SC_MOVED_PERMANENTLY:
                            case HttpStatus.SC_TEMPORARY_REDIRECT:
                                // The method is read from the request stored in the execution
                                // context, because the response alone does not carry it.
                                HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
                                String method = request.getRequestLine().getMethod();
                                if (method.equalsIgnoreCase(HttpGet.METHOD_NAME) || method.equalsIgnoreCase(HttpHead.METHOD_NAME))
                                    return true;
                                if(method.equalsIgnoreCase(HttpPost.METHOD_NAME)) return true;
                                else return false;
                            default:
                                return false;
                        }
                    }
                    return redirectRequested;
                }
            });
        }
        return client;
    }

    /**
     * params must be non-null here. An empty user name, password or server throws
     * ExchangeException before any network traffic. url is used only to probe the auth type when
     * none is configured; the login requests themselves go to the server setting.
     */
    public void login(String url, AuthResultHandler resultHandler) throws Exception {
        String domain = params.get("user.domain");
        String username = params.get("user.username");
        String password = params.get("user.password");
        String server = params.get("exchange.server");

        if (StringUtility.isEmpty(domain) && !StringUtility.isEmpty(username) && username.indexOf('\\') != -1) {
            int slashPos = username.indexOf('\\');
            if (slashPos > -1) {
                domain = username.substring(0, slashPos);
            }
        }

        if (StringUtility.isEmpty(username)) {
            throw new ExchangeException("You must provide the authentication user name.");
        }

        if (StringUtility.isEmpty(password)) {
            throw new ExchangeException("You must provide the authentication password");
        }

        if (StringUtility.isEmpty(server)) {
            throw new ExchangeException("You must provide the Exchange server");
        }

        // A fresh client is built for every login and replaces the one held in the field.
        client = createClient();

        // If no type comes from http.auth_type, the server is probed with a separate client that
        // has a five-second timeout and the same certificate setting, but none of the proxy, pool
        // or redirect settings. Probing returns null only for a 200 page matching no known form;
        // other outcomes either yield a type or throw.
        AuthType authType = AuthType.fromName(params.get("http.auth_type"));
        if (authType == null) {
            authType = detectAuthType(newHttpClient(params.get("http.accept_all_certs") != null, 5), url);
        }
        if (authType == null) {
            authType = AuthType.NTLM;
        }

        // Each form-based type wraps the credentials in its own FbaData. FBA_TYPE_2 and FBA_TYPE_3
        // also receive the server URL with /exchange appended.
        switch (authType) {
            case FBA_TYPE_1:
                postAuthData(new CurlCookieAuthData(server, username, password), resultHandler);
                break;
            case FBA_TYPE_2:
                postAuthData(new OwaAuthData(server, server + "/exchange", username, password), resultHandler);
                break;
            case FBA_TYPE_3:
                postAuthData(new OwaSimpleAuthData(server, server + "/exchange", username, password), resultHandler);
                break;
            case FBA_TYPE_4:
                postAuthData(new CookieLogonData(server, username, password), resultHandler);
                break;
            case FBA_TYPE_5:
                postAuthData(new EwsFormAuthData(server, username, password), resultHandler);
                break;
            case FBA_TYPE_6:
                postAuthData(new EwsCookieAuthData(server, username, password), resultHandler);
                break;
            case BASIC:
                loginWithCredentials(false, server, domain, username, password, resultHandler);
                break;
            case NTLM:
            case NTLM_ENGINE:
                loginWithCredentials(true, server, domain, username, password, resultHandler);
                break;
            // The class named by http.fba_auth_instance is loaded by reflection. It must extend
            // FbaData and have a public constructor taking a Map, which receives the whole params
            // map. Reflection failures leave login as checked exceptions.
            case CUSTOM_FBA:
                postAuthData(Class.forName(params.get("http.fba_auth_instance"))
                        .asSubclass(FbaData.class).getConstructor(Map.class).newInstance(params), resultHandler);
                break;
            default:
                throw new ExchangeException("Could not login with type " + authType + ". Please contact Selraria Support");
        }
        // Recording the type means the next login skips probing. It is written whenever no
        // exception was thrown, including when a form handler returned false.
        params.put("http.auth_type", authType.name());
    }

    /**
     * Posts the form saved by the last completed postAuthData again, with its handler, through the
     * current client. A form-based login must have completed and the client must still be set.
     */
    public void reauthenticate() throws Exception {
        postAuthData(fbaData, resultHandler);
    }

    /**
     * Does nothing before any client exists. For form logins that support it, a GET to the logout
     * URL is sent first and its body drained; IO errors there are ignored so the shutdown still
     * runs. Setting the field to null makes the next getHttpClient build a new client.
     */
    public void logout() {
        if (client == null) {
            return;
        }
        if (fbaData != null && fbaData.supportsLogout()) {
            HttpGet get = new HttpGet(fbaData.getLogoutUrl());
            try {
                HttpResponse response = client.execute(get);
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (IOException ignored) {
            }
        }
        client.getConnectionManager().shutdown();
        client = null;
    }

    /**
     * Guesses the authentication type from the server's login page or its authentication challenge.
     */
    public static AuthType detectAuthType(String url) throws ExchangeException {
        // Uses default certificate checks and a five-second timeout; login probes through the
        // private overload so it can honour http.accept_all_certs.
        return detectAuthType(newHttpClient(false, 5), url);
    }

    /**
     * Sends one GET and classifies the answer. A 200 page is scanned for markers of known login
     * forms, a 401 is classified by its WWW-Authenticate headers, and a 403 or any other status
     * throws.
     */
    private static AuthType detectAuthType(HttpClient client, String url) throws ExchangeException {
        HttpGet get = new HttpGet(url);

        HttpResponse response;
        try {
            response = client.execute(get);
        } catch (ClientProtocolException e) {
            throw new ExchangeException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ExchangeException(e.getMessage(), e);
        }

        int statusCode = response.getStatusLine().getStatusCode();
        String statusMessage = response.getStatusLine().getReasonPhrase();

        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // The whole body is read before matching, and each chunk is decoded with the
                // platform default charset.
                StringBuilder sb = new StringBuilder();
                try {
                    InputStream is = response.getEntity().getContent();
                    byte[] buff = new byte[8096];
                    int size = -1;
                    while (-1 != (size = is.read(buff))) {
                        sb.append(new String(buff, 0, size));
                    }
                } catch (IOException e) {
                    throw new ExchangeException(e.getMessage(), e);
                }
                // The tests run from the larger marker sets to the smaller ones. A page matching
                // FBA_TYPE_6 also has the three markers FBA_TYPE_5 checks, and a page matching
                // FBA_TYPE_1 also has CookieAuth.dll, the one marker FBA_TYPE_4 shares with it, so
                // swapping the order would change the result.
                if (-1 != sb.indexOf("2009") && -1 != sb.indexOf("Forefront")
                        && -1 != sb.indexOf("CookieAuth.dll")
                        && -1 != sb.indexOf("forcedownlevel")
                        && -1 != sb.indexOf("Z2FewsZ2Fexchange.asmx")
                        && -1 != sb.indexOf("clkSec")) {
                    return AuthType.FBA_TYPE_6;
                } else if (-1 != sb.indexOf("CookieAuth.dll")
                        && -1 != sb.indexOf("forcedownlevel")
                        && -1 != sb.indexOf("Z2FewsZ2Fexchange.asmx")) {
                    return AuthType.FBA_TYPE_5;
                } else if (-1 != sb.indexOf("CookieAuth.dll")
                        && -1 != sb.indexOf("name=\"curl\"")
                        && -1 != sb.indexOf("name=\"flags\"")
                        && -1 != sb.indexOf("name=\"forcedownlevel\"")
                        && -1 != sb.indexOf("name=\"formdir\"")
                        && -1 != sb.indexOf("name=\"trusted\"")) {
                    return AuthType.FBA_TYPE_1;
                } else if (-1 != sb.indexOf("CookieAuth.dll")
                        && -1 != sb.indexOf("name=\"destination\"")
                        && -1 != sb.indexOf("name=\"flags\"")
                        && -1 != sb.indexOf("name=\"SubmitCreds\"")
                        && -1 != sb.indexOf("name=\"trusted\"")) {
                    return AuthType.FBA_TYPE_4;
                } else if (-1 != sb.indexOf("/exchweb/bin/auth/owaauth.dll")
                        && -1 != sb.indexOf("name=\"destination\"")
                        && -1 != sb.indexOf("name=\"flags\"")
                        && -1 != sb.indexOf("name=\"SubmitCreds\"")
                        && -1 != sb.indexOf("name=\"trusted\"")) {
                    return AuthType.FBA_TYPE_2;
                } else if (-1 != sb.indexOf("/exchweb/bin/auth/owaauth.dll")
                        && -1 != sb.indexOf("name=\"destination\"")
                        && -1 != sb.indexOf("name=\"flags\"")
                        && -1 != sb.indexOf("name=\"forcedownlevel\"")
                        && -1 != sb.indexOf("name=\"trusted\"")) {
                    return AuthType.FBA_TYPE_3;
                }
                // A 200 page that matches none of the marker sets gives null, and login then falls
                // back to NTLM.
                return null;
            case HttpStatus.SC_UNAUTHORIZED:
                // NTLM wins when both challenges are offered. NTLM counts only when the header
                // value is exactly "NTLM" in any case, so a value with a token after it does not
                // match. A 401 with neither challenge also yields NTLM.
                Header[] headers = response.getHeaders("WWW-Authenticate");
                boolean foundNtlm = false;
                boolean foundBasic = false;
                for (Header h : headers) {
                    if (h.getValue().equalsIgnoreCase("ntlm")) {
                        foundNtlm = true;
                        continue;
                    }
                    // A Basic challenge carries its realm, as in: Basic realm="host"
                    if (h.getValue().toLowerCase().startsWith("basic")) {
                        foundBasic = true;
                    }
                }
                if (foundNtlm) {
                    return AuthType.NTLM;
                }
                if (foundBasic) {
                    return AuthType.BASIC;
                }
                return AuthType.NTLM;
            case HttpStatus.SC_FORBIDDEN:
                throw new ExchangeException("Access to the URL is forbidden (" + statusCode + " - " + statusMessage + ")");
            default:
                throw new ExchangeException("Unknown error (" + statusCode + " - " + statusMessage + ")");
        }
    }

    /**
     * Builds an HTTP/1.1 client with a thread-safe pooled connection manager capped at 100 total
     * connections, 8 KB socket buffers and TCP_NODELAY on. socketTimeout is in seconds and applies
     * only when positive: 5 becomes an SO_TIMEOUT of 5000 ms, while 0 or -1 leaves the library
     * default.
     */
    private static DefaultHttpClient newHttpClient(boolean acceptAllCerts, int socketTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // A fixed browser-style user agent is sent with every request from this client.
        String userAgent = "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; InfoPath.1; .NET CLR 3.0.04506.30; .NET CLR 3.0.04506.648)";
        HttpProtocolParams.setUserAgent(params, userAgent);

        ConnManagerParams.setMaxTotalConnections(params, 100);
        params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024);
        params.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        if (socketTimeout > 0) {
            params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout * 1000);
        }

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme(
                "http",
                PlainSocketFactory.getSocketFactory(),
                80));
        // With acceptAllCerts, https connections use AcceptAllSocketFactory instead of the
        // library's default SSL socket factory.
        schemeRegistry.register(new Scheme(
                "https",
                acceptAllCerts ? new AcceptAllSocketFactory()
                        : (SocketFactory) SSLSocketFactory.getSocketFactory(),
                443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Posts the form's pairs as a URL-encoded body to its post URL, and the handler decides
     * whether login is complete. On false the body is consumed so the pooled connection can be
     * reused. On true the body is left to the handler, and the form and handler are stored for
     * reauthenticate. The client field must be set.
     */
    private boolean postAuthData(FbaData fbaData,
                                 AuthResultHandler resultHandler) throws Exception {
        HttpPost post = new HttpPost(fbaData.getPostToUrl());
        post.setEntity(new UrlEncodedFormEntity(fbaData.getPairs()));

        HttpResponse response = client.execute(post);
        boolean complete = resultHandler.handleResult(client, response);
        if (!complete) {
            response.getEntity().consumeContent();
        } else {
            this.fbaData = fbaData;
            this.resultHandler = resultHandler;
        }
        return complete;
    }

    /**
     * Registers the user's credentials for the server's host and port under any realm, then sends
     * one GET to the server URL so the client answers the challenge with them.
     */
    private void loginWithCredentials(boolean isNtlm, String server, String domain, String username, String password,
                                      AuthResultHandler resultHandler) throws ExchangeException {
        URL serverUrl = null;
        try {
            serverUrl = new URL(server);
        } catch (MalformedURLException e) {
            throw new ExchangeException("Not a valid url to the server");
        }
        String host = serverUrl.getHost();
        // With no explicit port, the scheme default is used: 443 for https and 80 for http.
        int port = (serverUrl.getPort() == -1) ? serverUrl.getDefaultPort() : serverUrl.getPort();

        int slashPos = -1;
        String userNoDomain = username;
        slashPos = username.indexOf('\\');
        if (slashPos > -1) {
            userNoDomain = username.substring(slashPos + 1);
        }

        // For a user@domain name with no domain given, an empty string is passed as the domain
        // instead of null.
        if (-1 != username.indexOf('@') && null == domain) {
            domain = "";
        }

        if (isNtlm) {
            // The NTLM scheme is registered only on the NTLM path, under the name "ntlm", so the
            // client can answer NTLM challenges.
            client.getAuthSchemes().register("ntlm", new NtlmSchemeFactory());
        }
        client.getCredentialsProvider().setCredentials(
                new AuthScope(host, port, AuthScope.ANY_REALM),
                new NTCredentials(userNoDomain, password, "localhost", domain));

        HttpGet get = new HttpGet(serverUrl.toString());
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // A 403 is treated like success and passed to the handler. 401, 404 and any other
            // status of 400 or above throw; anything below 400 reaches the handler.
            switch (statusCode) {
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new ExchangeException("401 Not authorized: 1) You may have mistyped your username or password or 2) Your organization does not allow basic or ntlm authentication.");
                case HttpStatus.SC_FORBIDDEN:
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    throw new ExchangeException("404 The mailbox was not found.  Make sure you: 1) Do NOT place '/exchange' or '/owa' at the end of your server definition or 2) Have entered your MAILBOX if it is different than your login id.");
                default:
                    if (statusCode >= 400) {
                        throw new ExchangeException("Unrecognized error: " + statusCode);
                    }
            }
            resultHandler.handleResult(client, response);
        } catch (ExchangeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ExchangeException(e.getMessage(), e);
        }
    }
}
