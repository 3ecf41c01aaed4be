/*
 * Eagerly built singleton holding the descriptions used by whole search. On construction it scans
 * every template name from TemplateManager and keeps those ending in "编辑模板" or "单" whose body
 * contains a wholesearch element. Each kept template becomes a OneSearchDescription carrying the
 * form name, search heading, entity type, model class and show fields. The list is built once, so
 * templates registered later are never included.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SearchDescriptionManager
{
    private List searchDescriptions = new LinkedList();
    /**
     * The instance is created during class initialization. A RuntimeException from
     * loadDescriptions therefore surfaces as an initialization error on first use of the class.
     */
    private static SearchDescriptionManager instance = new SearchDescriptionManager();

    public static SearchDescriptionManager getInstance()
    {
        return instance;
    }

    private SearchDescriptionManager()
    {
        searchDescriptions = loadDescriptions();
    }

    public List getDescriptions()
    {
        return searchDescriptions;
    }

    private List loadDescriptions()
    {
        try
        {
            List result = new LinkedList();
            Iterator it = TemplateManager.getInstance().getTemplateNames().iterator();
            while (it.hasNext())
            {
                String name = (String) it.next();
                // Names with neither suffix are not even loaded as templates.
                if (name.endsWith("编辑模板") || name.endsWith("单"))
                {
                    Template template = TemplateManager.getInstance().getTemplateByName(name);
                    if (isWholeSearch(template))
                    {
                        result.add(getDescription(template));
                    }
                }
            }
            return result;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private boolean isWholeSearch(Template template)
    {
        try
        {
            Document doc = template.getDocument();
            Element body = (Element) doc.getElementsByTagName("body").item(0);
            LinkedList wholesearchs = ExtendElement.findElements(body, "wholesearch", "wholesearch");
            // Exceptions are swallowed here, so a template that cannot be read or searched is just
            // left out.
            if (wholesearchs.size() > 0) return true;

        }
        catch (Exception e)
        {
        }
        return false;
    }

    private OneSearchDescription getDescription(Template template)
    {
        try
        {
            OneSearchDescription result = new OneSearchDescription();
            Document doc = template.getDocument();
            Element body = (Element) doc.getElementsByTagName("body").item(0);
            // The first form inside the body is used. A template without one fails in
            // getDescription, and that aborts the whole load.
            Element form = (Element) body.getElementsByTagName("form").item(0);
            result.tableName = form.getAttribute("name");
            result.headName = form.getAttribute("wholesearchname");
            if (form.hasAttribute("entitytype"))
            {
                // Without an entitytype attribute, entityType keeps whatever OneSearchDescription
                // starts with.
                result.entityType = form.getAttribute("entitytype");
            }
            if (form.hasAttribute("model"))
            {
                // The model attribute must name a loadable class, or the whole load fails. Without
                // the attribute, BasicEntity is assumed.
                result.javaClass = Class.forName(form.getAttribute("model"));
            }
            else
            {
                result.javaClass = BasicEntity.class;
            }
            // Every element found by findElements for show is added to the field list in found
            // order.
            Iterator iter = ExtendElement.findElements(form, "show", "show").iterator();
            while (iter.hasNext())
            {
                Element item = (Element) iter.next();
                result.fieldElements.add(item);
            }
            return result;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

}
