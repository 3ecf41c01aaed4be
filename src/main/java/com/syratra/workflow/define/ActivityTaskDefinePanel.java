/*
 * Provides the activity property panel where a user picks one named task, and writes that choice
 * into an XML element. The static getTasks map pairs each name in the comma-separated
 * "activitytask"/"name" property with the class at the same position in "activitytask"/"class".
 * The map is built once and then reused. The inner TaskSelectPropertyBox holds two strings: temp,
 * the latest choice from the combo box or from XML, and persistence, the value refresh resets the
 * combo box to. fromXMLElement sets both strings, while toXMLElement reads the choice through
 * getSelectValue, which also copies temp into persistence.
 */
package com.syratra.workflow.define;

import com.syratra.workflow.support.ActivityPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActivityTaskDefinePanel extends ActivityPanel{
    
    private static final long serialVersionUID = -2163171374836742342L;
    /**
     * Cache of task name to class name, shared by every panel; it stays null until a getTasks call
     * completes.
     */
    private static Map tasks;
    
    private TaskSelectPropertyBox task;
    
    public static Map getTasks(){
        try{
            if(tasks != null){
                return tasks;
            }
            Map built = new HashMap();
            String name =
                DesignerApplet.getApplet().getPropertiesService().getProperty("activitytask","name");
            String c = 
                DesignerApplet.getApplet().getPropertiesService().getProperty("activitytask","class");
            String[] names = name.split(",");
            String[] cs = c.split(",");
            // Names and classes are matched by position: "a,b" with "x.A,x.B" gives a→x.A and
            // b→x.B. A class list shorter than the name list makes cs[i] throw, which surfaces as
            // a RuntimeException and leaves the cache null, so the next call tries again.
            for(int i = 0; i < names.length; i++){
                built.put(names[i],cs[i]);
            }
            tasks = built;
            return tasks;
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }
    
    public ActivityTaskDefinePanel(){
        Box box = new Box(BoxLayout.Y_AXIS);
        add(new JScrollPane(box));
        task = new TaskSelectPropertyBox();
        box.add(task);
    }
    
    public ActivityPanel getActivityPanel(){
        return this;
    }

    public void save(){
        task.save();
    }
    
    public void refresh(){
        task.refresh();
    }
    
    public org.w3c.dom.Element toXMLElement(org.w3c.dom.Document doc){
        org.w3c.dom.Element elem = doc.createElement(this.getClass().getName());
        elem.setAttribute("taskname", task.getSelectValue());
        // A blank selection (the leading " " item) or a name not in the map yields no class, so
        // taskclass is written as an empty string.
        String cname = (String)getTasks().get(task.getSelectValue());
        if(cname == null){
            cname = "";
        }
        elem.setAttribute("taskclass", cname);
        return elem;
    }
    
    public void fromXMLElement(org.w3c.dom.Element e){
        task.fromElement(e);
    }

    class TaskSelectPropertyBox extends JPanel implements ActionListener{
        
        private static final long serialVersionUID = 2368853310867819290L;
        
        JLabel label;
        String labelValue;
        JComboBox taskValues;
        String temp = "";
        String persistence = "";
        Element element;
        TaskSelectPropertyBox(){
            super();
            this.setLayout(new GridLayout(1,3));
            label = new JLabel("选择任务");
            taskValues = new JComboBox();    // 任务
            // The blank first item lets the box show no task; the remaining items follow the map's
            // iteration order, which HashMap does not fix.
            taskValues.addItem(" ");
            Iterator iter = getTasks().entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry entry = (Map.Entry)iter.next();
                taskValues.addItem(entry.getKey());
            }
            taskValues.addActionListener(this);
            this.add(label);
            this.add(taskValues);
            this.add(new JLabel());
        }
        public void setTempData(String temp){
            this.temp = temp;
        }
        public String getTempDate(){
            return temp;
        }
        public String getPersistence(){
            return  persistence;
        }
        public void setPersistence(String data){
            persistence = data;
        }
        public String getSelectValue(){
            // Reading the choice also commits it as the value that refresh will restore.
            persistence = temp;
            return persistence;
        }
        public void save(){
            // Copies the current combo selection into temp; unlike actionPerformed, this does not
            // check for a null selection.
            temp = taskValues.getSelectedItem().toString();
        }
        public void refresh(){
            taskValues.setSelectedItem(persistence);
        }
        public void toElement(Element elem){
        }
        public void fromElement(Element element){
            // Per DOM, an absent taskname attribute reads as the empty string, and both temp and
            // persistence take that value.
            temp = element.getAttribute("taskname");
            persistence = temp;
        }
        public void actionPerformed(ActionEvent e){
            if(taskValues.getSelectedItem() != null){
                temp = taskValues.getSelectedItem().toString();
            }
        }
        
    }
    
}
