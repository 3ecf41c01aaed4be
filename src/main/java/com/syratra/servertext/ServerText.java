/*
 * Starts a socket server: the constructor reads the Text path settings into static fields, and run
 * listens on the configured server_text port, handing each accepted connection to a new
 * ClientSocket thread.
 */
package com.syratra.servertext;

import com.syratra.PropertiesService;
import com.syratra.Tools;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * 开启服务器，侦听特定端口，每个连接交给ClientSocket处理
 *
 */
public class ServerText implements Runnable {
    /**
     * 配置的Text路径
     */
    public static String path = "";
    /**
     * 配置的formalpath，接在Web根目录后（同FileBlobEntity），未配置时与path相同
     */
    public static String formalPath = "";

    /**
     * 读取配置的路径；服务器线程由Server.loadThreads开启
     */
    public  ServerText() throws Exception {
        path = PropertiesService.getProperty("Text","path");
        formalPath = path;
        try {
        	// formalPath keeps the plain path if reading formalpath throws, since that exception
        	// is ignored.
        	formalPath = Tools.getAbsolutePath() + PropertiesService.getProperty("Text", "formalpath");
        } catch (Exception e) {
        	
        }
    }

    /**
     * 侦听配置的端口，为每个连接启动一个ClientSocket
     */
    public void run() {
        try {
        	String port = PropertiesService.getProperty("server_text", "port");
            ServerSocket socket = new ServerSocket(Integer.parseInt(port));
            // Accepts forever; only an exception, such as a port that does not parse, ends the
            // loop and the listener.
            while (true) {
                Socket client =  socket.accept();
                new ClientSocket(client).start();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
