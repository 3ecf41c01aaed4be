/*
 * Each change call builds its operation description and a new Call from the service given to the
 * constructor, then invokes it at the stored endpoint. The stub keeps only the service and the
 * endpoint between calls, so calls are independent of each other.
 */
package com.syratra.webservice.modifypassclient;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis 1.4 client stub of the password service oachangepassword (document/literal wrapped,
 * namespace http://www.openuri.org/): change(arg0) sends a string and answers a string.
 */
public class OachangepasswordSoapStub extends Stub implements OachangepasswordSoap {

    private static final String NS = "http://www.openuri.org/";

    public OachangepasswordSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // The service must be an Axis client Service; any other javax.xml.rpc.Service fails this
        // cast with ClassCastException.
        this.service = (org.apache.axis.client.Service) service;
        this.cachedEndpoint = endpointURL;
    }

    public String change(String arg0) throws RemoteException {
        OperationDesc oper = new OperationDesc();
        oper.setName("change");
        QName string = new QName("http://www.w3.org/2001/XMLSchema", "string");
        oper.addParameter(new ParameterDesc(new QName(NS, "arg0"), ParameterDesc.IN, string,
                String.class, false, false));
        oper.setReturnType(string);
        oper.setReturnClass(String.class);
        oper.setReturnQName(new QName(NS, "changeResult"));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);

        Call call;
        try {
            call = (Call) service.createCall();
        } catch (javax.xml.rpc.ServiceException e) {
            // A failure to get a Call surfaces as an AxisFault, which is a RemoteException,
            // matching the method's declared exception.
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        call.setOperation(oper);
        call.setUseSOAPAction(true);
        // The SOAPAction is the namespace followed by the operation name, matching the operation
        // QName set below.
        call.setSOAPActionURI(NS + "change");
        // Literal use: no encoding style, no xsi:type attributes and no multi-reference encoding
        // of the sent values.
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName(NS, "change"));
        call.setTargetEndpointAddress(cachedEndpoint);
        // The argument array matches the single parameter arg0; the returned string is read from
        // the changeResult element.
        return (String) call.invoke(new Object[] {arg0});
    }
}
