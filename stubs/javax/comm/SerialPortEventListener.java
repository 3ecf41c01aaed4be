// Stand-in for javax.comm.SerialPortEventListener (the Java communications API, which no registry
// serves): what com.syratra.note.PortEventListener implements.
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialEvent(SerialPortEvent event);
}
