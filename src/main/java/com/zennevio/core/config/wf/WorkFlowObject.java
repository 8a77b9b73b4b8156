/*
 * Holds one workflow definition in memory and converts it to and from a dom4j element. The
 * definition has header values (id, name, version, URLs, SQL texts, valid days, data access type),
 * maps of nodes, subflows, node groups and variables, and lists of links, tables, suggested
 * comments and outer-system node ids. It also has free-form properties and a send-message settings
 * object. fromElement lays an XML element over the current field values, toElement edits a target
 * element in place to match the fields, and clone builds a copy whose nested definitions are
 * cloned one by one. getAnyNode and the other lookups search the maps that fromElement fills.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 流程定义
 */
public class WorkFlowObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 2937848697705857883L;

	/**
	 * 流程编号
	 */
	private String id = "";

	/**
	 * 流程名称
	 */
	private String name = "";

	/**
	 * 版本
	 */
	private int version = 0;

	/**
	 * 流程说明
	 */
	private String comment = "";

	/**
	 * 审批URL
	 */
	private String workitemURL = "";

	/**
	 * 查阅url
	 */
	private String hisURL = "";

	/**
	 * 待办表查询
	 */
	private String workitemQURL = "";

	/**
	 * 历史记录表查询
	 */
	private String hisQURL = "";

	/**
	 * 起草查询
	 */
	private String startQURL = "";

	/**
	 * 有效时间
	 */
	private Date validTime = new Date();

	/**
	 * 数据权限控制类型
	 */
	private WorkFlowDACType dacType = WorkFlowDACType.none;

	/**
	 * status and dataId have only protected setters; clone copies them, but neither fromElement
	 * nor toElement reads or writes them, so they never reach the XML.
	 */
	private String status = null;
	private String dataId = null;
	/**
	 * Name-to-text pairs taken from properties/property; getProperty returns null for a name that
	 * was never read or put.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	public String getProperty(String name) {
		return this.properties.get(name);
	}

	/**
	 * Returns the live map, so entries put here are written by toElement and copied by clone.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public String getDataId() {
		return dataId;
	}

	protected void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getStatus() {
		return status;
	}

	protected void setStatus(String status) {
		this.status = status;
	}

	public WorkFlowDACType getDacType() {
		return dacType;
	}

	public void setDacType(WorkFlowDACType dacType) {
		this.dacType = dacType;
	}

	public Date getValidTime() {
		return validTime;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}

	public String getStartQURL() {
		return startQURL;
	}

	public void setStartQURL(String startQURL) {
		this.startQURL = startQURL;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getWorkitemURL() {
		return workitemURL;
	}

	public void setWorkitemURL(String workitemURL) {
		this.workitemURL = workitemURL;
	}

	public String getHisURL() {
		return hisURL;
	}

	public void setHisURL(String hisURL) {
		this.hisURL = hisURL;
	}

	public String getWorkitemQURL() {
		return workitemQURL;
	}

	public void setWorkitemQURL(String workitemQURL) {
		this.workitemQURL = workitemQURL;
	}

	public String getHisQURL() {
		return hisQURL;
	}

	public void setHisQURL(String hisQURL) {
		this.hisQURL = hisQURL;
	}

	/**
	 * 流程各点定义
	 */
	private Map<String, WorkFlowNode> nodes = new HashMap<String, WorkFlowNode>();

	/**
	 * 子流程
	 */
	private Map<String, WorkFlowSubFlow> subflows = new HashMap<String, WorkFlowSubFlow>();

	/**
	 * 节点组定义
	 */
	private Map<String, WorkFlowNodeGroup> nodegroups = new HashMap<String, WorkFlowNodeGroup>();

	/**
	 * 流程连接定义
	 */
	private List<WorkFlowLink> links = new ArrayList<WorkFlowLink>();

	/**
	 * 流程变量
	 */
	private Map<String, WorkFlowVariable> variables = new HashMap<String, WorkFlowVariable>();

	/**
	 * 流程数据表
	 */
	private List<String> tables = new ArrayList<String>();

	/**
	 * 查询主题sqlid、单据、金额sqlid
	 */
	private String billSql = "";

	private String subjectSql = "";

	private String moneySql = "";

	/**
	 * 有效天数
	 */
	private int validDays = 30;

	/**
	 * 建议常用意见
	 */
	private List<String> commonComments = new ArrayList<String>();

	/**
	 * Live list, filled by fromElement from commonComments/comment and written back under the same
	 * path by toElement.
	 */
	public List<String> getCommonComments() {
		return commonComments;
	}

	/**
	 * Component名称
	 */
	private String component = "";

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public int getValidDays() {
		return validDays;
	}

	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}

	/**
	 * 流程变量，流程运行时针对该流程的变量信息
	 */
	public Map<String, WorkFlowVariable> getVariables() {
		// Live map keyed by variable name, as fromElement fills it; a later variable with the same
		// name replaces the earlier one.
		return variables;
	}

	public List<String> getTables() {
		return tables;
	}

	public List<WorkFlowLink> getLinks() {
		return links;
	}

	/**
	 * 流程编号
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 流程名称
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 流程说明
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 流程各节点定义
	 */
	public Map<String, WorkFlowNode> getNodes() {
		return nodes;
	}

	public Map<String, WorkFlowSubFlow> getSubFlows() {
		return subflows;
	}

	public Map<String, WorkFlowNodeGroup> getNodeGroups() {
		return nodegroups;
	}

	public String getSubjectSql() {
		return subjectSql;
	}

	public void setSubjectSql(String subjectSql) {
		this.subjectSql = subjectSql;
	}

	public String getBillSql() {
		return billSql;
	}

	public void setBillSql(String billSql) {
		this.billSql = billSql;
	}

	public String getMoneySql() {
		return moneySql;
	}

	public void setMoneySql(String moneySql) {
		this.moneySql = moneySql;
	}

	/**
	 * Scans every node group and returns the id of the first whose node list contains nodeId.
	 * HashMap order is unspecified, so if one node is in two groups, which id comes back is not
	 * fixed; returns null when no group lists it.
	 */
	public String getNodeGroupId(String nodeId) {
		for (WorkFlowNodeGroup wfn : nodegroups.values()) {
			if (wfn.getNodes().indexOf(nodeId) >= 0)
				return wfn.getId();
		}
		return null;
	}

	/**
	 * Returns the first node whose type is start, or null if there is none; with several start
	 * nodes the pick depends on HashMap order.
	 */
	public WorkFlowNode getStartNode() {
		for (WorkFlowNode n : nodes.values()) {
			if (n.getType() == NodeType.start)
				return n;
		}
		return null;
	}

	/**
	 * Lookup order is subflows, then node groups, then plain nodes, so an id present in two maps
	 * resolves to the subflow or group. The result is typed as WorkFlowNode for all three kinds,
	 * and it is null when the id is in none of them.
	 */
	public WorkFlowNode getAnyNode(String WF_CODE) {
		if (this.subflows.containsKey(WF_CODE)) {
			return subflows.get(WF_CODE);
		} else if (this.nodegroups.containsKey(WF_CODE)) {
			return nodegroups.get(WF_CODE);
		} else {
			return nodes.get(WF_CODE);
		}
	}

	@Override
	public WorkFlowObject clone() {
		// Built with the constructor rather than super.clone, so the field initializers run first
		// and every collection on the copy starts empty before being refilled below.
		WorkFlowObject res = new WorkFlowObject();
		res.setId(this.id);
		res.setVersion(this.version);
		res.setName(this.name);
		res.setComment(this.comment);
		res.setWorkitemURL(this.workitemURL);
		res.setHisURL(this.hisURL);
		res.setWorkitemQURL(this.workitemQURL);
		res.setHisQURL(this.hisQURL);
		res.setStartQURL(this.startQURL);
		res.setValidDays(this.validDays);
		res.setSubjectSql(this.subjectSql);
		res.setBillSql(this.billSql);
		res.setMoneySql(this.moneySql);
		res.setComponent(this.component);
		res.setDacType(this.dacType);
		res.setStatus(this.status);
		res.setDataId(this.dataId);
		// Each node, subflow, group, link and variable is cloned through its own clone, so the
		// copy's maps and list hold new objects under the same keys.
		for (String key : this.nodes.keySet()) {
			WorkFlowNode val = nodes.get(key);
			res.getNodes().put(key, val.clone());
		}
		for (String key : this.subflows.keySet()) {
			WorkFlowSubFlow val = this.subflows.get(key);
			res.getSubFlows().put(key, val.clone());
		}
		for (String key : this.nodegroups.keySet()) {
			WorkFlowNodeGroup val = this.nodegroups.get(key);
			res.getNodeGroups().put(key, val.clone());
		}
		for (WorkFlowLink l : this.links) {
			res.getLinks().add(l.clone());
		}
		for (String key : this.variables.keySet()) {
			WorkFlowVariable val = this.variables.get(key);
			res.getVariables().put(key, val.clone());
		}
		// Tables, comments and outer-system ids are immutable strings, so adding the same
		// references is enough.
		for (String key : this.tables) {
			res.getTables().add(key);
		}
		for (String a : this.commonComments) {
			res.getCommonComments().add(a);
		}
		for (String a : this.outerSystemNodes) {
			res.getOuterSystemNodes().add(a);
		}
		// sendMessage is never null here, because it is initialized at declaration and replaced
		// only with a freshly parsed object.
		res.setSendMessage(this.sendMessage.clone());
		// The same Date instance is set on the copy, so changing it in place through one object
		// shows in the other.
		res.setValidTime(this.validTime);
		// Writes the copy's private map directly, since properties has a getter but no setter.
		for (Map.Entry<String, String> en : properties.entrySet()) {
			res.properties.put(en.getKey(), en.getValue());
		}
		return res;
	}

	/**
	 * Ids of nodes whose outer system is non-empty. fromElement appends to it and toElement never
	 * writes it, so it is rebuilt only by reading XML.
	 */
	private List<String> outerSystemNodes = new ArrayList<String>();

	public List<String> getOuterSystemNodes() {
		return outerSystemNodes;
	}

	/**
	 * 根据xml节点，填充流程定义
	 * 
	 * @param ele
	 */
	public void fromElement(Element ele) {
		// 赋值
		this.setId(ele.attribute("id") != null ? ele.attributeValue("id") : this.getId());
		// Each attribute is applied only when present, otherwise the current value stays, so a
		// partial element can be laid over defaults. An attribute present but empty sets an empty
		// string.
		this.setVersion(StringUtil.parseInt(ele.attributeValue("version"), this.getVersion()));
		this.setName(ele.attribute("name") != null ? ele.attributeValue("name") : this.getName());
		this.setWorkitemURL(
				ele.attribute("workitemURL") != null ? ele.attributeValue("workitemURL") : this.getWorkitemURL());
		this.setHisURL(ele.attribute("hisURL") != null ? ele.attributeValue("hisURL") : this.getHisURL());
		this.setWorkitemQURL(
				ele.attribute("workitemQURL") != null ? ele.attributeValue("workitemQURL") : this.getWorkitemQURL());
		this.setHisQURL(ele.attribute("hisQURL") != null ? ele.attributeValue("hisQURL") : this.getHisQURL());
		this.setStartQURL(ele.attribute("startQURL") != null ? ele.attributeValue("startQURL") : this.getStartQURL());
		this.setValidDays(StringUtil.parseInt(ele.attributeValue("validDays"), this.getValidDays()));

		this.setDacType(StringUtil.parseEnmu(WorkFlowDACType.class, ele.attributeValue("dacType"),
				this.getDacType()));

		// getStringValue joins the text of the child and all its descendants; a missing child
		// leaves the field unchanged.
		Element ele2 = (Element) ele.selectSingleNode("comment");
		if (ele2 != null)
			this.setComment(ele2.getStringValue());

		ele2 = (Element) ele.selectSingleNode("subjectSql");
		if (ele2 != null)
			this.setSubjectSql(ele2.getStringValue());

		ele2 = (Element) ele.selectSingleNode("billSql");
		if (ele2 != null)
			this.setBillSql(ele2.getStringValue());

		ele2 = (Element) ele.selectSingleNode("moneySql");
		if (ele2 != null)
			this.setMoneySql(ele2.getStringValue());

		this.setComponent(ele.attribute("component") != null ? ele.attributeValue("component") : this.getComponent());

		// Collections are appended to and never cleared, so a second fromElement call adds to what
		// is already there. For nodes, a repeated id replaces the map entry but is added to
		// outerSystemNodes again.
		List<?> elNodes = ele.selectNodes("nodes/node");
		if (elNodes != null)
			for (Object k : elNodes) {
				WorkFlowNode wfn = new WorkFlowNode();
				wfn.fromElement((Element) k);
				this.getNodes().put(wfn.getId(), wfn);
				if (!StringUtil.isEmpty(wfn.getOuterSystem())) {
					outerSystemNodes.add(wfn.getId());
				}
			}

		elNodes = ele.selectNodes("nodegroups/nodegroup");
		if (elNodes != null)
			for (Object k : elNodes) {
				WorkFlowNodeGroup wfn = new WorkFlowNodeGroup();
				wfn.fromElement((Element) k);
				this.getNodeGroups().put(wfn.getId(), wfn);
			}

		elNodes = ele.selectNodes("subflows/subflow");
		if (elNodes != null)
			for (Object k : elNodes) {
				WorkFlowSubFlow wfn = new WorkFlowSubFlow();
				wfn.fromElement((Element) k);
				this.getSubFlows().put(wfn.getId(), wfn);
			}

		// Links keep the order of the XML, unlike the map-backed nodes, groups and subflows.
		List<?> elLinks = ele.selectNodes("links/link");
		if (elLinks != null)
			for (Object k : elLinks) {
				WorkFlowLink wfl = new WorkFlowLink();
				wfl.fromElement((Element) k);
				this.getLinks().add(wfl);
			}

		List<?> elVariables = ele.selectNodes("variables/variable");
		if (elVariables != null)
			for (Object k : elVariables) {
				WorkFlowVariable wfv = new WorkFlowVariable();
				wfv.fromElement((Element) k);
				this.getVariables().put(wfv.getName(), wfv);
			}

		List<?> elTables = ele.selectNodes("tables/table");
		if (elTables != null)
			for (Object k : elTables) {
				// dom4j returns null for a missing name attribute, so such a table adds a null
				// entry.
				this.getTables().add(((Element) k).attributeValue("name"));
			}

		List<?> elCommonComments = ele.selectNodes("commonComments/comment");
		if (elCommonComments != null)
			for (Object k : elCommonComments) {
				// Comments are trimmed, while property values below use getText and keep
				// surrounding whitespace.
				commonComments.add(((Element) k).getTextTrim());
			}

		// When there is no sendMessage element, the existing settings object is kept rather than
		// reset.
		ele2 = (Element) ele.selectSingleNode("sendMessage");
		if (ele2 != null) {
			WorkFlowSendMessage wfsm = new WorkFlowSendMessage();
			wfsm.fromElement(ele2);
			this.setSendMessage(wfsm);
		}

		List<?> elProperties = ele.selectNodes("properties/property");
		if (elProperties != null)
			for (Object k : elProperties) {
				properties.put(XMLUtil.getAttributeValue((Element) k, "name"), ((Element) k).getText());
			}
	}

	/**
	 * Edits ele in place, so children and attributes not handled here survive. id, name, version
	 * and dacType are always written; the optional string attributes are written when non-empty
	 * and removed otherwise.
	 */
	public void toElement(Element ele) {
		XMLUtil.setAttributeValue(ele, "id", this.getId());
		XMLUtil.setAttributeValue(ele, "name", this.getName());
		XMLUtil.setAttributeValue(ele, "version", this.getVersion() + "");
		if (!StringUtil.isEmpty(this.getWorkitemURL()))
			XMLUtil.setAttributeValue(ele, "workitemURL", this.getWorkitemURL());
		else
			XMLUtil.delAttribute(ele, "workitemURL");
		if (!StringUtil.isEmpty(this.getHisURL()))
			XMLUtil.setAttributeValue(ele, "hisURL", this.getHisURL());
		else
			XMLUtil.delAttribute(ele, "hisURL");
		if (!StringUtil.isEmpty(this.getWorkitemQURL()))
			XMLUtil.setAttributeValue(ele, "workitemQURL", this.getWorkitemQURL());
		else
			XMLUtil.delAttribute(ele, "workitemQURL");
		if (!StringUtil.isEmpty(this.getHisQURL()))
			XMLUtil.setAttributeValue(ele, "hisQURL", this.getHisQURL());
		else
			XMLUtil.delAttribute(ele, "hisQURL");

		if (!StringUtil.isEmpty(this.getStartQURL()))
			XMLUtil.setAttributeValue(ele, "startQURL", this.getStartQURL());
		else
			XMLUtil.delAttribute(ele, "startQURL");

		// Only positive values are written; with validDays 0 or -1 the attribute is deleted, so
		// fromElement later finds nothing to read for it.
		if (this.getValidDays() > 0)
			XMLUtil.setAttributeValue(ele, "validDays", this.getValidDays() + "");
		else
			XMLUtil.delAttribute(ele, "validDays");

		// toString of the enum is written, and fromElement parses it back through
		// StringUtil.parseEnmu.
		XMLUtil.setAttributeValue(ele, "dacType", this.getDacType().toString());

		// Single-text children are updated in place when present, added at the end when missing,
		// and removed when the field is empty, so existing ones keep their position.
		Element ele2 = (Element) ele.selectSingleNode("comment");
		if (!StringUtil.isEmpty(this.getComment())) {
			if (ele2 == null)
				ele2 = ele.addElement("comment");
			ele2.setText(this.getComment());
		} else if (ele2 != null) {
			ele.remove(ele2);
		}

		ele2 = (Element) ele.selectSingleNode("subjectSql");
		if (!StringUtil.isEmpty(this.getSubjectSql())) {
			if (ele2 == null)
				ele2 = ele.addElement("subjectSql");
			ele2.setText(this.getSubjectSql());
		} else if (ele2 != null) {
			ele.remove(ele2);
		}

		ele2 = (Element) ele.selectSingleNode("billSql");
		if (!StringUtil.isEmpty(this.getBillSql())) {
			if (ele2 == null)
				ele2 = ele.addElement("billSql");
			ele2.setText(this.getBillSql());
		} else if (ele2 != null) {
			ele.remove(ele2);
		}

		ele2 = (Element) ele.selectSingleNode("moneySql");
		if (!StringUtil.isEmpty(this.getMoneySql())) {
			if (ele2 == null)
				ele2 = ele.addElement("moneySql");
			ele2.setText(this.getMoneySql());
		} else if (ele2 != null) {
			ele.remove(ele2);
		}

		if (!StringUtil.isEmpty(this.getComponent()))
			XMLUtil.setAttributeValue(ele, "component", this.getComponent());
		else
			XMLUtil.delAttribute(ele, "component");

		// The comments and tables containers are removed and rebuilt, so they move to the end of
		// ele; an empty list leaves no container at all.
		ele2 = (Element) ele.selectSingleNode("commonComments");
		if (ele2 != null) {
			ele.remove(ele2);
		}
		if (!this.commonComments.isEmpty()) {
			ele2 = ele.addElement("commonComments");
			for (String s : commonComments) {
				Element ele3 = ele2.addElement("comment");
				ele3.setText(s);
			}
		}

		ele2 = (Element) ele.selectSingleNode("tables");
		if (ele2 != null) {
			ele.remove(ele2);
		}
		if (!this.tables.isEmpty()) {
			ele2 = ele.addElement("tables");
			for (String s : tables) {
				Element ele3 = ele2.addElement("table");
				XMLUtil.setAttributeValue(ele3, "name", s);
			}
		}

		// The nodes, subflows and nodegroups containers are kept, created if missing, and emptied
		// with clearContent, so they always exist even when empty. Their children come out in
		// HashMap order, not the order they were read in.
		ele2 = (Element) ele.selectSingleNode("nodes");
		if (ele2 == null)
			ele2 = ele.addElement("nodes");
		ele2.clearContent();
		if (!this.nodes.isEmpty()) {
			for (WorkFlowNode wfn : this.getNodes().values()) {
				wfn.toElement(ele2.addElement("node"));
			}
		}
		ele2 = (Element) ele.selectSingleNode("subflows");
		if (ele2 == null)
			ele2 = ele.addElement("subflows");
		ele2.clearContent();
		if (!subflows.isEmpty()) {
			for (WorkFlowSubFlow wfn : this.getSubFlows().values()) {
				wfn.toElement(ele2.addElement("subflow"));
			}
		}

		ele2 = (Element) ele.selectSingleNode("nodegroups");
		if (ele2 == null)
			ele2 = ele.addElement("nodegroups");
		ele2.clearContent();
		if (!nodegroups.isEmpty()) {
			for (WorkFlowNodeGroup wfn : this.getNodeGroups().values()) {
				wfn.toElement(ele2.addElement("nodegroup"));
			}
		}

		// Links, variables and properties follow the remove-and-rebuild pattern: no container is
		// written when the collection is empty.
		ele2 = (Element) ele.selectSingleNode("links");
		if (ele2 != null) {
			ele.remove(ele2);
		}
		if (!this.links.isEmpty()) {
			ele2 = ele.addElement("links");
			for (WorkFlowLink wfl : this.getLinks()) {
				wfl.toElement(ele2.addElement("link"));
			}
		}

		ele2 = (Element) ele.selectSingleNode("variables");
		if (ele2 != null)
			ele.remove(ele2);
		if (!this.variables.isEmpty()) {
			ele2 = ele.addElement("variables");
			for (WorkFlowVariable wfv : this.getVariables().values()) {
				wfv.toElement(ele2.addElement("variable"));
			}
		}

		// sendMessage is always written, into the existing element if there is one.
		ele2 = (Element) ele.selectSingleNode("sendMessage");
		if (ele2 == null)
			ele2 = ele.addElement("sendMessage");
		this.sendMessage.toElement(ele2);

		ele2 = (Element) ele.selectSingleNode("properties");
		if (ele2 != null)
			ele.remove(ele2);
		if (!this.properties.isEmpty()) {
			ele2 = ele.addElement("properties");
			Iterator<Map.Entry<String, String>> it = properties.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> en = it.next();
				Element ele3 = ele2.addElement("property");
				// Each entry becomes a property element with a name attribute and the value as
				// text, matching what fromElement reads back.
				XMLUtil.setAttributeValue(ele3, "name", en.getKey());
				ele3.setText(en.getValue());
			}
		}

	}

	/**
	 * Set only through the private setter from fromElement, so outside callers change it through
	 * getSendMessage on the same object.
	 */
	private WorkFlowSendMessage sendMessage = new WorkFlowSendMessage();

	public WorkFlowSendMessage getSendMessage() {
		return sendMessage;
	}

	private void setSendMessage(WorkFlowSendMessage sendMessage) {
		this.sendMessage = sendMessage;
	}
}
