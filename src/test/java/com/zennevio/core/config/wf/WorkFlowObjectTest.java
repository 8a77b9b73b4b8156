/*
 * Builds one workflow definition from XML that covers nodes, a node group, a subflow, links with
 * bend points, variables, tables, comments, message flags and properties. It checks that
 * fromElement, toElement and clone all keep that definition. assertDefinition holds the shared
 * checks, so the same assertions run on the parsed object, on one read back from its own XML, and
 * on the clone. A second test writes changes back onto the element the object was read from.
 */
package com.zennevio.core.config.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

public class WorkFlowObjectTest {

	/**
	 * The condition attribute is escaped as &gt; in the XML and reads back as a plain greater-than
	 * sign; the start node's comment has spaces around it that the reader trims.
	 */
	private static final String XML = "<workflow id='wf1' name='请假' version='3' workitemURL='w.jsp' hisURL='h.jsp' workitemQURL='wq'"
			+ " hisQURL='hq' startQURL='sq' validDays='10' dacType='starter' component='leave'>"
			+ "<comment>说明</comment><subjectSql>subj</subjectSql><billSql>bill</billSql><moneySql>money</moneySql>"
			+ "<nodes><node id='start' title='开始' type='start' participants='u1' x='1.5' passType='percent' passPercent='50'>"
			+ "<buttons><button id='ok' title='同意'/></buttons><commonComments><comment> 好 </comment></commonComments>"
			+ "<properties><property name='p'>v</property></properties></node>"
			+ "<node id='n2' title='审批' outerSystem='ext' circulateType='autoAll'><participants>u2,u3</participants>"
			+ "<reassignParticipants>u4</reassignParticipants></node><node id='end' type='end'/></nodes>"
			+ "<nodegroups><nodegroup id='g1' title='组' orderNodes='false'><nodes><node id='n2' required='false'/></nodes></nodegroup></nodegroups>"
			+ "<subflows><subflow id='sf1' title='子流程' participants='u9'/></subflows>"
			+ "<links><link id='l1' source='start' target='n2' condition='{n:days}&gt;3'><points1><point x='1' y='2'/></points1>"
			+ "<points2><point x='3' y='4'/></points2></link></links>"
			+ "<variables><variable name='days' type='number'/></variables><tables><table name='T_LEAVE'/></tables>"
			+ "<commonComments><comment>同意</comment></commonComments><sendMessage><end approve='true'/><terminate starter='false'/></sendMessage>"
			+ "<properties><property name='k'>v</property></properties></workflow>";

	private static WorkFlowObject load(String xml) throws Exception {
		WorkFlowObject wfo = new WorkFlowObject();
		wfo.fromElement(DocumentHelper.parseText(xml).getRootElement());
		return wfo;
	}

