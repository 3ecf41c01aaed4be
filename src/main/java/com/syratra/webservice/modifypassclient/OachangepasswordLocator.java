package com.syratra.webservice.modifypassclient;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

import com.syratra.PropertiesService;

public class OachangepasswordLocator extends Service implements Oachangepassword {

    private static final long serialVersionUID = 1L;

	public OachangepasswordLocator() {
    }

    // Use to get a proxy class for oachangepasswordSoap
    private final String oachangepasswordSoap_address = PropertiesService.getProperty("oachangepassword", "address");

    public String getoachangepasswordSoapAddress() {
        return oachangepasswordSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String oachangepasswordSoapWSDDServiceName = "oachangepasswordSoap";

    public String getoachangepasswordSoapWSDDServiceName() {
        return oachangepasswordSoapWSDDServiceName;
    }

    public void setoachangepasswordSoapWSDDServiceName(String name) {
        oachangepasswordSoapWSDDServiceName = name;
    }

    public OachangepasswordSoap getoachangepasswordSoap() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(oachangepasswordSoap_address);
        }
        catch (MalformedURLException e) {
            return null;
        }
        return getoachangepasswordSoap(endpoint);
    }

    public OachangepasswordSoap getoachangepasswordSoap(URL portAddress) throws ServiceException {
        try {
            OachangepasswordSoapStub _stub = new OachangepasswordSoapStub(portAddress, this);
            _stub.setPortName(getoachangepasswordSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (OachangepasswordSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                OachangepasswordSoapStub _stub = new OachangepasswordSoapStub(new URL(oachangepasswordSoap_address), this);
                _stub.setPortName(getoachangepasswordSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation
     * and give it the requested port name.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        Remote _stub = getPort(serviceEndpointInterface);
        ((Stub) _stub).setPortName(portName);
        return _stub;
    }

    public QName getServiceName() {
        return new QName("http://www.openuri.org/", "oachangepassword");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("oachangepasswordSoap"));
        }
        return ports.iterator();
    }
}
