/*
 * Builds a Report from the incoming XML and inserts it, rethrowing any failure unchecked.
 */
package com.syratra.webservice;

public class ReportService {
	
	public ReportService(){}
	
	public void receive(String report){
		Report receiveReport = new Report(report);
		try{
			receiveReport.insert();
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
