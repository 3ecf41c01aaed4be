/*
 * Saves the current diagram under a name chosen in a save dialog and then reloads it from the
 * diagram manager. update removes the current tab and rebuilds a fresh WorkflowDiagram from the
 * stored XML under the new name. It follows the same steps as opening a file: parse, build, add,
 * fill elements, validate, and set the tree. update runs only after saveAs returns without an
 * exception.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.ManagerGroupRMI;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;
import com.syratra.workflow.perform.DiagramManagerRMI;
import com.syratra.workflow.perform.FileSavePanel;

import java.awt.event.ActionEvent;
import java.io.StringReader;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class FileSaveAsAction extends TipAction {

	private static final long serialVersionUID = 589544717206829134L;

	public FileSaveAsAction() {
		super("另存为(Ctrl+A)",IconResource.getIcon("filesaveas"));
	}

	public void actionPerformed(ActionEvent ae) {
		try{
			//get the reference of compent
			WorkflowDiagram curDiagram = DesignerApplet.getApplet().getCurDiagram();
			ManagerGroupRMI managerGroup = DesignerApplet.getApplet().getManagerGroup();
			DiagramManagerRMI diagramManager = DesignerApplet.getApplet().getDiagramManager();
			FileSavePanel fileDialog = new FileSavePanel(curDiagram, diagramManager.getDiagramNames().iterator());
			fileDialog.setVisible(true);

			// Any answer other than "yes" leaves the diagram unsaved and the tabs unchanged.
			if (fileDialog.YES_OR_NO.equals("yes")) {
				try {	//save file
					String fileName = fileDialog.getSelectFile();
					curDiagram.saveAs(fileName);
					// Skipped when saveAs throws, so on failure the original tab stays open and
					// the message is shown.
					update(fileName,managerGroup);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(curDiagram,e.getMessage());
					e.printStackTrace();

				}
			}
			
		}catch(Exception e){
			// Failures in getting references or the name list are only printed. No dialog appears
			// for them.
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the current tab with a copy rebuilt from what the manager now stores under
	 * fileName.
	 */
	private void update (String fileName,ManagerGroupRMI managerGroup) throws Exception {
		WorkflowDiagram curDiagram = DesignerApplet.getApplet().getCurDiagram();
		// Removal comes before the fetch and parse, so if those fail the old tab is already gone
		// and only the error dialog follows.
		DesignerApplet.getApplet().removeCurDiagram();

		try{	
			DiagramManagerRMI diagramManager = DesignerApplet.getApplet().getDiagramManager();
			StringReader input = new StringReader(diagramManager.getDiagramByName(fileName).getContext());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(input));
			//create workflow diagram object
			WorkflowDiagram diagram = new WorkflowDiagram(doc.getDocumentElement());
			// Closed once parsing is done, because the built diagram no longer needs the reader.
			input.close();
			//put this workflow diagram object to the tabbed pane as a tab page
			DesignerApplet.getApplet().add(diagram);
			//add elements to this workflow diagram object
			diagram.addElements(doc.getDocumentElement());
			
			// Needs the add above to have placed the diagram in the component tree, so that
			// getParent() is not null.
			diagram.getParent().getParent().validate();
			//design the corresponding tree structure at the left side panel
			DesignerApplet.getApplet().getTree().setDiagram(diagram);
		}catch(Exception e){
			JOptionPane.showMessageDialog(curDiagram,"系统错误");	
			e.printStackTrace();
		}
	}
	
}
