/*
 * Axis client stub for the single operation tranXML: a string goes out as element arg0, and the
 * string in tranXMLResult comes back. Each call builds the operation description and a new Call
 * from the service, so the stub keeps no per-call state beyond the endpoint.
 */
package com.syratra.webservice.erpclient;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;

/**
 * TOERP服务的客户端（document/literal wrapped）
 */
public class TOERPSoapStub extends Stub implements TOERPSoap {

    private static final String NS = "http://www.openuri.org/";

    private static final QName XSD_STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");

    public TOERPSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // Without a service, a default Axis client service is created; the endpoint URL is kept
        // for every call.
        this.service = service == null ? new org.apache.axis.client.Service() : service;
        this.cachedEndpoint = endpointURL;
    }

    public String tranXML(String arg0) throws RemoteException {
        OperationDesc oper = new OperationDesc();
        oper.setName("tranXML");
        oper.addParameter(new ParameterDesc(new QName(NS, "arg0"), ParameterDesc.IN, XSD_STRING,
                String.class, false, false));
        oper.setReturnType(XSD_STRING);
        oper.setReturnClass(String.class);
        oper.setReturnQName(new QName(NS, "tranXMLResult"));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        Call call;
        try {
            call = (Call) service.createCall();
        } catch (ServiceException e) {
            // A failure to get a Call surfaces as an AxisFault, which is a RemoteException.
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setOperation(oper);
        // Literal use: no SOAP encoding style and no xsi:type attributes on the sent values.
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        call.setUseSOAPAction(true);
        // The SOAPAction is the namespace followed by the operation name.
        call.setSOAPActionURI(NS + "tranXML");
        call.setOperationName(new QName(NS, "tranXML"));
        call.setTargetEndpointAddress(cachedEndpoint);
        Object resp = call.invoke(new Object[] { arg0 });
        // A RemoteException returned as the response is thrown rather than cast.
        if (resp instanceof RemoteException)
            throw (RemoteException) resp;
        return (String) resp;
    }
}
