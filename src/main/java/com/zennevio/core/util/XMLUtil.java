/*
 * dom4j helpers for setting, reading and removing an element's attributes and for setting a child
 * element's text.
 */
package com.zennevio.core.util;

import org.dom4j.Element;

/**
 * dom4j元素工具
 */
public class XMLUtil {

	public static void setAttributeValue(Element ele, String name, String value) {
		ele.addAttribute(name, value);
	}

	public static void delAttribute(Element ele, String name) {
		if (ele.attribute(name) != null) {
			ele.remove(ele.attribute(name));
		}
	}

	public static String getAttributeValue(Element ele, String name) {
		return ele.attributeValue(name);
	}

	/**
	 * 设置子元素文本，子元素不存在时新建
	 */
	public static void setChildText(Element ele, String name, String text) {
		// element(name) gives the first child with that name, so only that one is changed when
		// several exist; none makes a new child.
		Element child = ele.element(name);
		if (child == null) {
			child = ele.addElement(name);
		}
		child.setText(text);
	}
}
