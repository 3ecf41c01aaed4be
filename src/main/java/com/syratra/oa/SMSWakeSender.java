/*
 * Background loop that sends pending reminders as text messages. Every ten seconds it opens a
 * transaction on the thread's current Hibernate session and walks all users. For each user it
 * reads the remindconfig entities, and for configs set to SMS reminders it fetches that module's
 * Wake items from WakeCenterFactory. Each item becomes a message to the mobile number in the
 * user's first PersonalInfo record, and the item is then marked with setNotWake. The transaction
 * is committed after process only if it is still active.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.note.Note;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Transaction;

public class SMSWakeSender implements Runnable
{
    public void run()
    {
        // This runs for the life of the thread. An interrupt during sleep is swallowed, so
        // interruption does not end the loop.
        while (true)
        {
            // the work-item gatherers and Wake.setNotWake query through the thread's Hibernate session
            Transaction tx = HibernateUtil.getSessionFactory().getCurrentSession().beginTransaction();
            process();
            // The commit is skipped when something during process has already ended the
            // transaction.
            if (tx.isActive())
                tx.commit();
            try
            {
                Thread.sleep(1000 * 10);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private void process()
    {
        // Any exception ends the rest of this pass for all remaining users. It is printed, and the
        // next pass starts ten seconds later.
        try
        {
            LinkedList userList = EntityManager.getInstance().getObjects("com.syratra.user.User");
            Iterator iter = userList.iterator();
            while (iter.hasNext())
            {
                User item = (User) iter.next();
                LinkedList configs = getAllRemindconfigOfUser(item);
                Iterator con = configs.iterator();
                while (con.hasNext())
                {
                    SimpleEntity se = (SimpleEntity) con.next();
                    String type = (String) se.getAttributes().get("f_reminder");
                    // Configs with no type or the "不提醒" value are skipped. Only "短信提醒" sends
                    // anything; any other value falls through silently.
                    if (type == null || type.equals("") || type.equals("不提醒")) continue;
                    if (type.equals("短信提醒"))
                    {
                        // The f_functionmodule attribute selects which module's wakes are fetched
                        // for this user.
                        String name = (String) se.getAttributes().get("f_functionmodule");
                        List smsWakeList = WakeCenterFactory.getInstance().getWakeByUserAndType(item, name);
                        doSMSWake(smsWakeList, item);
                    }
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Any lookup failure yields an empty list, so that user is simply skipped.
     */
    private LinkedList getAllRemindconfigOfUser(User user)
    {
        try
        {
            Hashtable cond = new Hashtable();
            cond.put("entitytype", "remindconfig");
            cond.put("userid", user.getID());
            return EntityManager.getInstance().getObjects("com.syratra.baseadapter.SimpleEntity", cond);
        }
        catch (Exception ex)
        {
            return new LinkedList();
        }
    }

    private void doSMSWake(List list, User user) throws Exception
    {
        LinkedList infoList = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo", "userid", user.getID());
        // Users without PersonalInfo or without a mobile number get no message, and none of their
        // wakes are marked.
        if (infoList == null || infoList.size() == 0) return;
        String mobilePhone = (String) ((Entity) infoList.get(0)).getAttributes().get("f_mobiletelephone");
        if (mobilePhone == null || mobilePhone.equals("")) return;
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            Wake item = (Wake) iter.next();
            String title = item.getTitle();
            String type =(String) item.getAttribute().get("type");
            // The text is the wake type plus its title, cut to 55 characters. For example, a
            // 70-character text keeps characters 0 to 54.
            String content = "您有新的 " + type+" : "+ title;
            if(content.length()>55)
            {
                content=content.substring(0,55);
            }
            Note note = new Note(mobilePhone, content);
            note.sendMessage();
            // The item is marked only after sendMessage returns. If sending throws, the exception
            // reaches process and ends this pass with the item unmarked.
            item.setNotWake();
        }
    }
}
