/*
 * Stand-in for the remote SOAP service that the callers' Axis stubs talk to; the service is
 * outside this project. It answers each request with an empty envelope that carries the request's
 * attachments, content unchanged and in order.
 */
package echo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.transport.http.SimpleAxisServer;

public class AttachmentEchoService extends BasicHandler {
	public static final String NAME = "AttachmentEcho";

	private final SimpleAxisServer server = new SimpleAxisServer();

	/**
	 * Serves this handler as service NAME on a free port of the loopback address.
	 * @return the port
	 */
	public int start() throws Exception {
		SimpleProvider provider = new SimpleProvider();
		provider.deployService(NAME, new SOAPService(this));
		server.setMyConfig(provider);
		server.setServerSocket(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
		server.start(true);
		return server.getServerSocket().getLocalPort();
	}

	public void stop() {
		server.stop();
	}

	public void invoke(MessageContext msgContext) throws AxisFault {
		Message response = new Message(new SOAPEnvelope());
		for (Iterator it = msgContext.getRequestMessage().getAttachments(); it.hasNext();) {
			AttachmentPart part = (AttachmentPart) it.next();
			response.addAttachmentPart(new AttachmentPart(part.getActivationDataHandler()));
		}
		msgContext.setResponseMessage(response);
	}
}
