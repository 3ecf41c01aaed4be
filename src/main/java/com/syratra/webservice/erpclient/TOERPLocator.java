package com.syratra.webservice.erpclient;

import com.syratra.PropertiesService;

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

public class TOERPLocator extends Service implements TOERP {

    private static final long serialVersionUID = 1L;

	public TOERPLocator() {
    }

    // Use to get a proxy class for TOERPSoap
    private final String TOERPSoap_address = PropertiesService.getProperty("erp", "address");

    public String getTOERPSoapAddress() {
        return TOERPSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String TOERPSoapWSDDServiceName = "TOERPSoap";

    public String getTOERPSoapWSDDServiceName() {
        return TOERPSoapWSDDServiceName;
    }

    public void setTOERPSoapWSDDServiceName(String name) {
        TOERPSoapWSDDServiceName = name;
    }

    public TOERPSoap getTOERPSoap() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(TOERPSoap_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getTOERPSoap(endpoint);
    }

    public TOERPSoap getTOERPSoap(URL portAddress) throws ServiceException {
        try {
            TOERPSoapStub _stub = new TOERPSoapStub(portAddress, this);
            _stub.setPortName(getTOERPSoapWSDDServiceName());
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
            if (TOERPSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                TOERPSoapStub _stub = new TOERPSoapStub(new URL(TOERPSoap_address), this);
                _stub.setPortName(getTOERPSoapWSDDServiceName());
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
        return new QName("http://www.openuri.org/", "TOERP");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("TOERPSoap"));
        }
        return ports.iterator();
    }
}
