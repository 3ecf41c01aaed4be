/*
 * Lets the user pick a stored diagram by name and opens it as a new editor tab. The list of names
 * comes from the diagram manager, and a name whose title already appears among the open tabs is
 * refused. Otherwise the stored XML text is parsed into a DOM, and a WorkflowDiagram is built from
 * its root element, added to the applet, filled with elements and handed to the side tree. Any
 * exception along the way is printed and shown as one generic error dialog.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.define.WorkflowDiagram;
import com.syratra.workflow.perform.DiagramManagerRMI;
import com.syratra.workflow.perform.FileOpenPanel;

import java.awt.event.ActionEvent;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class FileOpenAction extends TipAction{

	private static final long serialVersionUID = -3740667093342829960L;
	
	public FileOpenAction() {
		super("打开(Ctrl+O)",IconResource.getIcon("fileopen"));
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Taken before the try block so the catch block can use it as the parent of the error
		// dialog.
		WorkflowDiagram curDiagram = DesignerApplet.getApplet().getCurDiagram();

		try{
			DiagramManagerRMI diagramManager = null;
			diagramManager = DesignerApplet.getApplet().getDiagramManager();
			LinkedList fileList = diagramManager.getDiagramNames();
			FileOpenPanel fileDialog = new FileOpenPanel(fileList.iterator());
			fileDialog.setVisible(true);
			// Only the exact string "yes" goes on. Any other answer leaves the open tabs
			// untouched.
			if (fileDialog.YES_OR_NO.equals("yes")) {
				
				String title = fileDialog.getSelectFile();
				//prevent the diagram from being opened repeated times
				if(isOpened(title)) {
					JOptionPane.showMessageDialog(null,"该流程图已打开。");
				} else {
					// Looks the diagram up again by the selected name and takes its XML text,
					// which is parsed from memory through a StringReader.
					String context = diagramManager.getDiagramByName(fileDialog.getSelectFile()).getContext();
				
					Reader input = new StringReader(context);
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					//do not resolve external entities or DTDs
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(input));
					//create workflow diagram object
					WorkflowDiagram diagram = new WorkflowDiagram(doc.getDocumentElement());
					//put this workflow diagram object to the tabbed pane as a tab page
					DesignerApplet.getApplet().add(diagram);
					//add elements to this workflow diagram object
					diagram.addElements(doc.getDocumentElement());
					// The diagram must already be in the component tree, which the add above does,
					// or getParent() would give null. Validating the grandparent lays out the new
					// tab.
					diagram.getParent().getParent().validate();
					//design the corresponding tree structure at the left side panel
					DesignerApplet.getApplet().getTree().setDiagram(diagram);
				}
			}
		}catch(Exception e){
			// Catches remote lookup, XML parsing and diagram building alike. The trace goes to
			// standard error and the user sees only the generic message.
			e.printStackTrace();
			JOptionPane.showMessageDialog(curDiagram,"系统错误");
		}

	}
	
	//Check if the specified diagram is opened
	public boolean isOpened(String title) {
		// Matching is an exact, case-sensitive title compare, so a tab titled "Flow" blocks
		// reopening "Flow" but not "flow".
		JTabbedPane diagrams =  DesignerApplet.getApplet().getTabbed();
		int count = diagrams.getTabCount();
		
		for(int i = 0; i<count; i++) {
			String name = diagrams.getTitleAt(i);
			if(name.equals(title))
				return true;
		}
		
		return false;
	}
}
