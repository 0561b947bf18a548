package com.jd.surdoc;

/**
 * Where the app reaches its service. The domains come from the system property "surdoc.server"
 * (host or host:port), "localhost" when it is not set.
 */
public class AppConfig {

	public static final String HTTP_SCHEME = "https://";

	/** the sign-in server; later calls go to the servers the sign-in answer names */
	public static String HTTP_DOMAIN = System.getProperty("surdoc.server", "localhost");

	/** the server of the upgrade check and download */
	public static String HTTP_POST_DOMAIN = System.getProperty("surdoc.server", "localhost");
}
