/*
 * Holds one server endpoint; equals(ServerInfo) compares host, port and TCP flag, and ignores the
 * resolved address.
 */
package com.pelvaren.sdk.link;

import java.net.InetAddress;

public class ServerInfo {
	
	public boolean m_tcpServer=true;	
	public InetAddress m_serverAddress=null;
	public String serverHost;
	public int serverPort=2013;
	
	public boolean equals(ServerInfo info){
		if(info==null) return false;
		return (this.serverHost.equals(info.serverHost)&&this.serverPort==info.serverPort&&this.m_tcpServer==info.m_tcpServer);
	}

}
