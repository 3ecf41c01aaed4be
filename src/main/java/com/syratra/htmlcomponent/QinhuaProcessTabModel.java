/*
 * Builds the tab list for a process page. init takes the process id from the request, and getTabs
 * looks up the tab set named by the component's tabs attribute in the properties document. It
 * keeps each tab whose activity is empty or present in the process instance. The result joins each
 * tab's toString with commas after substituting the id into its url.
 */
package com.syratra.htmlcomponent;

import com.syratra.PropertiesService;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QinhuaProcessTabModel implements HTMLTabModel {
    public String getTabs(){
        // Without an id there are no tabs, and null is returned before any lookup.
        if(id==null || id.equals("")) return null;
        
        String result="";
        
        // setComponent must have been called before getTabs, since the tabs attribute is read from
        // the component's element.
        ProcessInstance pi = ProcessInstanceManager.getProcess(id);
        String tabsName=component.getElement().getAttribute("tabs");

        if(tabsName==null || tabsName.equals(""))
            throw new RuntimeException("没有配置选项卡名");

        Element e=PropertiesService.getDocument().getDocumentElement();
        NodeList nl=e.getElementsByTagName(tabsName);

        // The tab set name must match exactly one element in the properties document; zero or
        // several matches both throw.
        if(nl.getLength()!=1)
            throw new RuntimeException("属性文件里无选项卡："+tabsName);

        e=(Element)nl.item(0);

        nl=e.getElementsByTagName("tab");
        
        for(int i=0;i<nl.getLength();i++){
            e=(Element)nl.item(i);
            
            if(canSee(e,pi)){
                HTMLTab tab = new HTMLTab();
                String name=e.getAttribute("name");
                tab.setTitle(name);
                String url=e.getAttribute("url");
                
                // Every #id# in the url is replaced. For example, view?pid=#id# with id 42 becomes
                // view?pid=42.
                url = url.replace("#id#",id);
                tab.setAutoLoad(url);
                // Each visible tab is prefixed with a comma, and the first comma is cut off below.
                // No visible tabs yields null, not an empty string.
                result +="," + tab.toString();
            }
        }
        
        if(!result.equals(""))
            return result.substring(1);
        else
            return null;
    }
    
    private boolean canSee(Element e,ProcessInstance pi){
        String activity=e.getAttribute("activity");
        
        // A tab without an activity attribute is always shown.
        if(activity==null || activity.equals("")) return true;
        
        // A tab tied to an activity is shown only when the process instance has an activity with
        // that definition id.
        ActivityInstance ai = pi.getActivityByDefId(activity);
        
        if(ai!=null) return true;
        
        return false; 
    }
    
    public void init(HttpServletRequest request) throws Exception {
        // The id is read once at init, and service does not change it.
        this.id=request.getParameter("id");
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }
    
    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    }
    
    private String id;
    private HTMLBasicComponent component;
}
