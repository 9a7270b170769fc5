package netP5;

/** Stand-in for netP5's NetAddress (served by no registry): where oscP5.OscP5.send() sends to. */
public class NetAddress {

	private final String host;
	private final int port;

	public NetAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String address() {
		return host;
	}

	public int port() {
		return port;
	}
}
