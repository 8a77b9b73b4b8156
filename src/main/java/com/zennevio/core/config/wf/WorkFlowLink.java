/*
 * Holds one connection of a workflow definition, with an id, source and target, a condition string
 * and two lists of PointBean points, and maps it to and from a dom4j element. fromElement reads
 * attributes and the points1 and points2 child lists, toElement rewrites an existing element from
 * the fields, and copyTo deep-copies into another link, which clone uses on a fresh instance.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.util.XMLUtil;
import com.zennevio.core.vo.bean.PointBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * 连线bean
 * 
 */
public class WorkFlowLink implements Serializable, Cloneable {

	private static final long serialVersionUID = -3136686634562653685L;

	protected String id = "";

	protected String source = "";

	protected String target = "";

	protected String condition = "";

	protected List<PointBean> points1 = new ArrayList<PointBean>();
	protected List<PointBean> points2 = new ArrayList<PointBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public List<PointBean> getPoints1() {
		return points1;
	}

	public void setPoints1(List<PointBean> points1) {
		this.points1 = points1;
	}

	public List<PointBean> getPoints2() {
		return points2;
	}

	public void setPoints2(List<PointBean> points2) {
		this.points2 = points2;
	}

	public void copyTo(WorkFlowLink wfl) {
		// Guards self-copy: the target's lists are cleared below, so copying a link onto itself
		// would empty its own point lists before they are read and lose every point.
		if (this == wfl) {
			return;
		}
		wfl.setId(this.id);
		wfl.setCondition(this.condition);
		wfl.setSource(this.source);
		wfl.setTarget(this.target);
		// Clearing first makes the target's points a full replacement, and each point is copied
		// into a new PointBean, so the two links share no point objects.
		wfl.getPoints1().clear();
		wfl.getPoints2().clear();
		Iterator<PointBean> iterator = this.points1.iterator();
		while (iterator.hasNext()) {
			PointBean point = iterator.next();
			PointBean copy = new PointBean();
			point.copyTo(copy);
			wfl.getPoints1().add(copy);
		}
		iterator = this.points2.iterator();
		while (iterator.hasNext()) {
			PointBean point = iterator.next();
			PointBean copy = new PointBean();
			point.copyTo(copy);
			wfl.getPoints2().add(copy);
		}
	}

	public WorkFlowLink clone() {
		WorkFlowLink res = new WorkFlowLink();
		this.copyTo(res);
		return res;
	}

	@SuppressWarnings("unchecked")
	public void fromElement(Element ele) {
		// An attribute overwrites its field only when present; otherwise the current value stays,
		// such as the empty-string default on a new link.
		this.setId(ele.attribute("id") != null ? ele.attributeValue("id") : this.getId());
		this.setCondition(ele.attribute("condition") != null ? ele.attributeValue("condition") : this.getCondition());
		this.setSource(ele.attribute("source") != null ? ele.attributeValue("source") : this.getSource());
		this.setTarget(ele.attribute("target") != null ? ele.attributeValue("target") : this.getTarget());
		// Points are appended, not substituted, so reading into a link that already has points
		// keeps them and adds the element's points after them.
		List<Element> points = ele.selectNodes("points1/point");
		if (points != null) {
			for (Element pointElem : points) {
				PointBean pb = new PointBean();
				pb.fromElement(pointElem);
				this.points1.add(pb);
			}
		}
		points = ele.selectNodes("points2/point");
		if (points != null) {
			for (Element pointElem : points) {
				PointBean pb = new PointBean();
				pb.fromElement(pointElem);
				this.points2.add(pb);
			}
		}
	}

	public void toElement(Element ele) {
		XMLUtil.setAttributeValue(ele, "id", this.getId());
		XMLUtil.setAttributeValue(ele, "condition", this.getCondition());
		XMLUtil.setAttributeValue(ele, "source", this.getSource());
		XMLUtil.setAttributeValue(ele, "target", this.getTarget());
		// The existing points1 section is removed and rebuilt from the list; an empty list adds
		// nothing back, so saving an empty list deletes the section.
		Element ele2 = (Element) ele.selectSingleNode("points1");
		if (ele2 != null) {
			ele.remove(ele2);
		}
		if (!this.points1.isEmpty()) {
			ele2 = ele.addElement("points1");
			for (PointBean pb : points1) {
				pb.toElement(ele2.addElement("point"));
			}
		}
		ele2 = (Element) ele.selectSingleNode("points2");
		if (ele2 != null) {
			ele.remove(ele2);
		}
		if (!this.points2.isEmpty()) {
			ele2 = ele.addElement("points2");
			for (PointBean pb : points2) {
				pb.toElement(ele2.addElement("point"));
			}
		}
	}
}
