/*
 * Drives the workflow designer applet on the Swing event thread, as a browser would host it. Each
 * test goes through designer, which builds a fresh applet whose stub answers only the "ip"
 * parameter, calls init, and then runs the test body in the same event-thread task. The shared
 * applet field therefore holds only while a body runs. Diagrams come either from a stored
 * definition fetched through the diagram manager or from the diagram helper. The activity, button
 * and check helpers find components by their shown name or action class. The first test saves
 * through the designer and reads the saved XML back as the engine's ProcessDef; the other tests
 * pass another ip and work only on local diagrams.
 */
package com.syratra.workflow.define;

import static org.junit.Assert.*;

import com.syratra.WebClient;
import com.syratra.dbtools.DBTools;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.workflow.define.check.CheckerGroup;
import com.syratra.workflow.define.commandbutton.*;
import com.syratra.workflow.perform.*;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The workflow designer, hosted as a browser hosts its applet. */
public class DesignerTest {
	/**
	 * Set inside designer's task; button and diagram read it, so they may be used only from a
	 * running body.
	 */
	private DesignerApplet applet;

	@Before
	public void display() {
		// A failed assumption in @Before marks each test skipped rather than failed, since a
		// JApplet cannot be built in a headless JVM.
		Assume.assumeFalse("the designer is a JApplet and needs a display (e.g. Xvfb)", GraphicsEnvironment.isHeadless());
	}

