/*
 * Holds a button's id and title, and copies, clones, and reads and writes them as attributes of a
 * dom4j element.
 */
package com.zennevio.core.vo.bean;

import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * 功能：与按钮相关的信息；
 *     methods包含 copyTo、toElement、fromElement；
 *     properties包含 id、title；
 */
public class ButtonBean implements Serializable, Cloneable {

	private static final long serialVersionUID = -2715097613052365412L;

	/**
	 * 按钮编号
	 */
	protected String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 按钮标题
	 */
	protected String title = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void copyTo(ButtonBean target) {
		// Copying onto itself is skipped; a null target throws NullPointerException.
		if (this == target)
			return;
		target.setId(id);
		target.setTitle(title);
	}

	public void fromElement(Element ele) {
		// A missing attribute keeps the current value, while an empty one sets an empty string.
		setId(ele.attribute("id") != null ? ele.attributeValue("id") : getId());
		setTitle(ele.attribute("title") != null ? ele.attributeValue("title") : getTitle());
	}

	public void toElement(Element ele) {
		XMLUtil.setAttributeValue(ele, "id", getId());
		XMLUtil.setAttributeValue(ele, "title", getTitle());
	}

	@Override
	public ButtonBean clone() {
		// Always builds a plain ButtonBean, so a subclass that does not override clone loses its
		// type and its own fields.
		ButtonBean res = new ButtonBean();
		copyTo(res);
		return res;
	}

}
