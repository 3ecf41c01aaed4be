/*
 * Handles two record actions from the list page before the normal table rendering. A "return"
 * action clears the borrower fields of one record and resets its status. An "adddeletemarker"
 * action soft-deletes each selected record by stamping a flag, a time and the acting user. Both
 * run inside service and then hand the request to the parent adapter, so the table is drawn from
 * data that already includes the changes.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.tools.BSCalendar;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatumesListTableModel extends HTMLBasicTableModelAdapter
{
    
    public DatumesListTableModel()
    {
        super();
    }



    public void service(final HttpServletRequest request,final HttpServletResponse response) throws Exception
    {
        String action = request.getParameter("action");
        if(action != null && action.equals("return"))
        {
            // returnid names the single record to hand back; only one record is returned per
            // request.
            String returnID = request.getParameter("returnid");
            disposeReturn(returnID);
        }else if(action != null && action.equals("adddeletemarker"))
        //标记为删除
        {
            // Selected ids arrive in a parameter named after this component, e.g.
            // "resultdarpent_list" for a component named list.
            String selectedValue = request.getParameter("resultdarpent_" + super.component.getName());

            addDeleteMarker(selectedValue);
        }
        // Runs after either action so the rebuilt table reflects the updates; with an absent or
        // unknown action the table only renders.
        super.service(request,response);
    }

    private void addDeleteMarker(String selectedValue)
    {
        // One timestamp is taken before the loop, so every record marked in the same request
        // shares the same deletetime.
        String nowTime = BSCalendar.now().toString("yyyy-mm-dd hh:tt:ss");
        // Ids are comma separated, e.g. "12,15" marks two entities; a string with no tokens marks
        // nothing.
        StringTokenizer st = new StringTokenizer(selectedValue,",");

        while(st.hasMoreTokens())
        {
            String id = st.nextToken();
            Entity entity = (Entity)EntityManager.getInstance().getObject(id);
            // Records are flagged rather than removed; the look filters that test "isdeleted"
            // equal to "true" decide where they appear.
            entity.getAttributes().put("isdeleted","true");
            entity.getAttributes().put("deletetime",nowTime);
            entity.getAttributes().put("deleteuser",super.loginUser.getAttributes().get("name"));

            try
            {
                entity.update();
            }catch(Exception e)
            {
                // Each entity is saved on its own, so entities handled before a failing one keep
                // their update when the wrapped exception is thrown.
                throw new RuntimeException(e);
            }
        }
    }

    private void disposeReturn(String id)
    {
        try
        {
            Entity entity = (Entity)EntityManager.getInstance().getObject(id);
            // Borrower and borrow time are set to empty strings rather than removed, and the
            // status is set to the fixed in-archive value.
            entity.getAttributes().put("borrowman","");
            entity.getAttributes().put("borrowtime","");
            entity.getAttributes().put("habitus","在档");

            entity.update();
        }catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
