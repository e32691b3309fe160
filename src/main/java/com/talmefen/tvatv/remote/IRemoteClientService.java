/*
 * Contract for the remote service: it exposes its client, connects to a chosen server and
 * disconnects.
 */
package com.talmefen.tvatv.remote;

import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

public interface IRemoteClientService {

    public Client getClient();

	public void connect(Proxy.ServerInfo data);

	public void disconnect();
}
