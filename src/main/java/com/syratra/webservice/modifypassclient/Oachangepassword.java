/*
 * Service interface that gives the configured SOAP address and builds OachangepasswordSoap
 * proxies, either for that address or for a caller-supplied URL.
 */
package com.syratra.webservice.modifypassclient;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Oachangepassword extends Service {
    public String getoachangepasswordSoapAddress();

    public OachangepasswordSoap getoachangepasswordSoap() throws ServiceException;

    public OachangepasswordSoap getoachangepasswordSoap(URL portAddress) throws ServiceException;
}
