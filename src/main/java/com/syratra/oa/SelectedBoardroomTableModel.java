/*
 * Table model for a meeting-room picker popup. service reloads every boardroom SimpleEntity on
 * each request and fills a four-column table: column 1 shows the room title, and column 2 holds a
 * check input named after the room ID. On action=confirm with a selectedresult ID, the chosen
 * room's title is passed to the DisposeSelectResult obtained in init, keyed by elementname. If the
 * ID is not a listed boardroom, an empty string is passed instead. The page then submits the
 * opener's first form and closes the window.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.util.ComponentHelper;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SelectedBoardroomTableModel implements HTMLTableModel
{
    private DisposeSelectResult disposeSelectResult=null;
    private String elementName="";
    private HTMLBasicComponent component=null;
    private LinkedList boardrooms=new LinkedList();

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        // Columns 0 and 3 are spacer cells, as getType shows.
        return 4;
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#getColumnName(int)
     */
    public String getColumnName(int index)
    {
        // Only column 1 gets a header, "会议室名称"; the other headers are blank.
        if(index==1){ return "会议室名称";}
        return "";
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#getColumnEname(int)
     */
    public String getColumnEname(int index)
    {
        return "";
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#getDatas()
     */
    public Object getDatas()
    {
        return null;
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#getRowCount()
     */
    public int getRowCount()
    {
        // This stays 0 until service has loaded the boardroom list.
        if(boardrooms.size()>0){return boardrooms.size();}
        return 0;
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#getType(int)
     */
    public String getType(int col)
    {
        if(col==1){ return "td";}
        if(col==2){ return "check";}
        return "space";
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#setCondition(java.lang.String)
     */
    public void setCondition(String condition)
    {
    }

    /**
     * @see com.syratra.htmlcomponent.HTMLTableModel#modifyCellValue(org.w3c.dom.Element, org.w3c.dom.Document, int, int)
     */
    public void modifyCellValue(Element td, Document doc, int row, int col)
    {
        // row indexes the list loaded by service, so service must run before cells are rendered.
        SimpleEntity se=(SimpleEntity)boardrooms.get(row);
        if(col==1)
        {
            String title=(String)se.getAttributes().get("title");
            if(title==null) title="";
            ExtendElement.replaceElementContext(td, doc.createTextNode(title));
        }
        if(col==2)
        {
            Element input=(Element)td.getElementsByTagName("input").item(0);
            input.setAttribute("name",se.getID());
            String onclick=input.getAttribute("onclick");
            // Every "result" in the template handler becomes the room ID. For example,
            // pick('result') for ID r7 becomes pick('r7').
            onclick=onclick.replaceAll("result",se.getID());
            input.setAttribute("onclick",onclick);
        }
    }

    public void init(HttpServletRequest request) throws Exception
    {
        elementName=request.getParameter("elementname");
        disposeSelectResult=ComponentHelper.getDisposeSelectResult(request);
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        boardrooms=EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity",
        "entitytype","boardroom");
        String action=request.getParameter("action");
        String selectid=request.getParameter("selectedresult");
        // Without confirm, the request only refreshes the room list.
        if(action!=null&&action.equals("confirm")&&selectid!=null)
        {
            SimpleEntity se=getBoardroomOfSelected(selectid);
            disposeSelected(se);
            // setComponent must have been called before a confirm arrives.
            component.getPage().showMessage("opener.document.forms[0].submit();window.close();");
        }
        
    }

    public void setComponent(HTMLBasicComponent component)
    {
        this.component=component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception
    {
    }
    
    public SimpleEntity getBoardroomOfSelected(String selectid)
    {
        SimpleEntity result=(SimpleEntity) EntityManager.getInstance().getObject(selectid);
        // An ID whose object is not among the loaded boardrooms yields null.
        if(boardrooms.contains(result))  return result;
        return null;
    }
    private void disposeSelected(SimpleEntity se)
    {
        String boardName="";
        // A missing room or title gives an empty name, so the opener field is set to empty rather
        // than left unchanged.
        if(se!=null)
        {
            boardName=(String)se.getAttributes().get("title");
            if(boardName==null) boardName="";
        }
        else
        {
            boardName="";
        }
        Hashtable result=new Hashtable();
        // Single-entry table keyed by the opener element name. A null elementName would make
        // Hashtable.put throw.
        result.put(elementName,boardName);
        disposeSelectResult.dispose(result);
        
    }
}
