/*
 * Holds the settings of one workflow node, including title and type, participant and pass rules,
 * circulation and reassignment, a layout box, valid days, buttons, common comments and free-form
 * properties, and maps them to and from a dom4j element. fromElement updates fields from an
 * element's attributes and child elements and keeps the current value wherever data is absent.
 * toElement rewrites an existing element to match the fields, deleting attributes or children
 * whose value is empty. copyTo copies every field into another node, and clone runs it on a fresh
 * instance.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;
import com.zennevio.core.vo.bean.ButtonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.dom4j.Element;

/**
 * 流程节点bean
 * 
 */
public class WorkFlowNode implements Serializable, Cloneable {

	private static final long serialVersionUID = 497341263340085414L;

	protected String id = "";

	protected String title = "";

	protected String comment = "";

	protected NodeType type = NodeType.normal;

	private ParticipantSelectType participantSelectType = ParticipantSelectType.single;

	protected String participants = "";

	protected String workitemURL = "";

	private PassType passType = PassType.persions;

	/**
	 * A new node starts with 1 here and 100 for passPercent; toElement writes both values
	 * whichever passType is set.
	 */
	private int passPersions = 1;

	private double passPercent = 100;

	protected boolean canRetake = true;

	protected boolean canAutoApprove = false;

	protected String reassignParticipants = "";

	private CirculateType circulateType = CirculateType.manual;

	protected String autoCirculateCondition = "";

	protected String circulateParticipants = "";

	protected String outerSystem = "";

	protected double x = 0;

	protected double y = 0;

	/**
	 * A new node's box is 30 by 30 at 0,0; fromElement passes these current values as the fallback
	 * when x, y, w or h is read.
	 */
	protected double w = 30;
	protected double h = 30;

	/**
	 * Starts at 30; toElement writes it only while it is above zero.
	 */
	private int validDays = 30;

	/**
	 * Kept in insertion order and may hold the same text twice.
	 */
	private List<String> commonComments = new ArrayList<String>();

	/**
	 * Property names are unique keys, so a second value under the same name replaces the first.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	private WorkFlowDACType dacType = WorkFlowDACType.none;

	public String getOuterSystem() {
		return outerSystem;
	}

	public void setOuterSystem(String outerSystem) {
		this.outerSystem = outerSystem;
	}

	public WorkFlowDACType getDacType() {
		return dacType;
	}

	public void setDacType(WorkFlowDACType dacType) {
		this.dacType = dacType;
	}

	/**
	 * Returns the live list and there is no setter, so callers change the comments by editing this
	 * list.
	 */
	public List<String> getCommonComments() {
		return commonComments;
	}

