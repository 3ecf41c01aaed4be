/*
 * Models one actor lane of the workflow designer: a vertical Swing column whose children are an
 * ActorHead followed by alternating ActivityGlue and Activity components. A lane is built either
 * empty through add(), which lays down head, glue, activity, glue, or from an XML element. The XML
 * path restores the selector by reflection and rebuilds the children in document order. Width
 * follows ACTOR_WIDTH times the current diagram scale, and every layout pass asks the diagram to
 * redraw its lines. The um methods make the change and then register an undoable edit with the
 * diagram's undo manager, and toElement writes the lane back out but requires a selector.
 */
package com.syratra.workflow.define;

import com.syratra.workflow.perform.ActorSelector;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 描述：执行者
 */
public class Actor extends FlowComponent{

    
    private static final long serialVersionUID = -8397204174683748719L;

    public static final int ACTOR_WIDTH = 80;

    /**
     * Counter shared by all instances for default names: the first no-argument Actor is named
     * 执行者1, the next 执行者2, and so on; it is never reset.
     */
    private static int maxID = 1;

    /**
     * 选择器的类名
     */
    private String selectorName = "";
    
    /**
     * actor名
     */
    private String actorName = "";

    /**
     * 相应的选择器
     */
    private ActorSelector selector = null;

    /**
     * 此执行者的执行者头
     */
    public ActorHead actorHead = null;
    
    private int actorIndex;
    
    /**
     * Filled from the current children by setActivities, so it matches the lane only right after
     * that call.
     */
    private LinkedList activitiesOfActor = new LinkedList();
    
    public Actor(){
        this("执行者" + maxID);
        maxID++;
    }
    public ActorHead getActorHead(){
        return actorHead;
    }
    
    public void setActivities(){
        activitiesOfActor.clear();
        Component[] comps = this.getComponents();
        for(int i = 0;i < comps.length;i++){
            if(comps[i] instanceof Activity)
                activitiesOfActor.add(comps[i]);
        }    
    }
    
    public LinkedList getActivities(){
    	// Refreshes before returning, so callers get the children present now; the same list
    	// object is cleared and reused on each call.
    	setActivities();
    	return activitiesOfActor;
    }
    
    public LinkedList getGlues(){
        LinkedList glues = new LinkedList();
        Component[] comps = this.getComponents();
        for(int i = 0;i < comps.length;i++){
            if(comps[i] instanceof ActivityGlue)
                glues.add(comps[i]);
        }  
        return glues;
    }
    
    public Actor(String name){
        super(null);
        this.name = name;
        this.actorName = name;
        setLayout(new javax.swing.BoxLayout(this, BoxLayout.Y_AXIS));
        
        float scale = DesignerApplet.getApplet().getCurDiagram().getScale();
        
        // Width is ACTOR_WIDTH scaled and truncated, e.g. scale 1.5 gives 120 px; height is left
        // open so the lane can stretch.
        this.setMaximumSize(new Dimension((int)(ACTOR_WIDTH*scale), Integer.MAX_VALUE));
        this.setPreferredSize(new Dimension((int)(ACTOR_WIDTH*scale), 0));
        this.setMinimumSize(new Dimension((int)(ACTOR_WIDTH*scale), Integer.MAX_VALUE));
    }

