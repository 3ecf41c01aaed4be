/*
 * Shared static helpers for the rest of the application, with no state kept between calls except
 * one shared date formatter. They split and join comma-separated strings, collect entity IDs, and
 * serialize DOM elements to XML text. They spell out money amounts in Chinese capital numerals and
 * produce and slice date strings. They also read cookies, session data, servlet paths, the
 * thread's login user and document attachments. Most string helpers assume well-formed input and
 * let `String.substring` or a cast throw when it is not.
 */
package com.syratra;

import com.telvalia.util.ThreadLocals;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.listener.ContextListener;
import com.syratra.oa.BSMIMEParser;
import com.syratra.user.User;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.JComponent;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 工具类，包含一些常用的字符串处理方法
 */
public class Tools {

    /**
     * 将以逗号分隔的字符串转换为LinkedList
     * @param source
     * @return
     */
    public static LinkedList stringToLinkedList(String source) {
        // Splits on commas only; see the two-argument overload for the empty, null and
        // trailing-separator cases.
        return stringToLinkedList(source, ',');
    }

    /**
     * 取实体集的ID集合
     * @param entities
     * @return
     */
    public static LinkedList getIds(Collection entities){
        // Every element must be an `Entity`, or the cast throws `ClassCastException`; the result
        // keeps the collection's iteration order.
        LinkedList result = new LinkedList();
        Iterator iter = entities.iterator();
        while (iter.hasNext()) {
            Entity e = (Entity)iter.next();
            result.add(e.getID());
        }
        return result;
    }

    /**
     * 将一个 Entity 集合转换为字符串, 每个用逗号隔开
     * @param iter
     * @return
     */
    public static String entitiesToIDString(Iterator iter) {
        // Builds "id," for each entity and then drops the last comma, so three entities give
        // "1,2,3" and an empty iterator gives "".
        String result = "";
        while (iter.hasNext()) {
            Entity entity = (Entity) iter.next();
            result += entity.getID() + ",";
        }
        // The check guards the trim so that no entity at all leaves the string empty instead of
        // failing on `substring(0, -1)`.
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 将以指定字符分隔的字符串转换为LinkedList
     * @param source
     * @param ch
     * @return
     */
    public static LinkedList stringToLinkedList(String source, char ch) {
        LinkedList result = new LinkedList();
        // A null or empty source yields an empty list rather than a list holding one empty string.
        if (source == null || source.equals("")) {
            return result;
        }
        int start = 0;
        int end = source.indexOf(ch);
        // Scans separator by separator, so empty fields survive: "a,,b" gives ["a", "", "b"].
        while (end != -1) {
            String part = source.substring(start, end);
            result.add(part);
            start = end + 1;
            end = source.indexOf(ch, start);
        }
        // The text after the last separator is always added, so a trailing separator adds an empty
        // string: "a," gives ["a", ""].
        String last = source.substring(start);
        result.add(last);
        return result;
    }

    /**
     * 返回实体类型所对应的中文描述
     * @param entityType
     * @return
     */
    public static String getEntityType(String entityType) throws Exception {
        // Looks up the "cname" property through `getPropertyForInvestment`, while the variant
        // below uses `getProperty`; any exception from the lookup reaches the caller.
        return PropertiesService.getPropertyForInvestment(entityType, "cname");
    }

    /**
     * 返回实体类型所对应的中文描述
     * @param entityType
     * @return
     */
    public static String getEntityTypeScreenNull(String entityType) throws Exception {
        String type="";
        type= PropertiesService.getProperty(entityType, "cname");
           return type;
    }


    /**
     * 将两个集中不跟第一个集合中重复的加入第一个集合
     * @param target
     * @param source
     * @return
     */
    public static void add(LinkedList target, LinkedList source) {
        // Each source item is checked against the target as it grows, so duplicates inside source
        // are also added once; with linked lists, `get(i)` and `contains` make this quadratic in
        // size.
        int size = source.size();
        for (int i = 0; i < size; i++)
            if (!target.contains(source.get(i)))
                target.add(source.get(i));
    }

    /**
     * 根据Cookie的名称获取Cookie值,不区分大小写
     * @param Cookie[] ,String
     */
    public static String getCookieValue(Cookie[] cookies, String name) {
        // The cookies array must not be null, and `getCookies()` on a servlet request returns null
        // when no cookies were sent; the first case-insensitive name match wins, and no match
        // returns null.
        String cookie = null;
        for(int i = 0; i < cookies.length; i++) {
            if(cookies[i].getName().toLowerCase().equals(name.toLowerCase())) {
                cookie = cookies[i].getValue();
                return cookie;
            }
        }
        return null;

    }

    /**
     * 移除所有不可用的 HTMLPage
     * @param session
     */
    public synchronized static void removeHTMLPage(HttpSession session) throws Exception{
        // The method is synchronized on the `Tools` class, so only one session cleanup runs at a
        // time across all sessions.
        LinkedList names = new LinkedList();
        // Names are copied out under the session lock first, so removing attributes in the loop
        // below never changes the enumeration while it is being read.
        synchronized (session) {
            Enumeration e = session.getAttributeNames();
            while (e.hasMoreElements()) // 取出所有保存在session中对象的名称
                names.add(e.nextElement());
        }
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            // Re-reads each attribute; if another request has already removed it, `getAttribute`
            // returns null and the `instanceof` check skips it.
            Object value = session.getAttribute(name);
            if (value instanceof HTMLPage)
                // 判断对象是否存活
                if (((HTMLPage) value).isInvalid())
                    session.removeAttribute(name);
        }
    }

