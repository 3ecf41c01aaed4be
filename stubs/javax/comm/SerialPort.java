// Stand-in for javax.comm.SerialPort (the Java communications API, which no registry serves): only
// the members that com.syratra.note.NoteTransceiver calls. On the port sits a GSM modem that
// answers the AT commands as a modem with its echo off does: AT, AT+CSQ, AT+CMGF=<0|1> and, in PDU
// mode, AT+CMGS=<length>, answered with the "> " prompt, then the PDU in hex ended by Ctrl-Z. The
// modem checks the PDU against the length given and its own fields, sends it (there is no radio:
// it prints the number and the text) and answers +CMGS: <reference>, or +CMS ERROR: 304 for a PDU
// that does not hold together.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TooManyListenersException;

public class SerialPort extends CommPort {
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private static final String OK = "\r\nOK\r\n";
	private static final String ERROR = "\r\nERROR\r\n";
	private static final String BAD_PDU = "\r\n+CMS ERROR: 304\r\n";

	private final String name;
	/** What the modem has received and not yet acted on: a command line, or a PDU. */
	private final StringBuilder received = new StringBuilder();
	/** The modem's answers that the reader has not taken yet. */
	private final StringBuilder answers = new StringBuilder();
	private boolean pduMode = true;
	/** The TPDU length given by AT+CMGS while the modem waits for the PDU, else -1. */
	private int pduLength = -1;
	private int reference = 0;
	private SerialPortEventListener listener;
	private boolean notifyOnDataAvailable;
	private boolean closed;

	SerialPort(String name) {
		this.name = name;
	}

	/** The modem finds the line's speed and framing by itself, so any settings carry the bytes unchanged. */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				receive((char) (b & 0xff));
			}
		};
	}

	public InputStream getInputStream() {
		return new InputStream() {
			public int read() {
				synchronized (SerialPort.this) {
					if (answers.length() == 0)
						return -1;
					char c = answers.charAt(0);
					answers.deleteCharAt(0);
					return c;
				}
			}

			public int available() {
				synchronized (SerialPort.this) {
					return answers.length();
				}
			}
		};
	}

	public synchronized void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
		if (this.listener != null)
			throw new TooManyListenersException();
		this.listener = listener;
	}

	public synchronized void notifyOnDataAvailable(boolean enable) {
		notifyOnDataAvailable = enable;
	}

	public synchronized void close() {
		closed = true;
	}

	private synchronized void receive(char c) throws IOException {
		if (closed)
			throw new IOException(name + " is closed");
		if (pduLength >= 0) {
			if (c == 26) {
				String pdu = received.toString().trim();
				received.setLength(0);
				int length = pduLength;
				pduLength = -1;
				answer(submit(pdu, length));
			} else {
				received.append(c);
			}
		} else if (c == '\r') {
			String command = received.toString().trim().toUpperCase();
			received.setLength(0);
			if (!command.equals(""))
				answer(command(command));
		} else if (c != '\n') {
			received.append(c);
		}
	}

	private String command(String command) {
		if (command.equals("AT"))
			return OK;
		if (command.equals("AT+CSQ"))
			return "\r\n+CSQ: 31,99\r\n" + OK;
		if (command.equals("AT+CMGF=0") || command.equals("AT+CMGF=1")) {
			pduMode = command.endsWith("0");
			return OK;
		}
		if (command.startsWith("AT+CMGS=") && pduMode) {
			try {
				pduLength = Integer.parseInt(command.substring(8));
				return "\r\n> ";
			} catch (NumberFormatException e) {
				return ERROR;
			}
		}
		return ERROR;
	}

	/** Sends an SMS-SUBMIT PDU: the service centre address, then length octets of TPDU. Only UCS2 text is sent. */
	private String submit(String pdu, int length) {
		byte[] o;
		try {
			o = new byte[pdu.length() / 2];
			for (int k = 0; k < o.length; k++)
				o[k] = (byte) Integer.parseInt(pdu.substring(2 * k, 2 * k + 2), 16);
		} catch (NumberFormatException e) {
			return BAD_PDU;
		}
		if (pdu.length() % 2 != 0 || o.length == 0)
			return BAD_PDU;
		int i = 1 + (o[0] & 0xff);
		if (o.length - i != length)
			return BAD_PDU;
		try {
			int first = o[i++] & 0xff;
			if ((first & 3) != 1)
				return BAD_PDU;
			i++; // the message reference: the modem gives its own
			int digits = o[i++] & 0xff;
			String number = (o[i++] & 0xff) == 0x91 ? "+" : "";
			for (int k = 0; k < digits; k++) {
				int octet = o[i + k / 2] & 0xff;
				number += k % 2 == 0 ? octet & 0xf : octet >> 4;
			}
			i += (digits + 1) / 2;
			i++; // protocol identifier
			int coding = o[i++] & 0xff;
			int validity = (first >> 3) & 3;
			i += validity == 2 ? 1 : validity == 0 ? 0 : 7;
			int dataLength = o[i++] & 0xff;
			if ((coding & 0x0c) != 0x08 || o.length - i != dataLength)
				return BAD_PDU;
			String text = new String(Arrays.copyOfRange(o, i, o.length), StandardCharsets.UTF_16BE);
			reference = (reference + 1) % 256;
			System.out.println(name + ": SMS " + reference + " to " + number + ": " + text);
			return "\r\n+CMGS: " + reference + "\r\n" + OK;
		} catch (ArrayIndexOutOfBoundsException e) {
			return BAD_PDU;
		}
	}

	private void answer(String answer) {
		answers.append(answer);
		if (listener != null && notifyOnDataAvailable)
			listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
	}
}
