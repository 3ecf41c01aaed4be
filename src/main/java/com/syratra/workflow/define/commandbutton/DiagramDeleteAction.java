/*
 * Deletes a stored diagram through DiagramManagerRMI. It lists the stored diagram names in a
 * FileOpenPanel and, if the user confirms with yes, takes the selected name. Deletion is refused
 * when a tab with that title is open or when canDelete returns false. Otherwise the user must
 * confirm once more before removeDiagramByName is called.
 */
package com.syratra.workflow.define.commandbutton;

import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.define.IconResource;
import com.syratra.workflow.perform.DiagramManagerRMI;
import com.syratra.workflow.perform.FileOpenPanel;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class DiagramDeleteAction extends TipAction {

	private static final long serialVersionUID = 1285614823831115040L;

	public DiagramDeleteAction() {
        super("删除流程(Ctrl+R)",IconResource.getIcon("diagram_delete"));
    }
	
	public void actionPerformed(ActionEvent e) {
			
		try {
			DiagramManagerRMI diagramManager = DesignerApplet.getApplet().getDiagramManager();
			LinkedList fileList = diagramManager.getDiagramNames();
			FileOpenPanel fileDialog = new FileOpenPanel(fileList.iterator());//调用已注册服务中的文件列表
			
			fileDialog.setVisible(true);
			// The choice is read from the panel's public YES_OR_NO field; any value other than
			// "yes" ends the action without deleting.
			if(fileDialog.YES_OR_NO.equals("yes"))
			{
                String diagramName = fileDialog.getSelectFile();
                
                
                JTabbedPane diagrams = DesignerApplet.getApplet().getTabbed();
                // Open diagrams are matched by tab title, so the check depends on tabs being
                // titled with the stored diagram name.
                int count = diagrams.getTabCount();//判断要删除的流程有没有打开
                for(int i = 0; i < count; i++){
                    String openName = diagrams.getTitleAt(i);
                    // The name must match the title exactly, including case.
                    if (diagramName.equals(openName)) {
                        JOptionPane.showMessageDialog(null,"该流程图处于打开状态，不能删除。");
                    	return;
                    }    
                }
                // When canDelete returns false, the running-instance message is shown and nothing
                // is removed.
                if(diagramManager.canDelete(diagramName)){
                    int option = JOptionPane.showConfirmDialog(null,"您真的要删除该流程图吗？删除后将无法恢复。");
                    // Only YES deletes; NO, CANCEL or closing the confirm dialog leave the diagram
                    // in place.
                    if (option == JOptionPane.YES_OPTION){
                       
                    	diagramManager.removeDiagramByName(diagramName);
                    	JOptionPane.showMessageDialog(null,"流程删除成功");
                    }
                }else{
                	JOptionPane.showMessageDialog(null,"流程有正在运行的实例,不能删除");
                }
           
            }
		} catch (Exception e1) {
			// Remote or dialog failures are only printed; the user sees no message, and nothing
			// shows whether the removal took place.
			e1.printStackTrace();
		}
	}
}