    /**
     * 将Element对象转换为字符串.
     * @param Element e
     * @return StringBuffer
     */
    public static StringBuffer ElementToString(Element e) {
        // Only this outer call writes the XML declaration; the private overload recurses for the
        // children so that the declaration appears once.
        StringBuffer buffer = new StringBuffer(new String("<?xml version=\"1.0\" encoding=\"GB2312\" ?>"));
        buffer.append(new String("<" + e.getNodeName() + " " + getAttributesString(e) + ">"));

        NodeList list = e.getChildNodes();
        // Only element children are written, so text, comment and CDATA nodes are dropped;
        // `<a><b/>x</a>` becomes `<a ><b ></b></a>`.
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
                ElementToString((Element) node, buffer);
        }
        buffer.append("</" + e.getNodeName() + ">");
        return buffer;
    }

    /**
     * 将Element对象转换为字符串,追加到buffer中.
     * @param Element e
     * @param StringBuffer buffer
     */
    private static void ElementToString(Element e, StringBuffer buffer) {
        // The same open-tag, children, close-tag walk as the public method, appending into the
        // shared buffer depth first.
        buffer.append("<" + e.getNodeName() + " " + getAttributesString(e) + ">");

        NodeList list = e.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
                ElementToString((Element) node, buffer);
        }
        buffer.append("</" + e.getNodeName() + ">");
    }

    /**
     * 把 Element 对象里的属性转换为字串
     * @param Element e
     * @return String
     */
    private static String getAttributesString(Element e) {
        String result = "";
        // Each attribute becomes name="value" followed by a space; with no attributes the result
        // is "", which is why open tags still carry a space after the name.
        NamedNodeMap nodeMap = e.getAttributes();
        if (nodeMap.getLength() >= 1) {
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                    String name = ( (Attr) node).getName();
                    // `&` is escaped first so the `&` inside the later `&lt;` and `&quot;` is not
                    // escaped a second time; `>` and `'` are left as they are.
                    String value = ( (Attr) node).getValue().replace ("&", "&amp;").replace ("<", "&lt;").replace ("\"", "&quot;");
                    result += name + "=" + "\"" + value + "\" ";
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 取得Web应用程序的绝对路径
     * @return String
     */
    public static String getAbsolutePath () {
        // Depends on `ContextListener` having stored the servlet context before this call.
        ServletContext context = ContextListener.getContext();
        String path = context.getRealPath ("/");
        // 去掉末尾的'/'(容器返回的路径可能带也可能不带)
        if (path.endsWith ("/"))
            path = path.substring (0, path.length () - 1);
        return path;
    }

    /**
     * 返回父窗口
     * @param component JComponent。要检测其父 Window 的组件。
     * @return Window
     */
    public static Window getParentWindow(JComponent component) {
        Container container = component.getParent();
        // Climbs the container chain until it reaches a `Window`; a component not inside any
        // window reaches a null parent, and the next `getParent()` call throws.
        while (!(container instanceof Window)) {
            container = container.getParent();
        }
        return (Window) container;
    }

    /**
     * 将LinkedList转换为以","分隔的字符串*/
    public static String LinkedListTostring(LinkedList v) {
        return LinkedListTostring(v, ",");
    }

    /**
     * 将LinkedList转换为以limit分隔的字符串*/
    public static String LinkedListTostring(LinkedList v, String limit) {
        // Appends item plus separator each time, then cuts off `limit.length()` characters, so
        // ["a", "b"] with "; " gives "a; b".
        String end = "";
        for (int i = 0; i < v.size(); i++) {
            end += v.get(i) + limit;
        }
        // An empty list leaves `end` as "", and this check skips the trim that would otherwise
        // fail.
        if (!end.equals("")) {
            end = end.substring(0, end.length() - limit.length());
        }
        return end;
    }

    /**
     * 将一个Iterator中所有对象放到一个LinkedList中*/
    public static LinkedList iteratorToList(Iterator iter) {
        LinkedList result = new LinkedList();
        while (iter.hasNext()) {
            result.add(iter.next());
        }
        return result;
    }

    /**
     * 将一个Iterator中所有对象的字符串结果放到一个字符串中,每个对象以","分隔*/
    public static String iteratorToString(Iterator iter) {
        // Items are written through string concatenation, so a null item appears as "null"; the
        // last comma is removed as in `entitiesToIDString`.
        String end = "";
        while (iter.hasNext()) {
            Object item = iter.next();
            end += item + ",";
        }
        if (!end.equals("")) {
            end = end.substring(0, end.length() - 1);
        }
        return end;
    }

    /**
     *得到字符串中某一个字符'ch'以前的字串string
     */
    public static String getFirstStringByCh(String string, String character) {
        // If `character` does not occur, index is -1 and `substring(0, -1)` throws.
        int index = string.indexOf(character);
        return string.substring(0, index);
    }

    /**
     *得到字符串中某一个字符'ch'以后的字串string
     */
    public static String getlastStringByCh(String string, String character) {
        // Skips exactly one character after the match, even when `character` is longer; if there
        // is no match, index + 1 is 0 and the whole string is returned.
        int index = string.indexOf(character);
        return string.substring(index + 1);
    }

    /**
     * 数字转换成大写并加上单位
     * @param lower String
     * @return String
     */

    public static String conventLowerToUpper(String lower) {
        // A digit's value is its index in this string; the unit string is indexed by place, from 0
        // for fen up to 14 for the highest qian.
        String upper = "零壹贰叁肆伍陆柒捌玖";
        String bit = "分角整元拾佰仟万拾佰仟亿拾佰仟";
        String temp = "";
        String upperMoney = "";
        int length = 0;
        temp = lower.trim(); //去除首尾空格
        // `length` is the count of integer digits, which is the index of the decimal point when
        // there is one.
        if (temp.indexOf(".") == -1)
            length = temp.length();
        else
            length = temp.indexOf("."); //取小数点的位置
        int position = 0;
        String upperNum = "";
        String unit = "";
        // Reads at most two decimal digits and skips the point itself; "12.34" maps each digit to
        // place (length - i) + 2 and gives 壹拾贰元叁角肆分.
        for (int i = 0; i < temp.length() && i <= (length + 2); i++) {
            if (i != length) {
                // Every character except the point must be a decimal digit, or `parseInt` throws
                // `NumberFormatException`.
                position = (Integer.parseInt(String.valueOf(temp.charAt(i)))); //取字符串某一字符并转换成整数。
                upperNum = upper.substring(position, position + 1); //取一个数字字符的大写
                // The integer part may have at most 12 digits, since 12 + 2 is the last index of
                // the unit string; a longer one makes `substring` throw.
                position = (length - i) + 2;
                unit = bit.substring(position, position + 1); //得到数字所对应的位数
                //将位数和数字字符的大写合起来
                upperMoney = upperMoney.concat(upperNum).concat(unit);
            }
        }
        // The cleanup passes below depend on running in this order; "100" first becomes 壹佰零拾零元 and
        // this pass turns it into 壹佰零零元.
        if (upperMoney.indexOf("零拾") != -1 || upperMoney.indexOf("零佰") != -1 ||
            upperMoney.indexOf("零仟") != -1 || upperMoney.indexOf("零元") != -1 ||
            upperMoney.indexOf("零角") != -1) {
            upperMoney = upperMoney.replaceAll("零拾", "零");
            upperMoney = upperMoney.replaceAll("零佰", "零");
            upperMoney = upperMoney.replaceAll("零仟", "零");
        }
        // Collapses runs of zeros longest first, so the shorter patterns do not leave a zero
        // behind; 壹佰零零元 becomes 壹佰零元.
        if (upperMoney.indexOf("零零") != -1 || upperMoney.indexOf("零零零") != -1 ||
            upperMoney.indexOf("零零零零") != -1) {
            upperMoney = upperMoney.replaceAll("零零零零", "零");
            upperMoney = upperMoney.replaceAll("零零零", "零");
            upperMoney = upperMoney.replaceAll("零零", "零");
        }
        // A zero just before a major unit is dropped, so 壹佰零元 becomes 壹佰元.
        if (upperMoney.indexOf("零亿") != -1 || upperMoney.indexOf("零万") != -1 ||
            upperMoney.indexOf("零元") != -1) {
            upperMoney = upperMoney.replaceAll("零亿", "亿");
            upperMoney = upperMoney.replaceAll("零万", "万");
            upperMoney = upperMoney.replaceAll("零元", "元");
        }
        // When every digit between the yi and wan places is zero, the wan unit is absorbed into
        // yi.
        if (upperMoney.lastIndexOf("亿万") != -1) {
            upperMoney = upperMoney.replaceAll("亿万", "亿");
        }
        if (upperMoney.lastIndexOf("零角零分") != -1) {
            upperMoney = upperMoney.replaceAll("零角零分", "整");
        }
        else if (upperMoney.lastIndexOf("零角") != -1) {
            upperMoney = upperMoney.replaceAll("零角", "零");
        }
        if (upperMoney.lastIndexOf("零分") != -1) {
            upperMoney = upperMoney.replaceAll("零分", "");
        }
        // No fractional part, or a point with nothing after it, adds 整, so "100" ends as 壹佰元整.
        if ((length == temp.length()) || (length == (temp.length() - 1))) {
            upperMoney = upperMoney.concat("整");
        }
        // Any text that still contains a jiao unit after the earlier passes also gets 整 appended.
        if (upperMoney.lastIndexOf("角") != -1) {
            upperMoney = upperMoney.concat("整");
        }
        if (upperMoney.endsWith("零")) {
            upperMoney = upperMoney.substring(0, upperMoney.length() - 1).concat("整");
        }
        return upperMoney;
    }

    /**
     * One formatter is shared by all callers; `SimpleDateFormat` is not thread-safe, so each use
     * locks on it.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    //得到当天，格式(yyyyMMdd)

    public static String getDateOfToday() {
        String date;
        synchronized (sdf) {
            // Formats the current date while holding the formatter's lock, giving eight digits.
            date = sdf.format(new Date());
        }
        return date;
    }
    //截取日期字符串的年、月、日并拼接，格式(yyyyMMdd)

    public static String dateCovent(String date) {
        // Needs at least eight characters and returns the first eight unchanged, so "20240115xyz"
        // gives "20240115".
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);
        date = year + month + day;
        return date;
    }
    //得到上一年的第12个月，格式(yyyyMM)

    public static String getLastdayOfYear() {
        // Takes the year from today's yyyyMMdd string, so a current year Y gives (Y-1) followed by
        // "12".
        String date = getDateOfToday();
        String year = date.substring(0, 4);
        String lastYear = Integer.toString(Integer.parseInt(year) - 1);
        return lastYear + "12";
    }
    //得到当年第12个月，格式(yyyyMM)

    public static String getCurrentYearLast() {
        // Returns the current year followed by "12", in yyyyMM form.
        String date = getDateOfToday();
        String year = date.substring(0, 4);
        return year + "12";
    }
    public static String getCurrentMonth() {
        String date = getDateOfToday();
        // The first six characters of yyyyMMdd are the current yyyyMM.
        return date.substring(0, 6);
    }
   //得到当前时间,格式(yyyy-MM-dd HH:mm:ss)
    public static String getTimeOfToday() {
        // Uses a new local formatter on each call, so it needs no lock, unlike the shared one
        // above.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    //缩短标题：保留"【"之后的部分，前面的部分截取一半并加"..."；没有"【"时截取titleSize个字符并加"..."
    public static String getNewTopic(String topic, int titleSize) {
        // Without 【, the title must have at least titleSize characters, or `substring` throws;
        // "..." is appended even when nothing was cut.
        int start = topic.indexOf("【");
        if (start == -1) {
            String left = topic.substring(0, titleSize);
            return left + "...";
        }
        else {
            String left = topic.substring(0, start);
            // A title that starts with 【 has no prefix to shorten and is returned unchanged.
            if (left == null || left.equals("")) {
                return topic;
            }
            else {
                // The prefix is cut to half its length, but never below one character: "通知【重要】"
                // becomes "通...【重要】".
                left = getViewStr(left, 2);
                String right = topic.substring(start);
                return left + "..." + right;
            }
        }
    }
    private static String getViewStr(String str, int n) {
        int len = str.length();
        // Integer division; any string shorter than n would give 0, which is raised to 1 so at
        // least one character is kept.
        int viewLen = len / n;
        if (viewLen == 0)
            viewLen = 1;
        return str.substring(0, viewLen);
    }

    /**
     * 创建文件夹
     * @param filePath String
     * @return File
     */
    public static File createFileWhenNotExists (String filePath) throws Exception {
        File file = null;
        // An empty path falls back to ./default/images, relative to the working directory; a null
        // path throws on `equals`.
        if (filePath == "" || filePath.equals (""))
            file = new File ("./default/images");
        else
            file = new File (filePath);
        // `mkdirs` also creates any missing parents, and its boolean result is ignored, so the
        // returned `File` may still not exist.
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    /**
     * 取得当前登录用户
     * @return
     */
    public static User getLoginUser() {
        // Reads the user stored for the current thread; it sees only a value set earlier on this
        // same thread.
        return (User) ThreadLocals.loginUser.get();
    }


    /**
     * 从 attrs 中取属性值,如果不存在,返回 ""
     * @param attrs
     * @param key
     * @return
     */
    public static String getAttrValue(Hashtable attrs, String key) {
        // A missing key and a null value both give ""; a value that is not a String makes the cast
        // throw.
        if (attrs.get(key) == null) {
            return "";
        } else {
            return (String) attrs.get(key);
        }
    }

    /**
     * 替换字符串中的变量
     * @param exp # 变量 #
     * @param attrs 所有的变量值
     * @return
     */
    public static String replaceAttrs(String exp, Map attrs) {
        String result = exp;
        Iterator iter = attrs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry item = (Map.Entry) iter.next();
            // The key is placed into a regular expression as it is, while `quoteReplacement` makes
            // `$` and `\` in values literal; "Hi #name#" with name=Li gives "Hi Li".
            result = result.replaceAll("#" + item.getKey() + "#",
                                       Matcher.quoteReplacement((String) item.getValue()));
        }
        return result;
    }

    /**
     * 根据 t_document 的 id,取原文件名
     * @param docId t_document 的 id 或者已经是真实的 realname(含文件扩展名)
     * @return
     */
    public static String getRealName(String docId){
        //参数已经是原文件名
        if (docId.indexOf('.') != -1) {
           // Any value that contains a dot is treated as a file name and returned without a
           // lookup.
           return docId;
       }
       DocumentEntity entity =
           (DocumentEntity) EntityManager.getInstance().getObject(docId);
       // Assumes the ID resolves to a `DocumentEntity`; otherwise the cast or the attribute lookup
       // throws.
       return (String) entity.getAttributes().get("realname");
    }

    private static void deleteBlob(DocumentEntity doc)
     {
       // Finds the stored blob through the document's "blob_id" attribute before deleting it.
       String blobId = (String)doc.getAttributes().get("blob_id");
       BlobEntity blob = BlobEntityFactory.getInstance().getBlobEntity(blobId);
       try
       {
         blob.delete();
       }
       catch (Exception e)
       {
         // Wraps the checked exception so that callers such as `saveDoc` need no throws clause.
         throw new RuntimeException(e);
       }
     }

    /**
     * 保存 http 请求中的附件
     * @param request
     */
    public static void saveDoc(HttpServletRequest request) {
        try {
            // The "sub" parameter picks the branch: "confirm" inserts, "update" replaces, and any
            // other value or none does nothing after parsing.
            String action = request.getParameter("sub");
            // The parser is built before either branch, so the request body is parsed even when no
            // action applies.
            BSMIMEParser parser = new BSMIMEParser(request);
            if (action != null && action.equals("confirm")) {
                //插入数据
                System.out.println("插入数据");
                // A missing parentid makes this call throw, which ends up as the
                // `RuntimeException` below.
                String parentid = (request.getParameter("parentid")).
                    toString();
                // A new document gets its ID from `SequenceFind` and its blob ID and file name
                // from the parsed upload.
                String id = Integer.toString(SequenceFind.getID());
                String realName = parser.getRealName();
                String blob_id = parser.getBlobID();
                System.out.println("blob_id" + blob_id);
                Hashtable atts = new Hashtable();
                atts.put("tablename", "t_documents");
                atts.put("id", id);
                atts.put("parentid", parentid);
                atts.put("entitytype", "document");
                atts.put("blob_id", blob_id);
                atts.put("realname", realName);
                atts.put("action", action);
                DocumentEntity doc = new DocumentEntity();
                doc.updateAttributes(atts);
            } else if (action != null && action.equals("update")) {
                //更新数据
                System.out.println("更新数据");
                String entityid = request.getParameter("id");
                // The ID must name an existing `DocumentEntity`, or the cast or the attribute
                // reads that follow will fail.
                DocumentEntity docEntity =
                    (DocumentEntity)EntityManager.getInstance().
                    getObject(entityid);
                // The old blob is deleted before the new blob ID is written; if the later update
                // fails, the record still points at the deleted blob.
                deleteBlob (docEntity);
                Hashtable attributes = docEntity.getAttributes();
                String realName = parser.getRealName();
                String blob_id = parser.getBlobID();
                System.out.println("blob_id" + blob_id);
                attributes.put("blob_id", blob_id);
                attributes.put("realname", realName);
                attributes.put("action", action);
                docEntity.updateAttributes(attributes);
            }
        } catch (Exception ex) {
            // Prints the trace, then rethrows unchecked so the servlet container still sees the
            // failure.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

}
