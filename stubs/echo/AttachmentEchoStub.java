/*
 * Stand-in for a client stub generated from the remote SOAP service; it calls AttachmentEchoService.
 */
package echo;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class AttachmentEchoStub extends Stub {
	private final int port;

	public AttachmentEchoStub(int port) {
		this.port = port;
	}

	/** Sends the stub's attachments and keeps those of the answer. */
	public void echo() throws RemoteException, ServiceException {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress("http://127.0.0.1:" + port + "/axis/services/" + AttachmentEchoService.NAME);
		call.setOperationName(new QName("urn:echo", "echo"));
		for (Enumeration keys = cachedProperties.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			call.setProperty(key, cachedProperties.get(key));
		}
		setAttachments(call);
		call.invoke(new Object[0]);
		extractAttachments(call);
	}
}
