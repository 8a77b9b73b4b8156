/*
 * Holds one workflow variable, a name and a value type, and copies it to and from the attributes
 * of an XML element. clone builds a new object with the same name and type, and both are immutable
 * values, so editing a cloned definition leaves the source untouched.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * 流程变量
 */
public class WorkFlowVariable implements Serializable, Cloneable {

	private static final long serialVersionUID = 6601453920884207713L;

	/**
	 * 变量名
	 */
	private String name = "";

	/**
	 * 变量类型
	 */
	private VariableType type = VariableType.string;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VariableType getType() {
		return type;
	}

	public void setType(VariableType type) {
		this.type = type;
	}

	@Override
	public WorkFlowVariable clone() {
		WorkFlowVariable res = new WorkFlowVariable();
		res.setName(this.name);
		res.setType(this.type);
		return res;
	}

	/**
	 * A missing name attribute keeps the current name; the type goes through StringUtil.parseEnmu
	 * with the current type passed as the default.
	 */
	public void fromElement(Element ele) {
		this.setName(ele.attribute("name") != null ? ele.attributeValue("name") : this.getName());
		this.setType(StringUtil.parseEnmu(VariableType.class, ele.attributeValue("type"), this.getType()));
	}

	public void toElement(Element ele) {
		XMLUtil.setAttributeValue(ele, "name", this.getName());
		XMLUtil.setAttributeValue(ele, "type", this.getType().toString());
	}
}
