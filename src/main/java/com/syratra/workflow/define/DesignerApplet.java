/*
 * Runs the workflow designer applet. init reads the "ip", "port" and "contextpath" applet
 * parameters, looks up the RMI services by name on that host and builds the window: a hidden menu
 * bar, the main toolbar, an activity tree beside a tabbed pane of diagrams, and a check-output
 * pane below them. The static applet reference is set at the start of init, and getApplet is how
 * other classes reach the services, tabs and tree. The current diagram is the one in the selected
 * tab unless setDiagram has set a view diagram, which takes priority until setViewCtrl clears it.
 * Switching tabs calls stateChanged, which points the tree at the newly selected diagram.
 */
package com.syratra.workflow.define;

import com.syratra.EntityManagerRMI;
import com.syratra.ManagerGroupRMI;
import com.syratra.PropertiesServiceI;
import com.syratra.Sequence;
import com.syratra.dbtools.DBToolsRMI;
import com.syratra.htmlcomponent.TemplateManagerRMI;
import com.syratra.workflow.define.check.ActivityHaveSameNameDiversion;
import com.syratra.workflow.define.check.ActivityNoName;
import com.syratra.workflow.define.check.ActorNoName;
import com.syratra.workflow.define.check.CheckerGroup;
import com.syratra.workflow.define.check.DiversionBetweenActivityCheck;
import com.syratra.workflow.define.check.DiversionNoName;
import com.syratra.workflow.define.commandbutton.CloseAction;
import com.syratra.workflow.define.commandbutton.DeleteAction;
import com.syratra.workflow.define.commandbutton.DiagramAction;
import com.syratra.workflow.define.commandbutton.DiagramDeleteAction;
import com.syratra.workflow.define.commandbutton.DiversionCombineAction;
import com.syratra.workflow.define.commandbutton.FileNewAction;
import com.syratra.workflow.define.commandbutton.FileOpenAction;
import com.syratra.workflow.define.commandbutton.FileSaveAction;
import com.syratra.workflow.define.commandbutton.FileSaveAsAction;
import com.syratra.workflow.define.commandbutton.InsertActorAction;
import com.syratra.workflow.define.commandbutton.RedoAction;
import com.syratra.workflow.define.commandbutton.ScaleLarge;
import com.syratra.workflow.define.commandbutton.ScaleSmall;
import com.syratra.workflow.define.commandbutton.ShowPropertyAction;
import com.syratra.workflow.define.commandbutton.UndoAction;
import com.syratra.workflow.define.commandbutton.deletActorAction;
import com.syratra.workflow.define.commandbutton.gapPropertiesAction;
import com.syratra.workflow.perform.DiagramManagerRMI;
import com.syratra.workflow.perform.LaxSecurityManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registered as the ChangeListener of the diagram tabs so that selecting a tab updates the tree.
 */
public class DesignerApplet extends JApplet implements ChangeListener
{
	private static final long serialVersionUID = -3690513114822370313L;

	/**
	 * 主工具栏
	 */
	public MainToolBar tool = null;

	/**
	 * 用户权限管理器
	 */
	private ManagerGroupRMI managerGroup = null;

	/**
	 * 实体管理器
	 */
	private EntityManagerRMI entityManager = null;

	/**
	 * 图形管理器
	 */
	private DiagramManagerRMI diagramManager = null;

	/**
	 * 顺序生成器
	 */
	private Sequence rmiSequence = null;

	/**
	 * 数据库工具
	 */
	private DBToolsRMI dbTools = null;

	/**
	 * 模板管理器
	 */
	private TemplateManagerRMI templateManager = null;

	private PropertiesServiceI propertiesService = null;

	private JTabbedPane diagrams = null;

	/**
	 * Host part of every RMI URL and of the icon location; init sets it from the "ip" parameter
	 * before setIconURL and the lookups read it.
	 */
	private static String IP = null;

	private JSplitPane splitPane = null;

	private JSplitPane treePane = null;

