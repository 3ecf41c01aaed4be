/*
 * Fills HTML table cells for a list of received reports. Cells in the TDPosition column range go
 * to replace, cells of type startprocess show the report's state, and the rest go to replaceTD.
 * The state becomes the processed value once a process linked through document entities with the
 * same blob_id has more than one activity. Any exception is printed and rendering of that cell
 * stops there.
 */
package com.syratra.webservice;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ReportsListTableModel extends HTMLBasicTableModelAdapter {
	public ReportsListTableModel(){		
	}
	
	public void modifyCellValue(Element td, Document doc, int row, int col){
		try{
			Entity entity = getOneRow(row);
			if(col >= TDPosition.x && col<= TDPosition.y){
				replace(entity,col-TDPosition.x, td, doc);
			}
			else if(td.getAttribute("type").equals("startprocess")){
				replaceReportState(td, entity);
			}
			else
				replaceTD(td, entity);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	private void replaceReportState(Element td, Entity entity){
		String state = getState(entity);
		// Reports still in the initial state keep the default start-process cell; any other state
		// replaces the cell's first child with plain text.
		if(state.equals("启动"))
			replaceTD(td, entity);
		else{
			Text text = td.getOwnerDocument().createTextNode(state);
			td.removeChild(td.getFirstChild());
			td.appendChild(text);
		}		
	}
	
	private String getState(Entity entity){
		String state = (String)entity.getAttributes().get("state");
		if(state.equals("已处理"))
			return state;
		if(hasProcess(entity)){
			// Only the in-memory attribute map changes here, so later calls for this entity return
			// early without querying processes.
			entity.getAttributes().put("state", "已处理");
			return ("已处理");
		}
		else
			return state;
	}
	
	// a report counts as processed once one of its processes has moved past the first activity
	private boolean hasProcess(Entity entity){
		String blob_id = (String)entity.getAttributes().get("blob_id");
		LinkedList docuemntEntities = getAllDocEntities(blob_id);
		LinkedList processes = getAllProcess(docuemntEntities);
		Iterator processIter = processes.iterator();
		while(processIter.hasNext()){
			ProcessInstance pi = (ProcessInstance)processIter.next();
			if(pi.getAllActivities().size()>1)
				return true;
		}
		return false;
	}
	
	private LinkedList getAllDocEntities(String blob_id){
		try{
			return EntityManager.getInstance().getObjects("com.syratra.docdispose.DocumentEntity",
					"blob_id", blob_id);	
			}catch (Exception e){
				// Any lookup failure counts as no documents, so hasProcess returns false.
				return new LinkedList();
			}	
	}
	
	private LinkedList getAllProcess(LinkedList docuemntEntities){
		LinkedList result = new LinkedList();
		Iterator docIter = docuemntEntities.iterator();
		while(docIter.hasNext()){
			Entity entity = (Entity)docIter.next();
			String processId = (String)entity.getAttributes().get("parentid");
			// Each document's parentid names its process; ids for which no process is found are
			// skipped.
			Object obj = ProcessInstanceManager.getProcess(processId);
			if(obj != null)
				result.add(obj);
		}
		return result;		
	}
}
