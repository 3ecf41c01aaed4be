/*
 * Attachment record kept in table t_attack, holding its values in one attribute table: id,
 * attackmentname, processid and address. Only save and delete touch the database; insert, update
 * and the synchronization hooks do nothing.
 */
package com.syratra.servertext;

import com.syratra.Entity;
import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.dbtools.DBTools;

import java.io.File;
import java.util.Hashtable;

public class Attackment  implements Entity{
     private static final long serialVersionUID = 4705210914375276704L;
     private Hashtable attributes = new Hashtable();

     public Attackment() {

     }

     /**
      * 构造附件
      * 
      * @param attackmentName
      *            附件名称
      * @throws Exception
      */
     public Attackment(String attackmentName, String processid,
             String address) throws Exception {
         // Each new attachment takes its id from SequenceFind; AttackmentGroup overwrites it with
         // setID when rebuilding stored rows.
         String id = Integer.toString(SequenceFind.getID());
         attributes.put("id", id);
         attributes.put("attackmentname", attackmentName);
         attributes.put("processid", processid);
         attributes.put("address", address );

     }

     /**
      * Copies every entry of attrs into this object's own table.
      */
     public Attackment(Hashtable attrs) {
         attributes.putAll(attrs);

     }

     public String getID() {
         return (String) attributes.get("id");

     }

     public Hashtable getAttributes() {
         return attributes;

     }

     public void save() throws Exception {
     		DBTools.insert("t_attack",attributes);
     } 

     public void insert() throws Exception {

     }

     public void update() throws Exception {

     }

     /*
      *@do 删除附件--说明 删除附件的现实文件及相关资源
      */
     public void delete() throws Exception {
		 String temp = (String) attributes.get("attackmentname");
		 // The file name keeps the text up to and including the first underscore plus the
		 // extension: 123_report.doc gives 123_.doc, a name without an underscore gives only the
		 // extension, and one without a dot gets no extension.
		 temp = temp.substring(0, temp.indexOf("_") + 1)
				+ (temp.lastIndexOf(".") < 0 ? "" : temp.substring(temp.lastIndexOf(".")));
		 File f = new File(PropertiesService.getProperty("attackment", "path") + temp);
		 // The file under the configured attackment path is removed before the row is deleted.
		 f.delete();
         DBTools.delete("t_attack",getID());
     }

     /*
      *@do 存储对象更新时的响应方法
      */
     public void sychronUpdate(Hashtable attributes) {

     }

     /*
      *@do 上级通知对象删除时的响应方法
      */
     public void sychronDelete() {

     }

     /*
      * 设置该对象的ID
      */
     public void setID(String id) {
         attributes.put("id", id);
     }

     /*
      * 此接口一般为上级对象提供方法，让使用上级对象的有关信息来构造所有子对象之间的关系
      */
     public void createRelation() {

     }

		/* 
		 * 该类对应的数据库表名
		 */
		public String getTableName() {
			return "t_attack";
		}
}
