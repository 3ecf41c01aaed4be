/*
 * Keeps RMI stubs for the other synchronisation servers. The static block reads the address
 * attribute of each ip element under SynchronIps once, at class load. getSynchronServers looks up
 * every listed address except this host's own, caches each stub it finds and returns the cache.
 * Failed lookups are not cached and are retried on the next call, and removeSynchronServer drops a
 * stub so it is looked up again.
 */
package com.syratra.synchronserver;

import com.syratra.PropertiesService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 此类是在本地获取所有同步服务器
 *
 */
public class SynchronServerGather {

    private SynchronServerGather() {
        self = this;
    }

    public static SynchronServerGather getInstance(){
        return self;
    }

    /**
     * Created during class initialisation, so getInstance does not return null.
     */
    private static SynchronServerGather self = new SynchronServerGather();

    private Map servers = new HashMap();

    private static List ips = new LinkedList();
    
    static {
    	try {
    		Element elem = (Element) PropertiesService.getDocument().getElementsByTagName("SynchronIps").item(0);
    		NodeList list = elem.getElementsByTagName("ip");
    		for(int i = 0; i < list.getLength(); i++){
    			Element ip = (Element) list.item(i);
    			ips.add(ip.getAttribute("address"));
    		}
    	} catch(RuntimeException e) {
    		System.out.println("未找到同步服务器配置");
    	}
    }

    /**
     * @return Map
     */
    public Map getSynchronServers() {
        String localIp = getLocalHotIP();
        String port = getRMIPort();
        Iterator iter = ips.iterator();
        while(iter.hasNext()){
            // An entry equal to this host's address, either bare or as address:port with the RMI
            // port, is skipped.
            String ip = (String) iter.next();

            //过滤本地ip
            if(localIp.equals(ip) || (localIp + ":" + port).equals(ip))
                continue;

            if (servers.get(ip) == null) {
                Remote remote = searchSynchronServer(ip, port);//如果服务器没有加载则加载
                if (remote != null)
                    servers.put(ip, remote);
            }
        }
        return servers;
    }

    private String getLocalHotIP(){
        InetAddress local;
        try {
            local = InetAddress.getLocalHost();
            return local.getHostAddress();
        } catch (UnknownHostException e) {
            throw new RuntimeException("获取本机ip发生异常", e);
        }
    }

    public void removeSynchronServer(String ip){
        servers.remove(ip);
    }

    private Remote searchSynchronServer(String ip, String port) {
        Remote result = null;
        try {
            //地址可以带上端口(ip:port)，没带时用本机的rmi端口
            if (ip.indexOf(':') < 0)
                ip = ip + ":" + port;
            result = Naming.lookup("rmi://" + ip + "/SynchronServer");
            return result;
        } catch (Exception e) {
            System.out.println("未找到同步服务器" + ip + "：" + e);//下次重新查找
            return null;
        }


    }

    private String getRMIPort() {
        try {
            return PropertiesService.getProperty("rmi", "port");
        } catch (Exception e) {
            throw new RuntimeException("获取rmi端口号错误", e);
        }
        
    }

}