    public Actor(Element e){
        this(e.getAttribute("name"));
        // parseInt sits outside the try, so an absent or non-numeric id aborts construction with
        // NumberFormatException.
        this.setId(Integer.parseInt(e.getAttribute("id")));
        selectorName = e.getAttribute("selector");
        try{
            // If the class cannot be loaded or created, the error is only printed and selector
            // stays null, which later makes toElement throw.
            selector = (ActorSelector) Class.forName(selectorName).newInstance();
            //参数加载
            if(e.getElementsByTagName(selectorName).getLength() > 0){
                // Selector parameters are read from a descendant element whose tag is the
                // selector's class name.
                selector.fromXMLElement(
                    (Element)e.getElementsByTagName(selectorName).item(0));
            }
        }catch(Exception ie){
            ie.printStackTrace();
        }
        NodeList nl = e.getChildNodes();
        // Children are added in document order, so the saved sequence of head, glues and
        // activities is kept; nodes matching none of the three names, such as whitespace text, are
        // skipped.
        for(int i = 0;i < nl.getLength();i++){
            //读入活动
            if(nl.item(i).getNodeName().equals("Activity")){
                Activity activity = new Activity((Element)nl.item(i));
                add(activity);
            }
            //读入活动串
            else if(nl.item(i).getNodeName().equals("ActivityGlue")){
                ActivityGlue activityGlue = new ActivityGlue((Element)nl.item(i));
                add(activityGlue);
            }else if(nl.item(i).getNodeName().equals("ActorHead")){
                // The head is created after selectorName is set above, so its icon reflects the
                // loaded selector.
                actorHead = new ActorHead((Element)nl.item(i),this);
                add(actorHead);
                
            }

        }
    }

    public void doLayout(){
        super.doLayout();
        WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
        // Redraws the diagram's lines after each layout so they follow moved activities.
        diagram.updateLine();
    }

    public Dimension getPreferredSize(){
        int width = super.getPreferredSize().width;
        // Height comes from the layout so the lane grows with its children, while width stays the
        // scaled preferred width.
        int height = this.getLayout().preferredLayoutSize(this).height;
        return new Dimension(width,height);
    }

    public void add(){

        // Builds a fresh lane as head, glue, activity, glue; a new actor has no selector name yet,
        // so the head shows the default icon.
        actorHead = new ActorHead(this);
        add(actorHead);

        ActivityGlue glue = new ActivityGlue();
        add(glue);
        Activity activity = new Activity();
        addActivity(activity,glue);
        scrollRectToVisible(actorHead.getBounds());
    }
    public void addActivity(Activity activity,ActivityGlue glue){
        // Putting the activity right after the given glue and a new glue after it keeps glues and
        // activities alternating: for [head, g1, a1, g2] and glue g1, index 2 gets the activity
        // and index 3 the new glue.
        int index = getIndex(glue) + 1;

        add(activity,index);

        ActivityGlue newGlue = new ActivityGlue();
        add(newGlue,index + 1);

        validate();
        //必须的，否则scrollRect..方法不会产生正确效果
        scrollRectToVisible(newGlue.getBounds());
        
        // When the diagram has a transfer, the new activity receives its activity panels.
        Transfer transfer = DesignerApplet.getApplet().getCurDiagram().getTransfer();
        if(transfer != null){
            activity.setActivityPanel(
                transfer.getActivityPanels());
        }
        

    }
    public void umAddActivity(Activity activity,ActivityGlue glue){

        addActivity(activity,glue);
        
        WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
        
        // Records the activity's position after insertion; the undo edit is given that position
        // minus one.
        activity.setActivityIndex(getIndex(activity));
        int i = activity.getActivityIndex() - 1;
        diagram.getUndoManager().addEdit(new AddActivityUndoableEdit(this,activity,i));
        
        diagram.resetDo();

    }
    
    public String getSeletorName(){
        return selectorName;
    }
    public void setSelectorName(String selectorName){
        this.selectorName = selectorName;    
    }
    
    public ActorSelector getSelector(){
        return selector;
    }

    public void setSelector(ActorSelector newSelector){
        selector = newSelector;
    }