	public int getValidDays() {
		return validDays;
	}

	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}

	public boolean isCanAutoApprove() {
		return canAutoApprove;
	}

	public void setCanAutoApprove(boolean canAutoApprove) {
		this.canAutoApprove = canAutoApprove;
	}

	public CirculateType getCirculateType() {
		return circulateType;
	}

	public void setCirculateType(CirculateType circulateType) {
		this.circulateType = circulateType;
	}

	public String getAutoCirculateCondition() {
		return autoCirculateCondition;
	}

	public void setAutoCirculateCondition(String autoCirculateCondition) {
		this.autoCirculateCondition = autoCirculateCondition;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getW() {
		return w;
	}

	public void setW(double w) {
		this.w = w;
	}

	public double getH() {
		return h;
	}

	public void setH(double h) {
		this.h = h;
	}

	public ParticipantSelectType getParticipantSelectType() {
		return participantSelectType;
	}

	public void setParticipantSelectType(ParticipantSelectType participantSelectType) {
		this.participantSelectType = participantSelectType;
	}

	public PassType getPassType() {
		return passType;
	}

	public void setPassType(PassType passType) {
		this.passType = passType;
	}

	public int getPassPersions() {
		return passPersions;
	}

	public void setPassPersions(int passPersions) {
		this.passPersions = passPersions;
	}

	public double getPassPercent() {
		return passPercent;
	}

	public void setPassPercent(double passPercent) {
		this.passPercent = passPercent;
	}

	/**
	 * Buttons are keyed by the button's id, so two buttons with one id cannot both be held.
	 */
	private Map<String, ButtonBean> buttons = new HashMap<String, ButtonBean>();

	public Map<String, ButtonBean> getButtons() {
		return buttons;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public NodeType getType() {
		return type;
	}

	public void setType(NodeType type) {
		this.type = type;
	}

	public String getParticipants() {
		return participants;
	}

	public void setParticipants(String participants) {
		this.participants = participants;
	}

	public String getWorkitemURL() {
		return workitemURL;
	}

	public void setWorkitemURL(String workitemURL) {
		this.workitemURL = workitemURL;
	}

	public boolean isCanRetake() {
		return canRetake;
	}

	public void setCanRetake(boolean canRetake) {
		this.canRetake = canRetake;
	}

	public String getReassignParticipants() {
		return reassignParticipants;
	}

	public void setReassignParticipants(String reassignParticipants) {
		this.reassignParticipants = reassignParticipants;
	}

	public String getCirculateParticipants() {
		return circulateParticipants;
	}

	public void setCirculateParticipants(String circulateParticipants) {
		this.circulateParticipants = circulateParticipants;
	}

	private String batchApproveButton = "";
	private String batchBackButton = "";
	private boolean alertPrint = false;

	public String getBatchApproveButton() {
		return batchApproveButton;
	}

	public void setBatchApproveButton(String batchApproveButton) {
		this.batchApproveButton = batchApproveButton;
	}

	public String getBatchBackButton() {
		return batchBackButton;
	}

	public void setBatchBackButton(String batchBackButton) {
		this.batchBackButton = batchBackButton;
	}

	public boolean isAlertPrint() {
		return alertPrint;
	}

	public void setAlertPrint(boolean alertPrint) {
		this.alertPrint = alertPrint;
	}

	/**
	 * Returns null when no property has this name, as a HashMap lookup does.
	 */
	public String getProperty(String name) {
		return this.properties.get(name);
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void copyTo(WorkFlowNode wfn) {
		// Guards self-copy: adding this node's commonComments into the same ArrayList while
		// iterating it would throw ConcurrentModificationException.
		if (this == wfn) {
			return;
		}
		wfn.setId(this.id);
		wfn.setTitle(this.title);
		wfn.setComment(this.comment);
		wfn.setParticipantSelectType(this.participantSelectType);
		wfn.setPassType(this.passType);
		wfn.setPassPersions(this.passPersions);
		wfn.setPassPercent(this.passPercent);
		wfn.setCirculateType(this.circulateType);
		wfn.setAutoCirculateCondition(this.autoCirculateCondition);
		wfn.setCirculateParticipants(this.circulateParticipants);
		wfn.setCanRetake(this.canRetake);
		wfn.setReassignParticipants(this.reassignParticipants);
		wfn.setWorkitemURL(this.workitemURL);
		wfn.setType(this.type);
		wfn.setParticipants(this.participants);
		wfn.setCanAutoApprove(this.canAutoApprove);
		wfn.setX(this.x);
		wfn.setY(this.y);
		wfn.setW(this.w);
		wfn.setH(this.h);
		wfn.setValidDays(this.validDays);
		wfn.setBatchApproveButton(this.batchApproveButton);
		wfn.setBatchBackButton(this.batchBackButton);
		wfn.setAlertPrint(this.alertPrint);
		wfn.setDacType(this.dacType);
		wfn.setOuterSystem(this.outerSystem);
		// Buttons, comments and properties are added into the target's existing collections
		// without clearing them, so entries the target already has stay, same-key buttons and
		// properties are replaced, and comments are appended, meaning copying twice into one node
		// doubles its comment list. Buttons are cloned, while comment and property strings are
		// shared as they are immutable.
		Iterator<String> iterator = buttons.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			ButtonBean button = buttons.get(key);
			wfn.getButtons().put(key, button.clone());
		}
		Iterator<String> iterator2 = this.commonComments.iterator();
		while (iterator2.hasNext()) {
			wfn.getCommonComments().add(iterator2.next());
		}

		Iterator<Entry<String, String>> iterator3 = this.properties.entrySet().iterator();
		while (iterator3.hasNext()) {
			Entry<String, String> en = iterator3.next();
			wfn.properties.put(en.getKey(), en.getValue());
		}

	}

	public WorkFlowNode clone() {
		WorkFlowNode res = new WorkFlowNode();
		this.copyTo(res);
		return res;
	}

	@SuppressWarnings("unchecked")
	public void fromElement(Element ele) {
		// An attribute overwrites its field only when present on the element; otherwise the
		// current value, such as a new node's empty string, is kept.
		this.setId(ele.attribute("id") != null ? ele.attributeValue("id") : this.getId());
		this.setTitle(ele.attribute("title") != null ? ele.attributeValue("title") : this.getTitle());
		this.setOuterSystem(
				ele.attribute("outerSystem") != null ? ele.attributeValue("outerSystem") : this.getOuterSystem());
		// The comment is read from a child element's text, not an attribute, and an absent child
		// leaves the current comment unchanged.
		Element commentEle = (Element) ele.selectSingleNode("comment");
		if (commentEle != null) {
			this.setComment(commentEle.getStringValue());
		}
		// The attribute form wins over a child element of the same name. toElement always writes
		// the child form and deletes the attribute, so reading and then writing an element moves
		// such data from the attribute into a child element.
		if (ele.attribute("reassignParticipants") != null) {
			this.setReassignParticipants(ele.attributeValue("reassignParticipants"));
		} else if (ele.selectSingleNode("reassignParticipants") != null) {
			this.setReassignParticipants(ele.selectSingleNode("reassignParticipants").getStringValue());
		}
		// Enum, boolean and number fields go through StringUtil with the field's current value as
		// the fallback argument; attributeValue hands over null when the attribute is absent.
		this.setCirculateType(StringUtil.parseEnmu(CirculateType.class,
				ele.attributeValue("circulateType"), this.getCirculateType()));
		this.setAutoCirculateCondition(ele.attribute("autoCirculateCondition") != null
				? ele.attributeValue("autoCirculateCondition") : this.getAutoCirculateCondition());
		if (ele.attribute("circulateParticipants") != null) {
			this.setCirculateParticipants(ele.attributeValue("circulateParticipants"));
		} else if (ele.selectSingleNode("circulateParticipants") != null) {
			this.setCirculateParticipants(ele.selectSingleNode("circulateParticipants").getStringValue());
		}
		this.setType(StringUtil.parseEnmu(NodeType.class, ele.attributeValue("type"), this.getType()));
		this.setDacType(StringUtil.parseEnmu(WorkFlowDACType.class, ele.attributeValue("dacType"),
				this.getDacType()));
		this.setCanRetake(StringUtil.parseBoolean(ele.attributeValue("canRetake"), this.isCanRetake()));
		this.setCanAutoApprove(
				StringUtil.parseBoolean(ele.attributeValue("canAutoApprove"), this.isCanAutoApprove()));
		this.setWorkitemURL(
				ele.attribute("workitemURL") != null ? ele.attributeValue("workitemURL") : this.getWorkitemURL());
		this.setParticipantSelectType(StringUtil.parseEnmu(ParticipantSelectType.class,
				ele.attributeValue("participantSelectType"), this.getParticipantSelectType()));
		if (ele.attribute("participants") != null) {
			this.setParticipants(ele.attributeValue("participants"));
		} else if (ele.selectSingleNode("participants") != null) {
			this.setParticipants(ele.selectSingleNode("participants").getStringValue());
		}
		this.setValidDays(StringUtil.parseInt(ele.attributeValue("validDays"), this.getValidDays()));
		this.setPassType(
				StringUtil.parseEnmu(PassType.class, ele.attributeValue("passType"), this.getPassType()));
		this.setPassPersions(
				StringUtil.parseInt(ele.attributeValue("passPersions"), this.getPassPersions()));
		this.setPassPercent(
				StringUtil.parseDouble(ele.attributeValue("passPercent"), this.getPassPercent()));
		this.setX(StringUtil.parseDouble(ele.attributeValue("x"), this.getX()));
		this.setY(StringUtil.parseDouble(ele.attributeValue("y"), this.getY()));
		this.setW(StringUtil.parseDouble(ele.attributeValue("w"), this.getW()));
		this.setH(StringUtil.parseDouble(ele.attributeValue("h"), this.getH()));
		this.setBatchApproveButton(ele.attribute("batchApproveButton") != null
				? ele.attributeValue("batchApproveButton") : this.getBatchApproveButton());
		this.setBatchBackButton(ele.attribute("batchBackButton") != null ? ele.attributeValue("batchBackButton")
				: this.getBatchBackButton());
		this.setAlertPrint(
				StringUtil.parseBoolean(ele.attributeValue("alertPrint"), this.isAlertPrint()));
		// Buttons are added to the existing map under their ids, so a later button with the same
		// id replaces an earlier one, and buttons already in the map stay.
		List<Element> elButtons = ele.selectNodes("buttons/button");
		if (elButtons != null) {
			for (Element elBtn : elButtons) {
				ButtonBean button = new ButtonBean();
				button.fromElement(elBtn);
				this.getButtons().put(button.getId(), button);
			}
		}

		List<Element> elCommonComments = ele.selectNodes("commonComments/comment");
		if (elCommonComments != null) {
			for (Element elBtn : elCommonComments) {
				// Each comment is taken with surrounding whitespace trimmed and appended after any
				// comments the node already holds.
				this.commonComments.add(elBtn.getTextTrim());
			}
		}

		List<Element> elProperties = ele.selectNodes("properties/property");
		if (elProperties != null) {
			for (Element elP : elProperties) {
				// The property value is the element's untrimmed text; a repeated name keeps the
				// last value read.
				this.properties.put(XMLUtil.getAttributeValue(elP, "name"), elP.getText());
			}
		}

	}

	/**
	 * Works on an element that may already hold older data: scalar attributes are set, empty
	 * values delete their attribute or child, and the buttons, commonComments and properties
	 * sections are removed and rebuilt.
	 */
	public void toElement(Element ele) {
		XMLUtil.setAttributeValue(ele, "id", this.getId());
		XMLUtil.setAttributeValue(ele, "title", this.getTitle());
		XMLUtil.setAttributeValue(ele, "type", this.getType().toString());
		XMLUtil.setAttributeValue(ele, "outerSystem", this.getOuterSystem());
		XMLUtil.setAttributeValue(ele, "dacType", this.getDacType().toString());
		Element comment = (Element) ele.selectSingleNode("comment");
		// An existing comment child is updated in place, otherwise one is created; an empty
		// comment removes the child so no old text is left behind.
		if (!StringUtil.isEmpty(this.getComment())) {
			if (comment == null) {
				comment = ele.addElement("comment");
			}
			comment.setText(this.getComment());
		} else {
			if (comment != null) {// 老节点上要是有个节点则删除
				ele.remove(comment);
			}
		}

		// The attribute is deleted whatever the value, so only the child-element form is left
		// after writing.
		XMLUtil.delAttribute(ele, "reassignParticipants");
		if (!StringUtil.isEmpty(this.getReassignParticipants())) {
			XMLUtil.setChildText(ele, "reassignParticipants", this.getReassignParticipants());
		} else {
			if (ele.selectSingleNode("reassignParticipants") != null) {
				ele.remove(ele.selectSingleNode("reassignParticipants"));
			}
		}
		XMLUtil.setAttributeValue(ele, "circulateType", this.getCirculateType().toString());
		if (!StringUtil.isEmpty(this.getAutoCirculateCondition())) {
			XMLUtil.setAttributeValue(ele, "autoCirculateCondition", this.getAutoCirculateCondition());
		} else {
			XMLUtil.delAttribute(ele, "autoCirculateCondition");
		}
		XMLUtil.delAttribute(ele, "circulateParticipants");
		if (!StringUtil.isEmpty(this.getCirculateParticipants())) {
			XMLUtil.setChildText(ele, "circulateParticipants", this.getCirculateParticipants());
		} else {
			if (ele.selectSingleNode("circulateParticipants") != null) {
				ele.remove(ele.selectSingleNode("circulateParticipants"));
			}
		}
		// Booleans and numbers become text by string concatenation: true gives "true",
		// passPersions 1 gives "1", and the doubles passPercent 100 and x 0 give "100.0" and
		// "0.0".
		XMLUtil.setAttributeValue(ele, "canRetake", this.isCanRetake() + "");
		XMLUtil.setAttributeValue(ele, "canAutoApprove", this.isCanAutoApprove() + "");
		if (!StringUtil.isEmpty(this.getWorkitemURL())) {
			XMLUtil.setAttributeValue(ele, "workitemURL", this.getWorkitemURL());
		} else {
			XMLUtil.delAttribute(ele, "workitemURL");
		}
		XMLUtil.setAttributeValue(ele, "participantSelectType", this.getParticipantSelectType().toString());
		XMLUtil.delAttribute(ele, "participants");
		if (!StringUtil.isEmpty(this.getParticipants())) {
			XMLUtil.setChildText(ele, "participants", this.getParticipants());
		} else {
			if (ele.selectSingleNode("participants") != null) {
				ele.remove(ele.selectSingleNode("participants"));
			}
		}
		// A value of 0 or below removes the attribute, so reading the element back hands
		// attributeValue's null to parseInt with the node's current value, 30 on a new node, as
		// the fallback.
		if (this.getValidDays() > 0) {
			XMLUtil.setAttributeValue(ele, "validDays", this.getValidDays() + "");
		} else {
			XMLUtil.delAttribute(ele, "validDays");
		}
		XMLUtil.setAttributeValue(ele, "passType", this.getPassType().toString());
		XMLUtil.setAttributeValue(ele, "passPersions", this.getPassPersions() + "");
		XMLUtil.setAttributeValue(ele, "passPercent", this.getPassPercent() + "");
		XMLUtil.setAttributeValue(ele, "x", this.getX() + "");
		XMLUtil.setAttributeValue(ele, "y", this.getY() + "");
		XMLUtil.setAttributeValue(ele, "w", this.getW() + "");
		XMLUtil.setAttributeValue(ele, "h", this.getH() + "");
		if (!StringUtil.isEmpty(this.getBatchApproveButton())) {
			XMLUtil.setAttributeValue(ele, "batchApproveButton", this.getBatchApproveButton());
		} else {
			XMLUtil.delAttribute(ele, "batchApproveButton");
		}
		if (!StringUtil.isEmpty(this.getBatchBackButton())) {
			XMLUtil.setAttributeValue(ele, "batchBackButton", this.getBatchBackButton());
		} else {
			XMLUtil.delAttribute(ele, "batchBackButton");
		}
		XMLUtil.setAttributeValue(ele, "alertPrint", this.isAlertPrint() + "");
		// Buttons are written from the HashMap's values, so their order in the element follows map
		// iteration, not the order in which they were read.
		Element buttonsEle = (Element) ele.selectSingleNode("buttons");
		if (buttonsEle != null) {
			ele.remove(buttonsEle);
		}
		if (!this.buttons.isEmpty()) {
			buttonsEle = ele.addElement("buttons");
			for (ButtonBean bb : buttons.values()) {
				bb.toElement(buttonsEle.addElement("button"));
			}
		}
		Element commentsEle = (Element) ele.selectSingleNode("commonComments");
		if (commentsEle != null) {
			ele.remove(commentsEle);
		}
		// An empty list leaves no commonComments section at all once the old one is removed.
		if (!this.commonComments.isEmpty()) {
			commentsEle = ele.addElement("commonComments");
			for (String s : commonComments) {
				Element commentEle = commentsEle.addElement("comment");
				commentEle.setText(s);
			}
		}

		Element propertiesEle = (Element) ele.selectSingleNode("properties");
		if (propertiesEle != null) {
			ele.remove(propertiesEle);
		}
		// Each entry becomes a property element with the key as its name attribute and the value
		// as its text, the same shape fromElement reads.
		if (!this.properties.isEmpty()) {
			propertiesEle = ele.addElement("properties");
			Iterator<Entry<String, String>> it = this.properties.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> en = it.next();
				Element propertyEle = propertiesEle.addElement("property");
				XMLUtil.setAttributeValue(propertyEle, "name", en.getKey());
				propertyEle.setText(en.getValue());
			}
		}
	}

}
