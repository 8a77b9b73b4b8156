/*
 * Holds six flags that say whether the starter, approvers and circulation recipients are sent
 * messages on a workflow's end and terminate events, and copies them to and from a dom4j element.
 * fromElement reads optional "end" and "terminate" children, and toElement writes both children
 * back with all three attributes each. The starter flags start true and the others start false.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;

import org.dom4j.Element;

// 发送消息控制
// xml <sendMessage><end starter="true|false" approve="true|false"
// circulate="true|false"/>
// <terminate starter="true|false" approve="true|false"
// circulate="true|false"/></sendMessage>
public class WorkFlowSendMessage implements Serializable, Cloneable {

	private static final long serialVersionUID = 3895461441066231897L;

	//end 事件是否发送信息
	private boolean eStarter = true;

	public boolean iseStarter() {
		return eStarter;
	}

	public void seteStarter(boolean eStarter) {
		this.eStarter = eStarter;
	}

	public boolean iseApprove() {
		return eApprove;
	}

	public void seteApprove(boolean eApprove) {
		this.eApprove = eApprove;
	}

	public boolean iseCirculate() {
		return eCirculate;
	}

	public void seteCirculate(boolean eCirculate) {
		this.eCirculate = eCirculate;
	}

	/**
	 * Declared after the accessors, so these flags still begin as false.
	 */
	private boolean eApprove = false;
	private boolean eCirculate = false;
	
	//terminate 事件是否发送信息
	private boolean tStarter = true;
	private boolean tApprove = false;
	private boolean tCirculate = false;

	public boolean istStarter() {
		return tStarter;
	}

	public void settStarter(boolean tStarter) {
		this.tStarter = tStarter;
	}

	public boolean istApprove() {
		return tApprove;
	}

	public void settApprove(boolean tApprove) {
		this.tApprove = tApprove;
	}

	public boolean istCirculate() {
		return tCirculate;
	}

	public void settCirculate(boolean tCirculate) {
		this.tCirculate = tCirculate;
	}

	@Override
	public WorkFlowSendMessage clone() {
		// Copies field by field through the setters. Every field is a primitive boolean, so the
		// copy shares no state with this object.
		WorkFlowSendMessage res = new WorkFlowSendMessage();
		res.seteApprove(this.eApprove);
		res.seteCirculate(this.eCirculate);
		res.seteStarter(this.eStarter);
		res.settApprove(this.tApprove);
		res.settCirculate(this.tCirculate);
		res.settStarter(this.tStarter);
		return res;
	}

	public void fromElement(Element ele) {
		// A null element leaves every flag at its current value.
		if (ele == null)
			return;
		Element ele2 = (Element) ele.selectSingleNode("end");
		if(ele2!=null){
			// The current value is passed to parseBoolean as the fallback. For example, <end
			// approve="true"/> supplies only approve, so starter and circulate get their present
			// values as the fallback.
			this.seteStarter(StringUtil.parseBoolean(ele2.attributeValue("starter"), this.iseStarter()));
			this.seteApprove(StringUtil.parseBoolean(ele2.attributeValue("approve"), this.iseApprove()));
			this.seteCirculate(StringUtil.parseBoolean(ele2.attributeValue("circulate"), this.iseCirculate()));
		}
		// "terminate" is read separately from "end", so either child may be absent.
		ele2 = (Element) ele.selectSingleNode("terminate");
		if(ele2!=null){
			this.settStarter(StringUtil.parseBoolean(ele2.attributeValue("starter"), this.istStarter()));
			this.settApprove(StringUtil.parseBoolean(ele2.attributeValue("approve"), this.istApprove()));
			this.settCirculate(StringUtil.parseBoolean(ele2.attributeValue("circulate"), this.istCirculate()));
		}
	}

	public void toElement(Element ele) {
		// There is no null guard here, so a null ele throws NullPointerException at this call.
		Element ele2 = (Element) ele.selectSingleNode("end");
		// Reusing an existing child keeps repeated calls from adding duplicate "end" elements.
		if(ele2==null)
			ele2 = ele.addElement("end");
		// A boolean plus "" gives "true" or "false", the same words that fromElement parses back.
		XMLUtil.setAttributeValue(ele2, "starter", this.iseStarter()+"");
		XMLUtil.setAttributeValue(ele2, "approve", this.iseApprove()+"");
		XMLUtil.setAttributeValue(ele2, "circulate", this.iseCirculate()+"");
		ele2 = (Element) ele.selectSingleNode("terminate");
		if(ele2==null)
			ele2 = ele.addElement("terminate");
		XMLUtil.setAttributeValue(ele2, "starter", this.istStarter()+"");
		XMLUtil.setAttributeValue(ele2, "approve", this.istApprove()+"");
		XMLUtil.setAttributeValue(ele2, "circulate", this.istCirculate()+"");
		
	}

}
