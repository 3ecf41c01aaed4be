/*
 * Service interface that gives the configured SOAP address and builds TOERPSoap proxies for it or
 * for a given URL.
 */
package com.syratra.webservice.erpclient;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface TOERP extends Service {
    public String getTOERPSoapAddress();

    public TOERPSoap getTOERPSoap() throws ServiceException;

    public TOERPSoap getTOERPSoap(URL portAddress) throws ServiceException;
}