	/** Starts the designer (RMI host ip) on the event thread and runs the body there. */
	private void designer(String ip, Callable<?> body) throws Throwable {
		// Construction, init and the body share one task, so every component is created and
		// touched on the event thread.
		FutureTask<?> task = new FutureTask<>(() -> {
			applet = new DesignerApplet();
			// The stub is a dynamic proxy: getParameter("ip") answers the given address, and any
			// other call or parameter answers null.
			applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { AppletStub.class }, (p, m, a) -> m.getName().equals("getParameter") && "ip".equals(a[0]) ? ip : null));
			applet.init();
			return body.call();
		});
		SecurityManager before = System.getSecurityManager(); // init installs its own when none is set
		try {
			SwingUtilities.invokeAndWait(task);
			// A FutureTask keeps the body's exception instead of throwing it from run, so the
			// failure only comes out through get.
			task.get();
		} catch (ExecutionException e) {
			// Rethrows the body's own error, an AssertionError say, so JUnit reports it rather
			// than the ExecutionException wrapping it.
			throw e.getCause();
		} finally {
			System.setSecurityManager(before); // it denies the HTTP client of the other tests in this JVM
		}
	}

	@Test
	public void aDiagramSavedByTheDesignerIsTheProcessTheEngineRuns() throws Throwable {
		// Only this test calls WebClient.start, and only this test gives the designer a host
		// without a port; its body reaches the diagram manager.
		WebClient.start();
		designer("127.0.0.1", () -> {
			DiagramManagerRMI server = applet.getDiagramManager();
			// The stored 请假流程 XML is parsed once, and that root seeds both the WorkflowDiagram
			// constructor and addElements.
			Element root = parse(server.getDiagramByName("请假流程").getContext());
			WorkflowDiagram diagram = new WorkflowDiagram(root); // opened as FileOpenAction does
			applet.add(diagram);
			diagram.addElements(root);
			// The line's name holds an ampersand; the 核稿 steps asserted below show it came back
			// unchanged through save and parse.
			line(diagram, "核稿", "会签", "转会签&复核");
			String name = "设计器测试流程";
			diagram.saveAs(name); // toElement, Tools.ElementToString, RMI replaceDiagramByName
			try {
				// Reparses what the server now stores, so the assertions check the saved XML as
				// ProcessDef reads it, not the diagram in memory.
				ProcessDef def = new ProcessDef(parse(server.getDiagramByName(name).getContext()));
				assertEquals(name, ProcessDefManager.getInstance().getProcessDef(name).getName());
				assertEquals("[申请人, 审批人, 会签人]", names(def.getActors()));
				assertEquals("[填写申请, 修改申请, 审批, 会签, 核稿]", names(def.getActivities()));
				assertEquals("填写申请", def.getStartActivity().getName());
				// steps sorts the splits of 审批 as name>tail type, so the order in which lines were
				// drawn does not matter.
				assertEquals("[会签>会签 一般, 同意>审批 结束, 暂存>审批 自转移, 核稿>核稿 一般, 返回发起人>修改申请 返回发起人, 退回>修改申请 回退]",
						steps(def, "审批"));
				assertEquals("[核稿完>审批 一般, 转会签&复核>会签 一般]", steps(def, "核稿"));
				HibernateUtil.getSessionFactory(); // creates processins
				// A process instance carrying the diagram's name should make canDelete refuse.
				DBTools.excuteUpdate("insert into processins(id, name, state) values('designertest', '" + name + "', '开始')");
				// The answer is kept, and the row is deleted before asserting, so a failed
				// assertion cannot leave the row in place.
				boolean refused = !server.canDelete(name);
				DBTools.excuteUpdate("delete from processins where id='designertest'");
				assertTrue(refused);
			} finally {
				// Runs even when an assertion fails, so the test diagram is removed from the
				// server; the two asserts after it check that the store and ProcessDefManager both
				// forget it.
				server.removeDiagramByName(name);
			}
			assertNull(server.getDiagramByName(name));
			assertNull(ProcessDefManager.getInstance().getProcessDef(name));
			return null;
		});
	}

	@Test
	public void eachCheckReportsTheFaultItLooksFor() throws Throwable {
		designer("127.0.0.1:1", () -> {
			// Every diagram() call opens a new diagram through fileNew, and check reads the
			// current one. So each step below checks a fresh, faultless diagram with exactly one
			// fault added, and expects just that fault's message.
			diagram();
			assertEquals("[]", check());
			((Actor) diagram().getActorList().getLast()).getActorHead().getTextField().setText(" ");
			// A name of a single space counts as unnamed; the last actor is 审批人, and the message
			// names its activity 审批.
			assertEquals("[<审批>活动的执行者没有命名;\n]", check());
			activity(diagram(), "修改").setName("");
			// For an unnamed activity, the message names the owning actor 申请人.
			assertEquals("[申请人中有活动没有命名;\n]", check());
			((Diversion) diagram().getDiversions().getFirst()).setName("");
			// The first line is 起草 -提交-> 审批.
			assertEquals("[<起草>与<审批>之间的转移线未命名;\n]", check());
			line(diagram(), "起草", "审批", "加急");
			// A second line between the same two activities is reported even under another name.
			assertEquals("[<起草>与<审批>之间有相同转移;\n]", check());
			line(diagram(), "审批", "起草", "退回");
			// 审批 already leaves by 退回 to 修改, so another 退回 out of 审批 clashes by name.
			assertEquals("[<审批>活动中有转移线同名;\n]", check());
			return null;
		});
	}

	@Test
	public void movingTheEndsOfALineIsUndoneAndRedone() throws Throwable {
		designer("127.0.0.1:1", () -> {
			WorkflowDiagram d = diagram();
			Diversion line = (Diversion) d.getDiversions().getFirst(); // 起草 -提交-> 审批
			// recorded as Diversion.xorRelease records an end dropped on another activity
			d.getUndoManager().addEdit(new ChangeTailDiversionUndoableEdit(line.getTail(), line.getTailY(), line));
			line.setTail(activity(d, "修改"));
			d.getUndoManager().addEdit(new ChangeHeadDiversionUndoableEdit(line.getHead(), line.getHeadY(), line));
			line.setHead(activity(d, "审批"));
			// Undo takes the newest edit first: the head change, then the tail change, which
			// brings back 起草 -> 审批.
			d.undo();
			d.undo();
			assertEquals("起草>审批", line.getHead() + ">" + line.getTail());
			// Redo reapplies the two edits in the order they were recorded, giving head 审批 and
			// tail 修改.
			d.redo();
			d.redo();
			assertEquals("审批>修改", line.getHead() + ">" + line.getTail());
			return null;
		});
	}

	@Test
	public void closingTheLastDiagramKeepsTheActivityTreeForTheNextOne() throws Throwable {
		designer("127.0.0.1:1", () -> {
			// Closes through the toolbar's CloseAction button until no tab is left, then checks
			// that the tree stays in the split pane and becomes the next diagram's model root.
			while (applet.getTabbed().getTabCount() > 0)
				button(CloseAction.class).doClick();
			assertSame(applet.getTree(), applet.getTreePane().getLeftComponent());
			WorkflowDiagram next = diagram();
			assertSame(next, applet.getTree().tree.getModel().getRoot());
			return null;
		});
	}

	@Test
	public void cancellingTheColourChooserKeepsTheColourAndTheGapsButtonNamesItsCommand() throws Throwable {
		designer("127.0.0.1:1", () -> {
			WorkflowDiagram d = diagram();
			d.resetColor(Color.YELLOW); // chosen before
			d.changeColor();
			// doClick blocks in the modal chooser; a modal dialog keeps dispatching events, so
			// this timer fires meanwhile and disposes every showing dialog, which cancels the
			// chooser.
			Timer cancel = new Timer(100, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						w.dispose(); // closes the chooser without OK
			});
			cancel.start();
			try {
				button(ColorChooseAction.class).doClick();
			} finally {
				// Stopped in finally, so the timer never closes dialogs opened later in this JVM.
				cancel.stop();
			}
			// After the cancel, 起草's field must still show the yellow set before.
			assertEquals(Color.YELLOW, activity(d, "起草").getField().getBackground());
			assertEquals("属性（执行者间距，活动间距）", button(gapPropertiesAction.class).getToolTipText());
			return null;
		});
	}

	private JButton button(Class<?> action) {
		// Matches a button by the class of its Action, not by text; the first match in applet.tool
		// wins.
		for (Component c : applet.tool.getComponents())
			if (c instanceof JButton && action.isInstance(((JButton) c).getAction()))
				return (JButton) c;
		// A missing button fails the test instead of answering null.
		throw new AssertionError("no button for " + action);
	}

	/** 申请人 (起草, 修改), 审批人 (审批); 起草 -提交-> 审批 -退回-> 修改. */
	private WorkflowDiagram diagram() {
		// The new diagram becomes current and holds one actor with one activity, which the lines
		// below name.
		applet.fileNew();
		WorkflowDiagram d = applet.getCurDiagram();
		Actor first = (Actor) d.getActorList().getFirst();
		first.getActorHead().getTextField().setText("申请人");
		((Activity) first.getActivities().getFirst()).setName("起草");
		Activity change = new Activity();
		// 修改 goes in at the first actor's last glue.
		first.addActivity(change, (ActivityGlue) first.getGlues().getLast());
		change.setName("修改");
		Actor second = new Actor();
		// The second actor goes in at the diagram's last actor glue; add() then gives it the
		// activity named 审批 below.
		d.add(second, (ActorGlue) d.getactorGlues().getLast());
		second.add();
		second.getActorHead().getTextField().setText("审批人");
		((Activity) second.getActivities().getFirst()).setName("审批");
		line(d, "起草", "审批", "提交");
		line(d, "审批", "修改", "退回");
		return d;
	}

	private static void line(WorkflowDiagram d, String head, String tail, String name) {
		// Head is the activity the line leaves, and tail the one it enters, as steps prints
		// name>tail.
		Diversion div = new Diversion(activity(d, head), activity(d, tail), 30, 30);
		div.setName(name);
		// Added through umAdd, as the designer adds a drawn line.
		d.umAdd(div);
	}

	private static Activity activity(WorkflowDiagram d, String name) {
		// Matches on toString, the shown activity name; the first match wins, and none fails the
		// test.
		for (Iterator it = d.getActivities(); it.hasNext();) {
			Activity a = (Activity) it.next();
			if (a.toString().equals(name))
				return a;
		}
		throw new AssertionError("no activity " + name);
	}

	/** The messages of the designer's checks on the current diagram. */
	private static String check() {
		// Reaches the checker group through the static DesignerApplet.getApplet() rather than the
		// field, then runs every check on the current diagram.
		CheckerGroup group = DesignerApplet.getApplet().getCheckerGroup();
		group.check();
		List<Object> messages = new ArrayList<>();
		group.getResult().forEachRemaining(messages::add);
		// List.toString gives "[msg]" for one message and "[]" when nothing was found.
		return messages.toString();
	}

	private static String names(List<?> defs) {
		// Keeps the definition's own order, so the asserted order of actors and activities is the
		// one ProcessDef builds.
		return defs.stream().map(d -> ((FlowDef) d).getName()).toList().toString();
	}

	/** The next steps of an activity: "name>tail type", sorted. */
	private static String steps(ProcessDef def, String activity) {
		// Each split is printed as name>tail type, then sorted as text.
		return ((List<?>) def.getActivityByName(activity).getSplits()).stream().map(o -> (DiversionDef) o)
				.map(v -> v.getName() + ">" + v.getTail().getName() + " " + v.getType()).sorted()
				.toList().toString();
	}

	private static Element parse(String xml) throws Exception {
		// Parses the whole XML string and answers its root element.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
	}
}
