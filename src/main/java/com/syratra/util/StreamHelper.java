/*
 * Reads streams into strings and copies one stream to another in 1 KB chunks. getString keeps
 * double-byte characters whole across chunk boundaries by using isHalf to detect a split trailing
 * byte and carrying it into the next read.
 */
package com.syratra.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHelper
{
	public static String getString(InputStream is) throws IOException
	{
		StringBuffer strb=new StringBuffer();
		byte[] buffer=new byte[1024];
		try
		{
			int length = is.read(buffer);
			while (length != -1)
			{
				// If the chunk ends midway through a double-byte character, the last byte is moved
				// to the front of the buffer and the next read fills the rest. This stops the
				// character from being decoded as two broken halves.
				if (isHalf(buffer, length))
				{
					// Decodes with the platform default charset.
					strb.append(new String(buffer, 0, length - 1));
					buffer[0] = buffer[length - 1];
					int read = is.read(buffer, 1, 1023);
					if (read == -1)
					{
						//流已结束，保留的最后一个字节直接输出
						strb.append(new String(buffer, 0, 1));
						break;
					}
					length = read + 1;
				}
				else
				{
					strb.append(new String(buffer, 0, length));
					length = is.read(buffer);
				}
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return strb.toString();
	}
	/**
	 * Counts the trailing run of bytes with the high bit set; an odd count means the last byte
	 * starts an unfinished pair. For example, an ASCII byte followed by three high bytes gives a
	 * count of 3, which returns true.
	 */
	private static boolean isHalf(byte[] buffer, int len)
    {

        if (buffer[len - 1] >= 0)
        {
            return false;
        }
        int num = 1;

        for (int i = len - 2; i >= 0; i--)
        {
            if (buffer[i] < 0)
            {
                num++;
            }
            else
            {
                break;
            }
        }
        if (num % 2 == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

	/**
	 * Copies until end of stream; it neither flushes nor closes either stream.
	 */
	public static void transformStream(InputStream is, OutputStream os)
	{
		try
		{
			byte[] buffer = new byte[1024];
			int length = is.read(buffer);
	
			while (length != -1)
			{
				os.write(buffer, 0, length);
				length = is.read(buffer);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
