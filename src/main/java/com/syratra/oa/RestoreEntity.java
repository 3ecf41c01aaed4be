/*
 * Records a return of consumables. After the normal attribute update, a "confirm" action adds the
 * posted "consumenum" to the matching HaoCaiEntity record, or creates that record in t_haocai if
 * none exists. A record matches on parent id, the component's "useentitytype" attribute,
 * "consumename" and "consumeguige".
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.tools.StringTool;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class RestoreEntity extends SimpleEntity
{
	private static final long serialVersionUID = -7484228402133977511L;
	private String useEntityType="";
	public RestoreEntity()
    {
        super();
    }
    public RestoreEntity(Hashtable attr)
    {
        super(attr);
    }
    public void updateAttributes(Hashtable hashtable) throws Exception
    {
    	// Sets parentid before the superclass saves, so the stored record always carries the
    	// current parent.
    	getAttributes().put("parentid",parentID);
    	super.updateAttributes(hashtable);
    	if(action!=null&&action.equals("confirm"))
    	{
    		HaoCaiEntity entity=getEntity(hashtable);
    		if(entity!=null)
    		{
    			String inputNum=(String)hashtable.get("consumenum");
    			String currentNum=(String)entity.getAttributes().get("consumenum");
    			// The posted quantity is added to the stored one, for example "3" and "5" give
    			// "8".
    			String count=add(inputNum,currentNum);
    			entity.getAttributes().put("consumenum",count);
    			entity.setLoginUser(loginUser);
    			entity.update();
    		}else{
    			hashtable.put("tablename","t_haocai");
    			hashtable.put("entitytype",useEntityType);
    			hashtable.put("parentid",parentID);
    			// The new record gets its id from SequenceFind, together with the same parent and
    			// entity type used by getEntity, so the next confirm finds it and adds to it.
    			hashtable.put("id",String.valueOf(SequenceFind.getID()));
    			HaoCaiEntity newEntity=(HaoCaiEntity)EntityManager.newObject("com.syratra.oa.HaoCaiEntity",hashtable);
    			newEntity.setLoginUser(loginUser);
    			newEntity.insert();
    		}
    	}
    }
    private String add(String firstNum,String secondNum)
    {
    	int firstInt=StringTool.stringToInt(firstNum);
    	int secondInt=StringTool.stringToInt(secondNum);
    	return String.valueOf(firstInt+secondInt);
    }
    public void init(HttpServletRequest request) throws Exception
    {
    	super.init(request);
    	// init must run before updateAttributes, because getEntity and the insert path both use
    	// this type.
    	useEntityType=this.BasicComponent.getElement().getAttribute("useentitytype");
    }
    /**
     * 1.parentid 2.entitytype 3.consumename 4.consumeguige
     */
    private HaoCaiEntity getEntity(Hashtable ht)
    {
    	try
		{
	    	Hashtable cond=new Hashtable();
	    	cond.put("parentid",parentID);
	    	cond.put("entitytype",useEntityType);
	    	cond.put("consumename", (String)ht.get("consumename"));
	    	cond.put("consumeguige", (String)ht.get("consumeguige"));
	    	// Only the first match is used when several records share these keys.
	    	LinkedList datas=EntityManager.getInstance().getObjects("com.syratra.oa.HaoCaiEntity", cond);
	    	if(datas.size()>0)
	    	{
	    		return (HaoCaiEntity)datas.get(0);
	    	}else{
	    		return null;
	    	}
		}catch(Exception e){
			// Checked failures from the lookup are rethrown unchecked, so they still end
			// updateAttributes.
			throw new RuntimeException(e);
		}

    }
}
