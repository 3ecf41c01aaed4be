/*
 * Static helpers over the resource tree and its rights: they walk parent links upward, filter a
 * resource's Right list by target resource, and merge in rights held through a user's roles.
 * getRights is the base filter that hasRight and getUserRights build on, while add renumbers
 * sibling positions before reparenting a resource.
 */
package com.syratra.resource;

import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 用于获得两个资源之间权限所包含的信息。
 * 
 */
public class ResourceTool
{

	
	/**
	 * 获得资源的路径
	 * @param resource
	 * @return
	 */
	public static String getFullPathName(Resource resource) 
	{
		// Names are appended from the given resource up to the root, each followed by "。"; for C
		// under P under root R the loop builds "C。P。R。".
		String name="";
		while(resource!=null)
		{
		  name+=resource.getAttributes().get("name")+"。"; 	 
          resource=resource.getParent();
		}			
		
		// Cuts the trailing separator, so the example yields "C。P。R".
		name=name.substring(0,name.lastIndexOf("。"));
		return name;
	}
	
	/**
	 * 判断A根据B是否具有指定的权限
	 * @param A
	 * @param B
	 * @param type
	 * @return
	 */
	public static boolean hasRight(Resource A,Resource B,RightType type)
	{
		
		// The resource's own rights are checked first; roles are consulted only when none of them
		// matches.
		Collection list=ResourceTool.getRights(A, B);
		for(Iterator iter=list.iterator();iter.hasNext();)
		{
			
			Right item=(Right)iter.next();
		 	if(item.getType().equals(type))
		 	{
		 		return true;
		 	}
		}
		if(A instanceof User)
		{
			// For a User, roles are checked in list order and the first matching right ends the
			// search.
			LinkedList roles=((User)A).getRoles();
			for(int i=0;i<roles.size();i++)
			{
				Resource temp=(Resource)roles.get(i);
				list=ResourceTool.getRights(temp, B);
				for(Iterator iter=list.iterator();iter.hasNext();)
				{
					
					Right item=(Right)iter.next();
				 	if(item.getType().equals(type))
				 	{
				 		return true;
				 	}
				}
			}
        }
        return false;		
	}
	

	/**
	 * 用来获得A和B之间的所有权限
	 * @param A
	 * @param B
	 * @return 保存了两个资源所拥有权限Right对象的集合
	 */
	public static Collection getRights(Resource A,Resource B)
	{
		Collection result=new LinkedList();
        LinkedList list=A.getRights();
        
		for(Iterator iter=list.iterator();iter.hasNext();)
		{
			Right item=(Right)iter.next();
			Resource res=item.getResource();
			if(res!=null)
			{
				// Matching uses equals on the right's target, and rights whose target cannot be
				// resolved are skipped.
				if(res.equals(B))
				{
					result.add(item);
				}
			}
		}
		return result;
	}
	
	/**
	 * 获得A（包括其角色）针对B的所有权限
	 * @param A 当前的用户
	 * @param B
	 * @return 保存了用户所有权限Right对象的集合
	 */
	public static Collection getUserRights(User A,Resource B)
	{
		// A HashSet, so a Right reached both directly and through a role appears once.
		Collection result=new HashSet();
		
		result.addAll(getRights(A,B));
		LinkedList roles=A.getRoles();
		for(Iterator iter=roles.iterator();iter.hasNext();)
		{
		   Resource res=(Resource)iter.next();
	       result.addAll(getRights(res,B));			
		}		
		return result;		
	}
	
	
	public static void add(Resource first,Resource second)
	{
		try
		{
			/**首先得到第一个资源在父结点中的位置*/ 
		   int location=first.getPosition();
		   /**将父结点中该元素之后元素的位置加1*/
		   Iterator iter=first.getParent().getChildren();
		   // Makes room after first: with first at position 3, siblings at 4 and 5 move to 5 and 6
		   // and are saved one by one.
		   while(iter.hasNext())
		   {
			   Resource item=(Resource)iter.next();
			   int funLocation=item.getPosition();
			   if(funLocation>location)
			   {
				   item.setPosition(funLocation+1);
				   item.update();
			   }
		   }
		   /**修改第二个资源的位置*/
		   int secondPostion=second.getPosition();
		   int removeNum=location-secondPostion;
		   // second takes the freed slot, position 4 in the example, before it is saved under
		   // first's parent.
		   second.setPosition(location+1);		   

		   /**插入到第一个资源的父结点中*/
		   Resource parent=first.getParent();
		   second.setParent(parent);
		   second.update();
		   parent.addChild(second);				
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * 将resources中包含的结点删除，然后从中选出顶层结点
	 * @param resources
	 * @return
	 */
	public Collection getRoots(Collection resources)
	{
		Collection result=new HashSet();
		for(Iterator iter=resources.iterator();iter.hasNext();)
		{
			Resource item=(Resource)iter.next();
			Resource parent=item.getParent();
			// Climbs until an ancestor inside the collection is found; only items with no such
			// ancestor are kept, so for {P, C} with C under P the result is {P}.
			while(parent!=null&&!resources.contains(parent))
			{
				parent=parent.getParent();
			}
			if(parent==null)
			{
				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * 将取得的所有父结点中除去原来在list中的元素
	 * @param list
	 * @return
	 */
	public static Collection getAllAncenstor(Collection list)
	{
		Collection result=new HashSet();
		for(Iterator iter=list.iterator();iter.hasNext();)
		{
			Resource item=(Resource)iter.next();
			Resource parent=item.getParent();
			while(parent!=null)
			{
				if(!list.contains(parent))
				{
					result.add(parent);
				}
				parent=parent.getParent();
			}
		}
		return result;
	}
	
	
	public static boolean contains(Resource ancestor,Resource descendant)
	{
		// Comparison is by reference, and a resource counts as containing itself.
		if(ancestor== descendant)
		{
			return true;
		}
		Resource parent=descendant.getParent();
		while(parent!=null)
		{
			if(parent == ancestor)
			{
				return true;
			}
			parent=parent.getParent();
		}
		return false;
	}
    
}
