package com.syratra.workflow.perform;

import java.io.Serializable;
import java.util.LinkedList;

import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * The <code>ActorSelector</code> provider the interface of defining the user
 * selectors.
 * </p>
 * 
 */
public interface ActorSelector extends Serializable {
    /**
     * ActorDef.createSelector instantiates implementations by reflection, so each needs a public
     * no-arg constructor.
     */
    public LinkedList getResult();

    public void setActivityDef(ActivityDef activityDef);

    public ActivityDef getActivityDef();

    public JPanel getTemplatePanel();

    public void save();

    public void refresh();

    public Element toXMLElement(Document document);

    /**
     * Counterpart of toXMLElement; it should read back what that writes.
     */
    public void fromXMLElement(Element element);
    
    /**
     * 需要确认参与者
     * @return
     */
    public boolean isAffirm();
    
    /**
     * 根据参与者表达式，能否自动选择参与者 
     * @return
     */
    public boolean canAutoSelect();
}
