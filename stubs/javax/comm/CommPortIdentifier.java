// Stand-in for javax.comm.CommPortIdentifier (the Java communications API, which no registry
// serves): only the members that com.syratra.note.NoteTransceiver calls. The machine has one
// serial port, COM1, with a GSM modem on it (SerialPort).
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static Enumeration getPortIdentifiers() {
		return Collections.enumeration(Collections.singletonList(new CommPortIdentifier("COM1")));
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	public String getName() {
		return name;
	}

	/** Opens the port for the named application; the timeout is for a port that another holds, which never happens here. */
	public CommPort open(String appName, int timeout) {
		return new SerialPort(name);
	}
}
