/*
 * Holds a 2D point as two doubles and moves it to other points and to the "x" and "y" attributes
 * of dom4j elements. clone builds a fresh point and fills it through copyTo.
 */
package com.zennevio.core.vo.bean;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * 功能：与点相关的信息；
 *     methods包含 copyTo、toElement、fromElement；
 *     properties包含 x、y；
 */
public class PointBean implements Serializable, Cloneable {

	public PointBean() {

	}

	private static final long serialVersionUID = 8146527897682911855L;

	/**
	 * 点的x坐标
	 */
	protected double x = 0;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	/**
	 * 点的y坐标
	 */
	protected double y = 0;

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void copyTo(PointBean target) {
		// Copying a point onto itself returns early and writes nothing.
		if (this == target)
			return;
		target.setX(x);
		target.setY(y);
	}

	public void fromElement(Element ele) {
		// The current coordinate is passed as parseDouble's second argument, so a new point
		// supplies 0.
		setX(StringUtil.parseDouble(ele.attributeValue("x"), getX()));
		setY(StringUtil.parseDouble(ele.attributeValue("y"), getY()));
	}

	public void toElement(Element ele) {
		// The double is turned into text by concatenation, so 3 is written as "3.0".
		XMLUtil.setAttributeValue(ele, "x", getX() + "");
		XMLUtil.setAttributeValue(ele, "y", getY() + "");
	}

	@Override
	public PointBean clone() {
		PointBean res = new PointBean();
		copyTo(res);
		return res;
	}

}
