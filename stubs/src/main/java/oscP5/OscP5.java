package oscP5;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.OSCParser;
import com.illposed.osc.OSCSerializerAndParserBuilder;
import com.illposed.osc.transport.OSCPortOut;

import netP5.NetAddress;

/**
 * Stand-in for oscP5's OscP5 (served by no registry), on JavaOSC: receives OSC on a UDP port
 * and hands each message to the parent's oscEvent(OscMessage), when it has one; sends to a
 * NetAddress. Only one program can receive on a port: the second one says so and still sends.
 */
public class OscP5 {

	private final Object parent;

	public OscP5(Object parent, int port) {
		this.parent = parent;
		try {
			DatagramSocket socket = new DatagramSocket(port);
			Thread listener = new Thread(() -> listen(socket), "OscP5 " + port);
			listener.setDaemon(true);
			listener.start();
		} catch (SocketException e) {
			System.out.println("OscP5: port " + port + " is taken (" + e.getMessage() + "): sending only");
		}
	}

	private void listen(DatagramSocket socket) {
		OSCParser parser = new OSCSerializerAndParserBuilder().buildParser();
		byte[] buffer = new byte[65536];
		Method oscEvent;
		try {
			oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		while (true) {
			try {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				socket.receive(datagram);
				OSCPacket packet = parser.convert(ByteBuffer.wrap(buffer, 0, datagram.getLength()));
				if (packet instanceof OSCMessage) {
					OSCMessage message = (OSCMessage) packet;
					oscEvent.invoke(parent, new OscMessage(message.getAddress(), message.getArguments()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void send(OscMessage message, NetAddress address) {
		try {
			OSCPortOut out = new OSCPortOut(InetAddress.getByName(address.address()), address.port());
			out.send(message.packet());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
