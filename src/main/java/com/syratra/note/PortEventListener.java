/*
 * Listens on a serial port, but serialEvent only clears value and prints a notice for line-status
 * and output-buffer events. Replies are read by getMessageTimeout, which polls the input stream
 * itself. It appends each available byte as a char and runs for the full timeout before returning
 * what arrived, which may be empty.
 */
package com.syratra.note;

import java.io.InputStream;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

class PortEventListener implements SerialPortEventListener {
	InputStream inputStream;
	String value;

	public PortEventListener(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.BI:
		case SerialPortEvent.OE:
		case SerialPortEvent.FE:
		case SerialPortEvent.PE:
		case SerialPortEvent.CD:
		case SerialPortEvent.CTS:
		case SerialPortEvent.DSR:
		case SerialPortEvent.RI:
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			value = null;
			System.out.println("监听端口：非读状态");
			break;
		default:
			break;
		}
	}

	public String getValue() {
		return this.value;
	}

	public String getMessageTimeout(int timeout) throws Exception {
		String result = "";
		long start = System.currentTimeMillis();
		while (true) {
			if (inputStream.available() > 0) {
				char ch = (char) inputStream.read();
				result += ch;
			}
			long end = System.currentTimeMillis();
			if (end - start > timeout) {
				break;
			}
		}
		System.out.println(result);
		return result;
	}
}