    public void delete(){
        WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
        // After each deleted activity, j is reset to 0 because deletion may shift the children;
        // with the loop increment, the scan resumes at index 1.
        for(int j = 0;j < getComponentCount();j++){
            if(getComponent(j) instanceof Activity){
                ((Activity)getComponent(j)).delete();
                j=0;
            }
        }
        // Removes the lane from the diagram once its activities have been deleted.
        diagram.remove(this);
        

    }
    public void umDelete(){
        WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
        Box box = diagram.getBox();
        // Stores this lane's position in the diagram box; the edit gets it minus one, along with
        // the refreshed activity list and every diversion touching those activities.
        actorIndex = getIndex(box,this);
        setActivities();
        diagram.getUndoManager().addEdit(new DeleteActorUndoableEdit(this,diagram,actorIndex - 1,getDiversions()));
    }
    public LinkedList getDiversions(){
        LinkedList diversions = new LinkedList();
        Iterator temp;
        WorkflowDiagram diagram = DesignerApplet.getApplet().getCurDiagram();
        // getActivities rebuilds the list on each call, so every pass re-reads the current
        // children.
        for(int i=0;i<getActivities().size();i++){
            temp = diagram.getDiversionsOfActivity((Activity)getActivities().get(i)).iterator();
            while(temp.hasNext())
                diversions.add((Diversion)temp.next());
        }
            return diversions;
    }
    public int getActorIndex() {
        return actorIndex;
    }
    public void setActorIndex(int index) {
        actorIndex = index;
    }
    
    public void setScale(WorkflowDiagram curdiagram){
        float scale = curdiagram.getScale();
        this.setMaximumSize(new Dimension((int)(ACTOR_WIDTH*scale), Integer.MAX_VALUE));
        this.setPreferredSize(new Dimension((int)(ACTOR_WIDTH*scale), 0));
        this.getActorHead().setMaximumSize(new Dimension(Integer.MAX_VALUE, (int)(ActorHead.ACTORHEAD_HEIGHT*scale)));
        this.getActorHead().setPreferredSize(new Dimension(Integer.MAX_VALUE, (int)(ActorHead.ACTORHEAD_HEIGHT*scale)));
        for(int i=0;i<getActivities().size();i++){
            Activity activity = (Activity)getActivities().get(i);
            activity.setScale(curdiagram);
        }
        int glueCount = getGlues().size();
        // The glue list is collected anew on each pass, since getGlues builds a new list every
        // call.
        for(int j=0;j<glueCount;j++){
            ActivityGlue glue = (ActivityGlue)getGlues().get(j);
            glue.setScale(curdiagram);
        }
        this.revalidate();
        this.repaint();
    }
    

    /* (non-Javadoc)
     * @see com.syratra.workflow.define.BasicComponent#toElement(org.w3c.dom.Document)
     */
    public Element toElement(Document doc) throws Exception{
    	// Syncs actorName with the edited head text before writing, so getName returns the saved
    	// name.
    	actorName = actorHead.getText();
        String className = this.getClass().getName();
        // The tag is the simple class name, e.g. Actor.
        Element e =
            doc.createElement(
                className.substring(className.lastIndexOf(".") + 1));
        e.setAttribute("id",Integer.toString(getId()));
        e.setAttribute("name",actorHead.getText());
        e.setAttribute("selector",this.getSeletorName());

        ActorSelector selector = this.getSelector();
        // A lane without a selector cannot be written; the message asks the user to choose one.
        if(selector == null)
            throw new RuntimeException("请选择人员选择器");
        else{
            Element ele = selector.toXMLElement(doc);
            if(ele != null){
                e.appendChild(ele);
            }
        }
        // Only BasicComponent children are written, in on-screen order, which the XML constructor
        // reads back in the same order.
        Component[] components = this.getComponents();
        for(int i = 0;i < components.length;i++){
            if(components[i] instanceof BasicComponent){
                e.appendChild(((BasicComponent)components[i]).toElement(doc));
            }
        }
        return e;
    }

    /* (non-Javadoc)
     * @see com.syratra.workflow.define.FlowComponent#showPropertiesDialog()
     */
    public void showPropertiesDialog(){
        ActorPropertiesDialog dlg = new ActorPropertiesDialog(this);
        dlg.setVisible(true);
    }
    
    /**
     * Overrides the component name with the actor name, last synced from the head text in
     * toElement.
     */
    public String getName(){
    	return actorName;
    }
	

}
