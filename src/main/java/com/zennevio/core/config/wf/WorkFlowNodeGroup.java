/*
 * Describes a layout box grouping workflow nodes, holding child node ids in order with a required
 * flag for each, and reads and writes itself as a dom4j element. The two lists are parallel: index
 * i of nodes and nodesRequired describe the same child. copyTo does the copying for clone, and
 * fromElement and toElement map the same attributes and child elements so a group can be loaded
 * and saved again.
 */
package com.zennevio.core.config.wf;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 节点分组。 可以包含一些节点
 * 
 */
public class WorkFlowNodeGroup extends WorkFlowNode {
    private static final long serialVersionUID = -3658289481539029916L;

    /**
     * 节点编号
     */
    protected String id = "";

    /**
     * 节点标题
     */
    protected String title = "";

    /**
     * 节点描述
     */
    protected String comment = "";

    /**
     * 子节点是否有序
     */
    protected boolean orderNodes = true;
    /**
     * 坐标X
     */
    protected double x = 0;
    /**
     * 坐标Y
     */
    protected double y = 0;
    /**
     * 宽度
     */
    protected double w = 100;
    /**
     * 高度
     */
    protected double h = 30;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public double getW() {
        return w;
    }

    @Override
    public void setW(double w) {
        this.w = w;
    }

    @Override
    public double getH() {
        return h;
    }

    @Override
    public void setH(double h) {
        this.h = h;
    }

    /**
     * 子节点编号
     */
    private List<String> nodes = new ArrayList<String>();

    /**
     * 子节点的必要性
     */
    private List<Boolean> nodesRequired = new ArrayList<Boolean>();

    /**
     * @return the nodes
     */
    public List<String> getNodes() {
        // Returns the live list, not a copy; callers that add or remove here must change
        // nodesRequired at the same index.
        return nodes;
    }

    /**
     * @return the nodesRequired
     */
    public List<Boolean> getNodesRequired() {
        // Live list parallel to nodes; toElement reads it by the index of nodes, so it must be at
        // least as long.
        return nodesRequired;
    }

    /**
     * @return the id
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the comment
     */
    @Override
    public String getComment() {
        return comment;
    }

    /**
     * @param comment
     *            the comment to set
     */
    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the orderNodes
     */
    public boolean isOrderNodes() {
        return this.orderNodes;
    }

    /**
     * @param orderNodes
     *            the orderNodes to set
     */
    public void setOrderNodes(boolean orderNodes) {
        this.orderNodes = orderNodes;
    }

    /**
     * 将当前节点的各项属性复制到指定节点
     * 
     * @param result
     *            接受复制的节点
     */
    public void copyTo(WorkFlowNodeGroup result) {
        // Without this guard, clearing result.nodes would empty this group's own list before it is
        // copied.
        if (this == result) {
            return;
        }
        result.setId(this.id);
        result.setTitle(this.title);
        result.setComment(this.comment);
        result.setX(this.x);
        result.setY(this.y);
        result.setW(this.w);
        result.setH(this.h);
        result.setOrderNodes(this.orderNodes);

        // Copies element by element so the target keeps its own lists rather than sharing this
        // group's.
        result.nodes.clear();
        for (String n : this.nodes) {
            result.nodes.add(n);
        }

        result.nodesRequired.clear();
        for (Boolean n : this.nodesRequired) {
            result.nodesRequired.add(n);
        }
    }


    /**
     * 克隆到一个新实例
     * 
     * @return 新实例
     */
    @Override
    public WorkFlowNodeGroup clone() {
        // Builds a fresh instance instead of using super.clone, so the copy gets separate child
        // lists through copyTo.
        WorkFlowNodeGroup result = new WorkFlowNodeGroup();
        this.copyTo(result);
        return result;
    }

    @Override
    public void fromElement(Element ele) {
        // A missing attribute keeps the current value; a present but empty attribute sets an empty
        // string.
        setId((ele.attribute("id") != null ? ele.attributeValue("id") : getId()));
        setTitle((ele.attribute("title") != null ? ele.attributeValue("title") : getTitle()));
        // The comment is the text of a child element, replaced only when that element exists.
        Element ele2 = (Element) ele.selectSingleNode("comment");
        if (ele2 != null) {
            setComment(ele2.getStringValue());
        }
        
        // Passes the current value as the default, so a missing x keeps 0 on a new group.
        setX(StringUtil.parseDouble(ele.attributeValue("x"), getX()));
        setY(StringUtil.parseDouble(ele.attributeValue("y"), getY()));
        setW(StringUtil.parseDouble(ele.attributeValue("w"), getW()));
        setH(StringUtil.parseDouble(ele.attributeValue("h"), getH()));
        setOrderNodes(StringUtil.parseBoolean(ele.attributeValue("orderNodes"), isOrderNodes()));
        
        // Entries are appended to the existing lists, so reading into a group that already holds
        // children keeps the old ones in front of the new.
        List<?> els = ele.selectNodes("nodes/node");
        if (els == null) {
            return;
        }
        for (Object k : els) {
            nodes.add(XMLUtil.getAttributeValue((Element) k, "id"));
            // A node without a required attribute is treated as required, since true is passed as
            // the default.
            nodesRequired.add(StringUtil.parseBoolean(XMLUtil.getAttributeValue((Element) k, "required"),true));
        }
    }

    @Override
    public void toElement(Element ele) {
        XMLUtil.setAttributeValue(ele, "id", getId());
        XMLUtil.setAttributeValue(ele, "title", getTitle());
        Element comment = (Element) ele.selectSingleNode("comment");
        // An empty comment removes any existing comment element instead of writing an empty one.
        if (!StringUtil.isEmpty(getComment())) {
            if (comment == null) {
                comment = ele.addElement("comment");
            }
            comment.setText(getComment());
        }else if (comment != null) {
            ele.remove(comment);
        }
        
        // Doubles are turned into text by concatenation, so a width of 100 is written as "100.0".
        XMLUtil.setAttributeValue(ele, "x", getX() + "");
        XMLUtil.setAttributeValue(ele, "y", getY() + "");
        XMLUtil.setAttributeValue(ele, "w", getW() + "");
        XMLUtil.setAttributeValue(ele, "h", getH() + "");
        XMLUtil.setAttributeValue(ele, "orderNodes", isOrderNodes() + "");
        
        
        // The old nodes element is dropped and rebuilt, so removed children do not remain; with no
        // children, no nodes element is written.
        Element ele2 = (Element) ele.selectSingleNode("nodes");
        if (ele2 != null) {
            ele.remove(ele2);
        }
        if (!nodes.isEmpty()) {
            ele2 = ele.addElement("nodes");
            for (int i=0; i< nodes.size(); i++) {
                Element ele3 = ele2.addElement("node");
                XMLUtil.setAttributeValue(ele3, "id", nodes.get(i));
                // Reads the flag at the same index as the id; a shorter nodesRequired list throws
                // IndexOutOfBoundsException here.
                XMLUtil.setAttributeValue(ele3, "required", nodesRequired.get(i) + "");
            }
        }
    }
}