	private static void assertDefinition(WorkFlowObject wfo) {
		assertEquals("请假", wfo.getName());
		// Numeric attributes such as version, x and the point coordinates come back as numbers,
		// not strings.
		assertEquals(3, wfo.getVersion());
		assertEquals(Arrays.asList("wq", "hq", "sq"), Arrays.asList(wfo.getWorkitemQURL(), wfo.getHisQURL(), wfo.getStartQURL()));
		assertEquals(WorkFlowDACType.starter, wfo.getDacType());
		assertEquals("bill", wfo.getBillSql());
		assertEquals("start", wfo.getStartNode().getId());
		WorkFlowNode start = wfo.getNodes().get("start");
		assertEquals("同意", start.getButtons().get("ok").getTitle());
		assertEquals(Arrays.asList("好"), start.getCommonComments());
		assertEquals("v", start.getProperty("p"));
		assertEquals(PassType.percent, start.getPassType());
		assertEquals(1.5, start.getX());
		assertEquals("u1", start.getParticipants());
		// getAnyNode also finds subflows and node groups by id, as the following lines show.
		WorkFlowNode n2 = wfo.getAnyNode("n2");
		assertEquals("u2,u3", n2.getParticipants());
		assertEquals("u4", n2.getReassignParticipants());
		assertEquals(CirculateType.autoAll, n2.getCirculateType());
		assertTrue(wfo.getAnyNode("sf1") instanceof WorkFlowSubFlow);
		assertEquals("u9", wfo.getAnyNode("sf1").getParticipants());
		WorkFlowNodeGroup g1 = (WorkFlowNodeGroup) wfo.getAnyNode("g1");
		// The group keeps one required flag per member, here false for n2, and getNodeGroupId maps
		// a member back to its group.
		assertEquals(Arrays.asList(false), g1.getNodesRequired());
		assertEquals(false, g1.isOrderNodes());
		assertEquals("g1", wfo.getNodeGroupId("n2"));
		assertNull(wfo.getNodeGroupId("end"));
		WorkFlowLink l1 = wfo.getLinks().get(0);
		assertEquals("{n:days}>3", l1.getCondition());
		assertEquals(4.0, l1.getPoints2().get(0).getY());
		assertEquals(VariableType.number, wfo.getVariables().get("days").getType());
		assertEquals(Arrays.asList("T_LEAVE"), wfo.getTables());
		assertEquals(Arrays.asList("同意"), wfo.getCommonComments());
		assertTrue(wfo.getSendMessage().iseApprove());
		assertEquals(false, wfo.getSendMessage().istStarter());
		assertEquals("v", wfo.getProperty("k"));
	}

	@Test
	public void readsWritesAndClonesADefinition() throws Exception {
		WorkFlowObject wfo = load(XML);
		assertDefinition(wfo);
		// Only n2 sets outerSystem, so it is the sole outer system node.
		assertEquals(Arrays.asList("n2"), wfo.getOuterSystemNodes());

		Element ele = DocumentHelper.createElement("workflow");
		wfo.toElement(ele);
		assertDefinition(load(ele.asXML()));

		WorkFlowObject copy = wfo.clone();
		assertDefinition(copy);
		// The clone must not share nodes or link points, and editing its button title or variable
		// type must leave the source unchanged.
		assertNotSame(wfo.getNodes().get("start"), copy.getNodes().get("start"));
		assertNotSame(wfo.getLinks().get(0).getPoints1().get(0), copy.getLinks().get(0).getPoints1().get(0));
		copy.getNodes().get("start").getButtons().get("ok").setTitle("x");
		copy.getVariables().get("days").setType(VariableType.string);
		assertEquals("同意", wfo.getNodes().get("start").getButtons().get("ok").getTitle());
		assertEquals(VariableType.number, wfo.getVariables().get("days").getType());
	}

	@Test
	public void writesBackOntoTheElementItWasReadFrom() throws Exception {
		Element ele = DocumentHelper.parseText(XML).getRootElement();
		WorkFlowObject wfo = new WorkFlowObject();
		wfo.fromElement(ele);
		// Removing end from the map and writing back onto the source element must drop that node's
		// element rather than append, leaving 2 nodes, one subflow and one group.
		wfo.getNodes().remove("end");
		wfo.getSendMessage().seteApprove(false);
		wfo.toElement(ele);
		assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(ele.selectNodes("nodes/node").size(), ele.selectNodes("subflows/subflow").size(),
				ele.selectNodes("nodegroups/nodegroup").size()));
		// 节点组写回读出它的元素，不重复其节点
		Element group = (Element) ele.selectSingleNode("nodegroups/nodegroup");
		((WorkFlowNodeGroup) wfo.getAnyNode("g1")).toElement(group);
		assertEquals(1, group.selectNodes("nodes/node").size());
		// Reloading confirms that the removed node and the cleared approve flag were written to
		// the element.
		WorkFlowObject again = load(ele.asXML());
		assertNull(again.getNodes().get("end"));
		assertEquals(false, again.getSendMessage().iseApprove());
	}
}
