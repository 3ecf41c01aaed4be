/*
 * Renders a resource tree whose nodes carry a checkbox, using the parent component's model as an
 * HTMLCheckedTreeModel. For each node, setNode lets the parent class fill the node, finds the
 * first element of type checkbox, names it after the node id and sets its checked state. The
 * changed list holds node ids submitted to the subclasses. While it is empty, each box shows the
 * model's state. Otherwise a box whose id is listed shows the opposite of the model's state.
 */
package com.syratra.resource;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.htmlcomponent.HTMLTreeModel;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * 本类描述了带复选框的资源树。
 */
public class FiltrateTreeComponent extends com.syratra.resource.ResourceTreeComponent
{
  /**
   * 用来存放已经操作过的数据。
   */
  protected LinkedList changed = new LinkedList();

  /**
   * 使用给定的组件对象构造一个新的相关组件。
   * @param parent 给定的组件对象。
   *
   */
  public FiltrateTreeComponent(HTMLBasicComponent parent) throws Exception
  {
    
    super(parent);
  }

  /**
   * 设置指定节点值。子类需要覆盖此方法，实现特殊的节点值。
   * @param node 给定的节点容器。
   * @param modelNode 给定的节点容器值。
   * @throws Exception 抛出的异常。
   */
  @Override
  protected void setNode(Element node, Object modelNode) throws Exception
  {
    super.setNode(node, modelNode);

    // get(0) throws if the node template has no element whose type is checkbox.
    Element check = (Element) ExtendElement.findElements(node,
        "type", "checkbox").get(0);
    //根据树模型中的选中状态和已操作的数据设置复选框。
    this.setCheckNode(check, node, modelNode);
  }

  protected void setCheckNode(Element check, Element node, Object modelNode) throws Exception
  {
    // The box's name is the node id, so a submitted form identifies nodes by id.
    String name = ( (HTMLCheckedTreeModel) model).getID(modelNode);
    check.setAttribute("name", name);
    // Example: a node checked in the model whose id is in changed renders unchecked, and one
    // unchecked in the model renders checked; ids not in changed follow the model.
    if (changed.size() > 0)
    {
      if (!( (HTMLCheckedTreeModel) model).getChecked(modelNode))
      {
        if (! (changed.contains( ( (HTMLCheckedTreeModel) model).getID(modelNode)) ))
        {
          //这代表此树原来未选中资源节点，当前也未被使用者选中。
          check.removeAttribute("checked");
        }
        else {
          //这代表此树原来未选中资源节点，当前被使用者选中。
          check.setAttribute("checked", "checked");
        }
      }
      else {
        if (! (changed.contains( ( (HTMLCheckedTreeModel) model).getID(
            modelNode))))
        {
          //这代表此树原来已经选中资源节点，当前未被使用者选中。
          check.setAttribute("checked", "checked");

        }
        else {
          //这代表此树原来已经选中资源节点，当前被使用者选中。
          check.removeAttribute("checked");
        }
      }
    }
    else if (changed.size() == 0)
    {
      if ( ( (HTMLCheckedTreeModel) model).getChecked(modelNode))
      {
        check.setAttribute("checked", "checked");
      }
      else
      {
        check.removeAttribute("checked");
      }
    }
  }

  /**
   * 设置节点的图标，并用树模型中的名称替换节点链接的内容。
   * @param nodeLink 给定的树节点链接。
   * @param node 给定的树节点容器。
   * @param modelNode 给定的节点容器值。
   * @throws Exception 抛出的异常。
   */
  @Override
  protected void setContextNode(Element nodeLink, Element node, Object modelNode)
      throws Exception
  {
    // The icon is set first; the link's content is then replaced by a text node holding the
    // model's name for the node.
    this.setIcon(node, modelNode);

    Text name = this.getPage().getDocument().createTextNode(
        ( (HTMLTreeModel) model).getName(modelNode));
    ExtendElement.replaceElementContext(nodeLink, name);
  }

  /**
   * 取指定的元素。
   * @param value 指定的元素的name属性值
   * @return 指定的元素。
   */
  protected Element getElement(String value)
  {
    Element element = this.getElement();

    // Takes the first element under this component with a matching name attribute; it throws if
    // none exists.
    return (Element) ExtendElement.findElements(element, "name", value).get(0);
  }

}
