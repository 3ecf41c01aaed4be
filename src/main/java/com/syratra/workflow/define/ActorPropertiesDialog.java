/*
 * Modal dialog for choosing and configuring an actor's selector. On open it queries a table of
 * selector display names and class names, fills a combo box with the names, preselects the actor's
 * current class and shows that selector's template panel on a second tab. Choosing another entry
 * builds a new selector of that class, while choosing the original class again restores the
 * actor's own selector. Confirming calls update, which stores the class name and selector on the
 * actor and saves the selector's settings, then refreshes the head icon.
 */
package com.syratra.workflow.define;

import com.syratra.Tools;
import com.syratra.dbtools.DBToolsRMI;
import com.syratra.workflow.perform.ActorSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ActorPropertiesDialog extends JDialog
    implements ActionListener,ItemListener{

    private static final long serialVersionUID = -4692283380325356789L;

    private Actor actor = null;
    private ActorSelector actorSelector = null;
    private JTabbedPane tab = new JTabbedPane();

    private JPanel selectorPane = new JPanel();
    private JPanel pane = new JPanel();
    private String selectorName = "";
    /**
     * Query result whose row 0 is the table head; combo index i stands for row i + 1, with column
     * 0 the display name and column 1 the class name.
     */
    private String[][] avialabeSelectorClass = null;
    private JComboBox transCombox = new JComboBox();
    

    
    private JButton buttonConfig = null;
    private JButton buttonCancel = null;

    public ActorPropertiesDialog(Actor owner){
        super((Frame)Tools.getParentWindow(owner));
        this.setModal(true);
        actor = owner;
        this.setBackground(new Color(204,204,204));
        
        try{
        	DesignerApplet applet = DesignerApplet.getApplet();
        	DBToolsRMI dbTools = applet.getDBTools();
        	avialabeSelectorClass = 
        		dbTools.queryWithTableHead(
			"select cname, actorselectorclassname from t_actorselector_class");
            // An actor with no selector is given one of the first data row's class at once, so it
            // keeps that default even if the dialog is cancelled.
            if(owner.getSelector() != null){
                selectorName = owner.getSeletorName();
                actorSelector = owner.getSelector();
            }
            else{
                actorSelector = (ActorSelector)Class.forName(avialabeSelectorClass[1][1]).newInstance();
                actor.setSelector(actorSelector);
                actor.setSelectorName(avialabeSelectorClass[1][1]);
                selectorName = actor.getSeletorName();
            }
            // Runs before the item listener is added at the end of the constructor, so filling and
            // preselecting the combo does not fire itemStateChanged.
            setAvialabeSelectorClass();
        }catch(Exception e){
	    e.printStackTrace();
        }

        this.setSize(400,300);
        this.setLocation(300,185);
        this.getContentPane().add(tab);
        this.getContentPane().setBackground(new Color(204,204,204));

        tab.add("人员选择器",selectorPane);
        tab.add("人员选择器属性",new JScrollPane(pane));
        tab.setBackground(new Color(204,204,204));
        selectorPane.setBackground(new Color(204,204,204));

        pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
        pane.setBackground(new Color(204,204,204));
    	selectorPane.add(BorderLayout.NORTH,new JLabel("请选择人员选择器类型："));
    	selectorPane.add(BorderLayout.CENTER,transCombox);
        transCombox.setBackground(new Color(255,255,255));
        
        
		// Read again from the actor: by this point createSelector has matched the original class
		// and left the actor's selector in place, so its panel is shown and its settings loaded.
		actorSelector = actor.getSelector();
		if(actorSelector != null){
			JPanel ast = actorSelector.getTemplatePanel();
			if(ast != null){
				pane.add(ast);
			}
            actorSelector.refresh();
		}

        JPanel panel = new JPanel();
        this.getContentPane().add(BorderLayout.SOUTH,panel);
        panel.setBackground(new Color(204,204,204));
        buttonConfig = new JButton("确认");
        this.getRootPane().setDefaultButton(buttonConfig);
        buttonConfig.setBackground(new Color(204,204,204));
        panel.add(buttonConfig);
        buttonConfig.addActionListener(this);

        buttonCancel = new JButton("取消");
        buttonCancel.setBackground(new Color(204,204,204));
        panel.add(buttonCancel);
        buttonCancel.addActionListener(this);
    	transCombox.addItemListener(this);
    }

    

    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e){
    	String newSelectorName = 
    		avialabeSelectorClass[transCombox.getSelectedIndex()+1][1];
    	// JComboBox reports both the deselected and the newly selected item; only the selection
    	// event rebuilds the selector.
    	if(e.getStateChange() == ItemEvent.SELECTED){
    		// createSelector decides whether a new selector is needed for the chosen class.
    		createSelector();
    	}
    }

    public void actionPerformed(ActionEvent ev){
        if(ev.getSource().equals(buttonConfig)){
            // Confirm acts only when a selector exists and its isAffirm check passes; otherwise
            // the dialog stays open.
            if(avialabeSelectorClass != null && actorSelector != null && actorSelector.isAffirm()){
            	update();
            	this.dispose();

                // The icon is recomputed from the class name that update has just stored.
                ActorHead actorHead = actor.getActorHead();
                String selector = actor.getSeletorName();
                selector = IconResource.getIconName(selector);
                ImageIcon imageIcon = IconResource.getIcon(selector);
                actorHead.setImage(imageIcon);
                 actorHead.repaint();
            }
        }
        if(ev.getSource().equals(buttonCancel)){
            this.dispose();
        }
    }

	public void update(){
		String newSelectorName = 
            avialabeSelectorClass[transCombox.getSelectedIndex()+1][1];
		actor.setSelectorName(newSelectorName);
		actor.setSelector(actorSelector);
		actorSelector.save();
	}
    
	public void createSelector(){
		// Choosing the class the dialog opened with restores the actor's existing selector and its
		// settings instead of creating a new one.
		if(avialabeSelectorClass[transCombox.getSelectedIndex()+1][1].equals(selectorName)){
			// Compares by identity; if the actor's own selector is already shown, nothing is
			// rebuilt, so edits made in its panel are kept.
			if(actorSelector != actor.getSelector()){
				actorSelector = actor.getSelector();
				JPanel ast = actorSelector.getTemplatePanel();
				pane.removeAll();
				if(ast != null){
					pane.add(ast,BorderLayout.CENTER);
				}
				actorSelector.refresh();
			}
			return;
		}
		try{
		  // Any other class gets a fresh instance with its own defaults; the actor keeps its old
		  // selector until confirm calls update.
		  actorSelector = 
              (ActorSelector)Class.forName(
			    avialabeSelectorClass[transCombox.getSelectedIndex()+1][1]).newInstance();
			JPanel ast = actorSelector.getTemplatePanel();
			pane.removeAll();
			if(ast != null){
				pane.add(ast,BorderLayout.CENTER);
			}
		}catch(Exception e){
            e.printStackTrace();
			// Load or creation failures are printed and reported with a message asking for a
			// correct selector class name.
			JOptionPane.showMessageDialog(
				null,
				"必须正确输入人员选择器类名");
		}
	}
	public void setAvialabeSelectorClass(){
		transCombox.setEditable(false);
		int index = 0;
		// Starts at 1 to skip the head row; if several rows hold the current class the last one
		// wins, and with no match the first entry is selected.
		for(int i = 1;i<avialabeSelectorClass.length;i++){
			if(avialabeSelectorClass[i][1].equals(selectorName)){
				index = i-1;
			}
			transCombox.addItem(avialabeSelectorClass[i][0]);
		}
		transCombox.setSelectedIndex(index);	
		// Shows the selected class's selector; on open the selection matches the original class,
		// so no new instance is made.
		createSelector();
	}
}
