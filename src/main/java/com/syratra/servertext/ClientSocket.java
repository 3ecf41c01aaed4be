/*
 * Serves one file-transfer connection on its own thread. The first byte picks the action: 1 sends
 * a stored file to the client, 2 stores the bytes the client sends, and any other byte closes the
 * connection with no reply. In both cases the file name comes first and ends at ';'. Names are
 * resolved against ServerText paths and rejected if they lead outside that directory.
 */
package com.syratra.servertext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket的客户端类。
 */

class ClientSocket extends Thread {
    private Socket client = null;

    public ClientSocket(Socket client) {
        this.client = client;

    }

    public void run() {
        try {
            /** 获取输入流，方便读取请求信息 */

            InputStream in = client.getInputStream();

            /** 获取输出流，响应客户端请求 */

            OutputStream out = client.getOutputStream();

            int ch = in.read();
            if (ch == '1') {
                readFile(in, out);
            } else if (ch == '2') {
                writeFile(in, out);
            }
            in.close();
            out.close();
            client.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the socket again in case an exception skipped the closes above.
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void readFile(InputStream in, OutputStream out) throws Exception {
        /** 获得本次请求的文件名 */
        byte[] header = new byte[50];
        int n = 0;
        String fileName = "";
        // Reads until a ';' arrives or 50 bytes are in; with no ';' the substring below throws and
        // run logs the error. Bytes after the ';' in the buffer are ignored.
        while (fileName.indexOf(';') < 0 && n < header.length) {
            int r = in.read(header, n, header.length - n);
            if (r < 0) {
                break;
            }
            n += r;
            fileName = new String(header, 0, n);
        }
        fileName = fileName.substring(0, fileName.indexOf(';'));

        File file = null;
        // A name with an underscore after its first character is looked up under ServerText.path,
        // others under formalPath.
        if (fileName.indexOf("_") > 0) {
            file = resolveFile(ServerText.path, fileName);
        } else {
            file = resolveFile(ServerText.formalPath, fileName);

        }
        int len = (int) file.length();
        // The whole file is held in one buffer of its length before sending.
        byte[] buf = new byte[len];
        FileInputStream input = new FileInputStream(file);
        try {
            input.read(buf);
            out.write(buf);
            out.flush();
        } finally {
            input.close();
        }

    }

    public void writeFile(InputStream in, OutputStream out) throws Exception {
        /** 获得本次请求的文件名 */
        String fileName = "";

        int ch = in.read();

        // Each name byte becomes one char, and the stream ending before ';' is an error.
        while (ch != ';') {
            if (ch < 0) {
                throw new IOException("Unexpected end of stream");
            }
            fileName += (char) ch;
            ch = in.read();
        }

        FileOutputStream fout = null;
        // Uploads always go under formalPath, replacing any file of that name.
        fout = new FileOutputStream(resolveFile(ServerText.formalPath, fileName));

        try {
            byte[] b = new byte[1024];

            int len = in.read(b);
            // Copies until read returns -1 at end of stream.
            while (len > 0) {
                fout.write(b, 0, len);
                len = in.read(b);
            }
        } finally {
            fout.close();
        }

    }

    /**
     * Appending x makes getParentFile return the directory part of base whether or not base ends
     * with a separator; e.g. with base /data/att/, ../x resolves to /data/x, which lacks the
     * /data/att/ prefix and is rejected. The File returned is the one before canonicalization.
     */
    private static File resolveFile(String base, String fileName) throws IOException {
        File dir = new File(base + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
        File file = new File(base + fileName);
        String target = file.getCanonicalPath();
        String dirPath = dir.getPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        if (!target.startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }
}
