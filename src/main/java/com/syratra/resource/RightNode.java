/*
 * Carries a node name and right type string for tree display; its type is always "rightnode",
 * which ResourceTreeComponent uses to pick node templates.
 */
package com.syratra.resource;

/**
 * RightNode类为辅助类，为树型数据提供必要的节点信息。
 * 
 */
public class RightNode
{
	/**
	 * 节点名字
	 */
	private String nodeName="";
    /**
     * 节点的权限信息
     */
	private String rightType="";
	/**
	 * 节点的类型
	 */
	private String type="rightnode";
    
   public RightNode(String node, String right)
   {
   	nodeName=node;
   	rightType=right;
   }
    
   public String getNodeName()
   {
   	return this.nodeName;
   }
   
   public String getRightType()
   {
   	return this.rightType;
   }
   
   
   public String getType()
   {
   	return this.type;
   }
}