	private CheckerGroup checkerGroup = null;

	private ActivitySelectTree tree = null;

	private WorkflowDiagram viewDiagram;

	/**
	 * While true, getCurDiagram returns viewDiagram and ignores the tab selection.
	 */
	private boolean viewCtrl = false;

	/**
	 * Null until init runs, so getApplet returns null before then.
	 */
	private static DesignerApplet applet = null;

	public static DesignerApplet getApplet()
	{
		return applet;
	}

	/**
	 * 注册快捷键
	 */
	private void setKey()
	{
		/**
		 * 新建文件
		 */
		KeyStroke newstroke = KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.CTRL_DOWN_MASK);
		// Each shortcut is registered on the toolbar with WHEN_IN_FOCUSED_WINDOW, so it fires
		// wherever focus is inside the applet's window; tool must already exist, which is why init
		// calls setKey last.
		tool.registerKeyboardAction(new FileNewAction(), newstroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 打开文件
		 */
		KeyStroke openstroke = KeyStroke.getKeyStroke(KeyEvent.VK_O,
				InputEvent.CTRL_DOWN_MASK);
		tool.registerKeyboardAction(new FileOpenAction(), openstroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		/** 关闭文件 */
		KeyStroke closestroke = KeyStroke.getKeyStroke(KeyEvent.VK_D,
				InputEvent.CTRL_DOWN_MASK);
		// Ctrl+D closes the file and Ctrl+R deletes the diagram.
		tool.registerKeyboardAction(new CloseAction(), closestroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 删除图形
		 */
		KeyStroke diagramdeletestroke = KeyStroke.getKeyStroke(KeyEvent.VK_R,
				InputEvent.CTRL_DOWN_MASK);
		tool.registerKeyboardAction(new DiagramDeleteAction(),
				diagramdeletestroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 保存文件
		 */
		KeyStroke savestroke = KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_DOWN_MASK);
		tool.registerKeyboardAction(new FileSaveAction(), savestroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 另存文件
		 */
		KeyStroke saveasstroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_DOWN_MASK);
		// Ctrl+A is bound to save-as.
		tool.registerKeyboardAction(new FileSaveAsAction(), saveasstroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 撤销操作
		 */
		KeyStroke undostroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				InputEvent.CTRL_DOWN_MASK);
		tool.registerKeyboardAction(new UndoAction(), undostroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 重做操作
		 */
		KeyStroke redostroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				InputEvent.CTRL_DOWN_MASK);
		tool.registerKeyboardAction(new RedoAction(), redostroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		/**
		 * 删除操作
		 */
		KeyStroke deletestroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// Delete takes no modifier, so a plain Delete key press anywhere in the window runs
		// DeleteAction.
		tool.registerKeyboardAction(new DeleteAction(), deletestroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * Combines the port and context path parameters with the static IP to form the icon location,
	 * so IP must be set first.
	 */
	private void setIconURL()
	{
		String port = null;
		String contextPath = null;
		try
		{
			port = this.getParameter("port");
			contextPath = this.getParameter("contextpath");
		}
		catch (Exception ex)
		{
			// A failure while reading parameters becomes a RuntimeException and stops init.
			throw new RuntimeException(ex);
		}
		IconResource.setIP(IP, port, contextPath);
	}

	public void init()
	{
		super.init();

		// Assigned first so that getApplet returns this instance to anything built during the rest
		// of init.
		applet = this;
		IP = this.getParameter("ip");
		setIconURL();
		tree = new ActivitySelectTree();
		// An existing security manager is kept, and the lax one is installed only when none is
		// set, before the RMI lookups run.
		if (System.getSecurityManager() == null)
			System.setSecurityManager(new LaxSecurityManager());
		try
		{
			// All seven lookups share one try block and run in order, so a failure leaves that
			// service and every later one null; the exception is printed and init continues.
			diagramManager = (DiagramManagerRMI) Naming
					.lookup("rmi://" + IP + "/DiagramManager");
			managerGroup = (ManagerGroupRMI) Naming.lookup("rmi://" + IP
					+ "/ManagerGroup");
			rmiSequence = (Sequence) Naming.lookup("rmi://" + IP + "/sequence");
			dbTools = (DBToolsRMI) Naming
					.lookup("rmi://" + IP + "/DBToolsRMIP");
			templateManager = (TemplateManagerRMI) Naming.lookup("rmi://" + IP
					+ "/TemplateManager");
			entityManager = (EntityManagerRMI) Naming.lookup("rmi://" + IP
					+ "/EntityManager");
			propertiesService = (PropertiesServiceI) Naming.lookup("rmi://" + IP
					+ "/PropertiesServiceRMI");
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (NotBoundException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The checker group is built before any diagram exists.
		iniCheckerGroup();
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel mpanel = new JPanel();
		panel.setBackground(new Color(0, 144, 221));
		this.getContentPane().setBackground(new Color(0, 144, 221));
		mpanel.setBackground(new Color(0, 144, 221));

		mpanel.setLayout(new java.awt.BorderLayout());
		this.getContentPane().setBackground(new Color(0, 144, 221));
		this.getContentPane().add("North", mpanel);
		JMenuBar menuBar = new JMenuBar();
		// The menus are built but the bar is hidden, so the toolbar and keyboard shortcuts are the
		// visible entry points.
		menuBar.setVisible(false);
		JMenu file = new JMenu();
		file.setText("文件");
		menuBar.add(file);
		JMenuItem newCreate = new JMenuItem(new FileNewAction());
		JMenuItem open = new JMenuItem(new FileOpenAction());
		JMenuItem close = new JMenuItem(new CloseAction());
		JMenuItem save = new JMenuItem(new FileSaveAction());
		JMenuItem saveAs = new JMenuItem(new FileSaveAsAction());
		JMenuItem renFileName = new JMenuItem();
		JMenuItem printView = new JMenuItem();
		JMenuItem print = new JMenuItem();
		JMenuItem exit = new JMenuItem();
		newCreate.setText("新建");
		open.setText("打开");
		close.setText("关闭");
		save.setText("保存");
		saveAs.setText("另存为");
		renFileName.setText("重命名");
		printView.setText("打印预览");
		print.setText("打印");
		exit.setText("退出");
		file.add(newCreate);
		file.add(open);
		file.add(close);
		file.add(save);
		file.add(saveAs);
		file.add(renFileName);
		file.add(printView);
		file.add(print);
		file.add(exit);
		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Exit ends the whole JVM, not just the applet.
				System.exit(0);
			}
		});
		JMenu picture = new JMenu();
		picture.setText("图");
		menuBar.add(picture);
		JMenuItem chooseModel = new JMenuItem(new DiagramAction());
		JMenuItem zoomIn = new JMenuItem(new ScaleLarge());
		JMenuItem zoomOut = new JMenuItem(new ScaleSmall());
		JMenuItem renPicName = new JMenuItem();
		JMenuItem attrPic = new JMenuItem(new ShowPropertyAction());
		chooseModel.setText("选择传送对象模板");
		zoomIn.setText("放大");
		zoomOut.setText("缩小");
		renPicName.setText("重命名");
		attrPic.setText("属性（执行者间距，活动间距）");
		picture.add(chooseModel);
		picture.add(zoomIn);
		picture.add(zoomOut);
		picture.add(renPicName);
		picture.add(attrPic);
		JMenu actor = new JMenu();
		actor.setText("执行者");
		menuBar.add(actor);
		JMenuItem insActor = new JMenuItem(new InsertActorAction());
		JMenuItem delActor = new JMenuItem(new deletActorAction());
		JMenuItem pointChooser = new JMenuItem(new ShowPropertyAction());
		JMenuItem renActorName = new JMenuItem();
		JMenuItem attrActor = new JMenuItem(new gapPropertiesAction());
		insActor.setText("插入");
		delActor.setText("删除");
		pointChooser.setText("指定人员选择器");
		renActorName.setText("重命名");
		attrActor.setText("属性（执行者间距，活动间距）");
		actor.add(insActor);
		actor.add(delActor);
		actor.add(pointChooser);
		actor.add(renActorName);
		actor.add(attrActor);
		JMenu activity = new JMenu();
		activity.setText("活动");
		menuBar.add(activity);
		JMenuItem insActivity = new JMenuItem();
		JMenuItem delActivity = new JMenuItem(new DeleteAction());
		JMenuItem modifyObject = new JMenuItem(new DiagramAction());
		JMenuItem renActivityName = new JMenuItem();
		JMenuItem attrActivity = new JMenuItem(new ShowPropertyAction());
		insActivity.setText("插入");
		delActivity.setText("删除");
		modifyObject.setText("修改传送对象显示内容");
		renActivityName.setText("重命名");
		attrActivity.setText("属性（尺寸大小）");
		activity.add(delActivity);
		activity.add(modifyObject);
		activity.add(renActivityName);
		activity.add(attrActivity);
		JMenu diversion = new JMenu();
		diversion.setText("转移线");
		menuBar.add(diversion);
		JMenuItem renDivName = new JMenuItem();
		JMenuItem modifyType = new JMenuItem(new ShowPropertyAction());
		JMenuItem attrDiv = new JMenuItem(new ShowPropertyAction());
		JMenuItem combination = new JMenuItem(new DiversionCombineAction());
		JMenuItem split = new JMenuItem(new DiversionCombineAction());
		renDivName.setText("重命名");
		modifyType.setText("修改传送转移类型");
		attrDiv.setText("属性（线的粗细）");
		combination.setText("组合");
		split.setText("拆分");
		diversion.add(renDivName);
		diversion.add(modifyType);
		diversion.add(attrDiv);
		diversion.add(combination);
		diversion.add(split);
		JMenu help = new JMenu();
		help.setText("帮助");
		menuBar.add(help);
		JMenuItem operatorNote = new JMenuItem();
		JMenuItem version = new JMenuItem();
		operatorNote.setText("操作手册");
		version.setText("版本信息");
		help.add(operatorNote);
		help.add(version);

		mpanel.add("North", menuBar);

		try
		{
			// Any failure building the toolbar aborts init, since setKey depends on it.
			tool = new MainToolBar();
			tool.setBackground(new Color(96, 143, 203));
			mpanel.add("South", tool);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		diagrams = new JTabbedPane();
		diagrams.addChangeListener(this);
		diagrams.setBackground(new Color(172, 205, 236));
		fileNew();
		tree.setDiagram(getCurDiagram());
		// Tree on the left and diagram tabs on the right, with the divider at 182 pixels.
		treePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, diagrams);
		treePane.setOneTouchExpandable(true);
		treePane.setContinuousLayout(true);
		treePane.setDividerSize(10);
		treePane.setDividerLocation(182);
		treePane.setBackground(new Color(172, 205, 236));
		// The check-output pane sits under the tree and tabs, with the divider at 450 pixels.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePane,
				new CheckOutPane());
		this.getContentPane().add("Center", splitPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		splitPane.setDividerSize(10);
		splitPane.setDividerLocation(450);
		setKey();
	}

	/**
	 * 创建校验组，装入校验器
	 */
	public void iniCheckerGroup()
	{
		// Each call replaces the group with a new one holding five checkers, added in this order.
		checkerGroup = new CheckerGroup();
		checkerGroup.addChecker(new ActorNoName());
		checkerGroup.addChecker(new ActivityNoName());
		checkerGroup.addChecker(new DiversionNoName());
		checkerGroup.addChecker(new DiversionBetweenActivityCheck());
		checkerGroup.addChecker(new ActivityHaveSameNameDiversion());
	}

	/**
	 * 得到当前校验对象
	 * @return CheckerGroup
	 */
	public CheckerGroup getCheckerGroup()
	{
		return this.checkerGroup;
	}
	/**
	 * 文件操作-新建文件
	 */
	public void fileNew()
	{
		// The new diagram is added as a tab, which selects it, before diagram.add() runs on it.
		WorkflowDiagram diagram = new WorkflowDiagram();
		add(diagram);
		diagram.add();
	}

	public void add(WorkflowDiagram draw)
	{
		// The scroll pane, not the diagram, becomes the tab component, which is why getCurDiagram
		// searches inside it.
		JScrollPane pane = new JScrollPane(draw);
		// The tab title is draw.toString(), which stateChanged compares against the current
		// diagram.
		diagrams.add(draw.toString(), pane);
		diagrams.setSelectedComponent(pane);
		pane.setBackground(new Color(172, 205, 236));
	}

	public ManagerGroupRMI getManagerGroup()
	{
		return managerGroup;
	}

	public DiagramManagerRMI getDiagramManager()
	{
		return diagramManager;
	}

	public Sequence getSequence()
	{
		return rmiSequence;
	}

	public WorkflowDiagram getCurDiagram()
	{
		// A view diagram set through setDiagram wins over the tab selection.
		if (this.viewCtrl) return this.viewDiagram;
		int i = diagrams.getSelectedIndex();
		// With no tabs open the selected index is -1 and there is no current diagram.
		if (i == -1) return null;
		return getDiagram((Container) diagrams.getComponent(i));
	}

	private WorkflowDiagram getDiagram(Container c)
	{
		// Depth-first search that returns the first WorkflowDiagram found, for example scroll
		// pane, then viewport, then diagram; it returns null if none is nested.
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof WorkflowDiagram) return (WorkflowDiagram) comps[i];
			if (comps[i] instanceof Container)
			{
				Component comp = getDiagram((Container) comps[i]);
				if (comp != null) return (WorkflowDiagram) comp;
			}
		}
		return null;
	}

	public void setDiagram(WorkflowDiagram diagram)
	{
		// The override stays in force until setViewCtrl clears the flag; viewDiagram itself is
		// left in place.
		this.viewCtrl = true;
		this.viewDiagram = diagram;
	}

	public void setViewCtrl()
	{
		this.viewCtrl = false;
	}

	public void removeCurDiagram()
	{
		int i = diagrams.getSelectedIndex();
		// Does nothing when no tab is selected.
		if (i == -1) return;
		diagrams.remove(i);
	}

	public void removeAllDiagram()
	{
		diagrams.removeAll();
	}

	public EntityManagerRMI getEntityManager()
	{
		return entityManager;
	}

	public DBToolsRMI getDBTools()
	{
		return dbTools;
	}

	public TemplateManagerRMI getTemplateManager()
	{
		return templateManager;
	}

	public PropertiesServiceI getPropertiesService()
	{
		return this.propertiesService;
	}

	public JSplitPane getTreePane()
	{
		return this.treePane;
	}

	public JSplitPane getSplitPane()
	{
		return this.splitPane;
	}

	public ActivitySelectTree getTree()
	{
		return this.tree;
	}

	public void removeTree(JScrollPane pane)
	{
		this.tree.remove(pane);
	}

	public JTabbedPane getTabbed()
	{
		return this.diagrams;
	}

	public void stateChanged(ChangeEvent ce)
	{
		JTabbedPane tabbedPane = (JTabbedPane) ce.getSource();
		int i = tabbedPane.getSelectedIndex();
		if (i >= 0)
		{
			String name = tabbedPane.getTitleAt(i);
			WorkflowDiagram work = this.getCurDiagram();
			// Because getCurDiagram prefers a view diagram, the tree is updated only when the
			// current diagram's toString equals the selected tab's title; on a mismatch nothing
			// changes.
			if (name.equals(work.toString()))
			{
				tree.setDiagram(work);
				treeChange();
			}
		}
	}

	public void treeChange()
	{
		// Calls updateUI on the tree's inner tree field so it redraws after its diagram changes.
		tree.tree.updateUI();
	}
}
