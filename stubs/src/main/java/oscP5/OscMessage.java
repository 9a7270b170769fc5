package oscP5;

import java.util.ArrayList;
import java.util.List;

import com.illposed.osc.OSCMessage;

/** Stand-in for oscP5's OscMessage (served by no registry): an address and its arguments, as JavaOSC carries them. */
public class OscMessage {

	private final String address;
	private final List<Object> arguments;

	public OscMessage(String address) {
		this(address, new ArrayList<Object>());
	}

	OscMessage(String address, List<Object> arguments) {
		this.address = address;
		this.arguments = arguments;
	}

	public void add(int value) {
		arguments.add(value);
	}

	public String addrPattern() {
		return address;
	}

	public Number get(int index) {
		return (Number) arguments.get(index);
	}

	OSCMessage packet() {
		return new OSCMessage(address, arguments);
	}
}
