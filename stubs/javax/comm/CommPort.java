// Stand-in for javax.comm.CommPort (the Java communications API, which no registry serves): the
// type that CommPortIdentifier.open answers; its callers use it as a SerialPort.
package javax.comm;

public abstract class CommPort {
}
