/*
 * Holds the SDK's log tags plus its public version name and internal version code.
 */
package com.pelvaren.sdk;

public class Build {
    
	public static final String		SDK_TAG			= "ULink";
	public static final String		SDK_LOG_TAG		= "ULinkLog";
    
    //SDK对外版本
    public static final String		SDK_VERSION_NAME	= "1.0.8";
    //SDK内部版本
    public static final int			SDK_VERSION_CODE	= 8;    
}
