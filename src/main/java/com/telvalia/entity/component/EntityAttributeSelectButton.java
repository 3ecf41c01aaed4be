/*
 * Lets a user pick several entities in a popup and writes the choice both to a part-entity list on
 * the form's entity and to the database. init keeps the onclick template. dispose(String) receives
 * the popup's ids, replaces the part list and refreshes the button. service rewrites the onclick
 * with the currently chosen ids on every request and, on action=confirm, runs the configured
 * unselect and selected SQL. initEntities and parent carry state between requests: service fills
 * them before confirm needs them, and each confirm resets initEntities to the ids it has just
 * marked.
 */
package com.telvalia.entity.component;

import com.telvalia.util.ComponentHelper;
import com.telvalia.util.EntityHelper;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.ReplacableParameterComponent;
import com.syratra.oa.DisposeSelectResult;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 功能：实体属性选择按钮<br>
 * 按钮上配置实体，SQL等必要信息
 * 使用方法：<br>
 * 1. 设置property<br>
 * 2. 设置entitytype<br>
 * 3. 设置multiple="true"<br>
 * 4. 设置wherestring<br>
 * 5. 设置的按钮onclick中需要带有#ids#关键字，后台会自动替换，<br>
 * 注实体中的attrName属性能够按照attrNames进行加载<br>
 * 选中以后，在数据库中将相应的字段替换掉，但是当前运行情况下，依然存在，
 * 原因是实体并没有重新加载，也可以加载，但是非常耗费资源<br>
 * 最后，对于按钮名称，要先取实体的值，如果没有再取按钮上的配置信息
 *<p>配置属性<br>
 * property：属性名称<br>
 * onclick：选择未选中用sql语句(带#attrname#参数)<br>
 * unselect：清空选中sql语句(带#attrname#参数)<br>
 * selected：选择已选中sql语句(带#attrname#参数)<br>
 * entityType：所选实体类型<br>
 * value：button上显示的信息
 */
public class EntityAttributeSelectButton extends ReplacableParameterComponent
        implements DisposeSelectResult
{
    /** log */
    private static final Logger log = Logger
            .getLogger(EntityAttributeSelectButton.class);

    // 属性名字
    private String attrName;

    // 从数据库中取出的加载
    private String initEntities = new String();

    // 父实体
    private AdvancedSimpleEntity parent;

    // 点击按钮字符串
    private String onclick;

    /**
     * 构造方法
     * 
     * @param parent
     * @throws Exception
     */
    public EntityAttributeSelectButton(HTMLBasicComponent parent)
            throws Exception {
        super(parent);
    }

    /*
     * 初始化：获取属性名称及onclick脚本
     */
    @Override
    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);
        // 获取属性信息
        attrName = e.getAttribute("property");

        // 获取选中部分的onclick脚本
        // 暂时先将onclick保存起来
        String onclick = e.getAttribute("onclick");
        // Only #compid# is filled now; #ids# stays in the stored template so that replaceIds can
        // put fresh ids in each time.
        onclick = onclick.replaceAll("#compid#", this.getName());
        this.onclick = onclick;
    }

    /**
     * 替换id，并且选中部分的onclick也进行处理<br>
     * 实体上的attrname，已经被移除，说明不是子集
     */
    private String replaceIds() {
        // 获取未选中脚本
        String onclick = new String(this.onclick);

        // 获取实体
        AdvancedSimpleEntity entity = (AdvancedSimpleEntity) this.getParent()
                .getModel();

        // 如果 attribute 不存在，返回原脚本
        List list = entity.getPartEntities(attrName);
        // A null list means nothing has been loaded or selected for this attribute yet, so the
        // template is returned with #ids# still in place.
        if (list == null) {
            return onclick;
        }

        // 将所有的ids放置在一起
        Iterator partEntities = entity.getPartEntities(attrName).iterator();
        // The id string is built from each part entity's selfid value, not from its id.
        String ids = EntityHelper.entitiesToIDString(partEntities, "selfid");

        // Each call starts from a copy of the stored template, so replaceFirst always finds the
        // placeholder; only the first #ids# is replaced.
        if (ids != null) {
            // 用已经选中的matid替换#ids#参数
            return onclick.replaceFirst("#ids#", ids);
        } else {
            return onclick;
        }

    }

    /*
     * 这里的dispose方法是被框架动态绑定的，因此必须重写
     */
    public void dispose(String selectId) throws Exception {
        // entitytype
        String entityType = getElement().getAttribute("entitytype");

        // 获取实体
        AdvancedSimpleEntity entity = (AdvancedSimpleEntity) this.getParent()
                .getModel();

        // debug
        log.debug("select id:" + selectId);

        /**
         * 获取新选中实体，并设置到实体上<br>
         * 如果将原词集合上除了id以外的信息默认创建的话，可以在这里完成
         */
        // 获取所有选中
        List entities = EntityHelper.getEntities(entityType, selectId);

        // Nothing is written to the database here; the new list lives only on the entity until a
        // confirm request runs updateEntities. Ids left out of selectId drop out of the selection,
        // because the whole list is replaced.
        log.debug("attrName:" + attrName);

        // 清空实体上的所选值（会将所有实体上的这个属性清空，并不会出错）
        entity.setPartEntities(attrName, entities);

        // 刷新
        entity.refField = attrName;

        // 替换按钮上已选实体的id
        String onclick = replaceIds();
        // The element's onclick is overwritten now, so the page shown after the popup closes
        // already carries the new ids.
        this.getElement().setAttribute("onclick", onclick);
    }

    /*
     * 这里的dispose方法是被框架动态绑定的，因此必须重写
     */
    public void dispose(String name, String selectId) {
    }

    /*
     * 这里的dispose方法是被框架动态绑定的，因此必须重写
     */
    public void dispose(Hashtable params) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syratra.htmlcomponent.ReplacableParameterComponent#service(javax
     * .servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    // 服务时刷新按钮上的id，确认时更新数据表
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.service(request, response);

        // 如果是最开始的，需要在实体上维护xml上没有，但是页面上又想显示的属性
        if (initEntities == null || initEntities.equals("")) {
            // initEntities records the ids selected when the button was first served or last confirmed, so that
            // confirm can unselect those rows. It is filled only while empty; a null part list
            // leaves it empty, and it is tried again on the next request.
            setInitEntities();
        }

        // 获取span
        Element e = getElement();

        // 刷新按钮上的id
        String onclick = replaceIds();
        // The onclick is rebuilt on every request, so it follows the part list even after dispose
        // has changed it.
        e.setAttribute("onclick", onclick);

        // 如果确认，触发后台相应
        String action = request.getParameter("action");
        // Confirm is handled after the onclick refresh, and the SQL uses the part list as it
        // stands on this request.
        if (action != null && action.equals("confirm")) {
            // 更新数据表
            updateEntities();
        }

    }

    /**
     * 当第一次点开按钮，进行数据的选择的时候，记录了最初选中的实体串，<br>
     * 当confirm的时候，对比最初串和最后串，如果出现差异，需要对其进行处理<br>
     * 首先取数据表初始时的信息，其次在xml的属性中获取仅属于xml的值拼成字符串，最后，去实体上取初始时的信息
     */
    private void setInitEntities() {
        // 获取实体，加载数据
        parent = (AdvancedSimpleEntity) ComponentHelper.getFormEntity(this);

        // 如果 attribute 不存在，直接返回
        List list = parent.getPartEntities(attrName);
        // parent is assigned before this return, and updateEntities relies on that when it reads
        // the part list.
        if (list == null) {
            return;
        }

        // 获取所有选中的
        Iterator iter = list.iterator();

        // 放入此组件中记录初始值的成员变量
        initEntities = EntityHelper.entitiesToIDString(iter, "selfid");

    }

    /**
     * 
     * 1： 将数据表中所有的attrName清空<br>
     * 2： 再次获得此行实体的活动的材料，并更新到数据表中
     */
    private void updateEntities() {
        // Example: initEntities holds the ids from the first load and the current part list gives
        // new ids. The unselect SQL gets the old ids in place of #attrname#, then the selected SQL
        // gets the new ones, and the new ones become the baseline for the next confirm. Any
        // exception, including SQL errors, is rethrown unchecked.
        try
        {
            // 判断方式如果是不能为空
            if (initEntities != null && !initEntities.equals(""))
            {
                // 第一步：将数据表中初始选中的记录置为未选中
                // 获得unselect
                String unselect = getElement().getAttribute("unselect");
                // replaceAll fills every #attrname#; an empty baseline skips this step, so no
                // unselect statement runs with nothing put in.
                String unselectSql = unselect.replaceAll("#attrname#",
                        initEntities);
                DBTools.excuteUpdate(unselectSql);
            }

            // 第二步：获取进入select窗口后，所有实体的activeflag，以及再次进入select窗口所更改的activeflag
            // 如果 attribute 不存在（还没有选过），没有要标记的
            if (parent.getPartEntities(attrName) == null) {
                // Returning here keeps initEntities at its old value, so a later confirm unselects
                // the same rows again.
                return;
            }
            Iterator iter = parent.getPartEntities(attrName).iterator();

            // 拼出当前选中实体的id串
            String ids = EntityHelper.entitiesToIDString(iter, "selfid");

            // 如果归属的实体有当前条目，才进行更新
            if (ids != null && !ids.equals(""))
            {
                // 获得update语句
                String selected = getElement().getAttribute("selected");
                // The update runs only when at least one id exists; an empty or null id string
                // still reaches the assignment below and clears the baseline, so service reloads
                // it on the next request.
                String sql = selected.replaceAll("#attrname#", ids);
                DBTools.excuteUpdate(sql);
            }

            // 记录本次确认后的选中串，供下次确认时置为未选中
            initEntities = ids;

        } catch (Exception e)
        {
            // 抛出包含SQLException的RuntimeException
            throw new RuntimeException(e);
        }

        // 第三步：当关闭窗口的时候，这个页面刷新，属性上带有数据库中不存在的activeflag他们是需要的，xml有但是数据库没有
    }
}
