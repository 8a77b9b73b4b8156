/*
 * Helpers for records held as string maps: copying entries between maps, shallow copies of lists
 * and maps, an in-place sort of record lists by one field, and building a dom4j tree from flat
 * parent-linked records. list2Xml finds the top records, orders them with sortList, and passes a
 * working copy of the list to elementAddList. elementAddList attaches children recursively and
 * removes each record from that copy once it is placed, so no record appears twice.
 */
package com.zennevio.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MapUtil {

	/**
	 * 功能描述：复制map中的值至另外一个map
	 * 
	 * @param from
	 *            从哪个map中复制
	 * @param to
	 *            复制到哪个map中
	 * @param type
	 *            0：覆盖相同key的值；1：from中有值才覆盖；2：to中原来没值才覆盖
	 */
	public static void copyMap(Map from, Map to, int type) {
		if (from == null || to == null) {
			return;
		}
		Iterator iterator = from.keySet().iterator();
		while (iterator.hasNext()) {
			Object key = iterator.next();
			Object val = from.get(key);
			Object val2 = to.get(key);
			// Type 1 skips null or blank source values. Type 2 writes only where the target value
			// is null or blank, even if the source value is null. Type 0 always writes, and any
			// other type copies nothing.
			if (type == 1 && val != null && !StringUtil.isEmpty(val.toString())) {
				to.put(key, val);
			} else if (type == 2 && (val2 == null || StringUtil.isEmpty(val2.toString()))) {
				to.put(key, val);
			} else if (type == 0) {
				to.put(key, val);
			}
		}
	}

	/**
	 * 功能描述：将list转为指定结构的xml doc
	 * 
	 * @param list
	 *            记录集，list中每条记录存放在Map中，key为字段名称，value为字段值
	 * @param idField
	 *            ID字段名称，必填
	 * @param parentField
	 *            父节点ID字段名称，必填
	 * @param sortField
	 *            用于排序的字段，可以为null
	 * @param tagName
	 *            节点名称，生成xml时每条记录的名称，如：Node
	 * @param rootName
	 *            根节点名称，如Nodes
	 * @param sortAsNum
	 *            true为将排序字段值转化为数值 false为按字符排序
	 * @return
	 */
	public static Document list2Xml(List<Map<String, String>> list, String idField, String parentField, String sortField, String tagName, String rootName, boolean sortAsNum, boolean asc) {
		Document doc = DocumentHelper.createDocument();
		doc.addElement(rootName);
		if (list == null || list.size() == 0) {
			return doc;
		}
		// This is a working copy, because records are removed from it as they are placed in the
		// tree.
		list = new ArrayList<Map<String, String>>(list);

		boolean flag;
		String pid, id, id2;
		Map<String, String> m, m2;
		List<Map<String, String>> tops = new ArrayList();

		Element p = doc.getRootElement();

		// 倒着找节点
		for (int i = list.size() - 1; i >= 0; i--) {
			m = list.get(i);
			flag = false;
			pid = StringUtil.null2blank(m.get(parentField));
			id = StringUtil.null2blank(m.get(idField));
			// 判断是否为根节点
			for (int j = 0; j < list.size(); j++) {
				m2 = list.get(j);
				id2 = StringUtil.null2blank(m2.get(idField));
				// A record counts as top-level when no record other than itself has an ID equal to
				// its parent ID. Example: with record 1 (parent 0) and record 2 (parent 1), only
				// record 1 is a top.
				if (id2.equals(pid)) { // 父节点找到
					if (!id.equals(id2)) {// 两个id相等为空节点，如节点1和节点2的上级为节点3，而节点3的上级为1，则节点3找不到上级，变成两个根节点
						flag = true;
						break;
					}
				}
			}
			if (!flag) {
				tops.add(m);
			}
		}

		// 对返回结果排序
		MapUtil.sortList(tops, sortField, sortAsNum, asc);

		for (int i = 0; i < tops.size(); i++) {
			m = tops.get(i);
			// The record is removed before recursing, so the child scan cannot match it again.
			list.remove(m);
			Element e = p.addElement(tagName);
			// Every field of the record becomes an attribute of its element. This includes the ID
			// field, which elementAddList reads back to find the children.
			for (Iterator<Map.Entry<String, String>> iterator = m.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> en = iterator.next();
				e.addAttribute(en.getKey(), en.getValue());
			}
			MapUtil.elementAddList(list, idField, parentField, sortField, tagName, e, sortAsNum, asc);
		}
		return doc;
	}

	public static Document list2Xml(List<Map<String, String>> list, String idField, String parentField, String sortField, String tagName, String rootName, boolean sortAsNum) {
		return MapUtil.list2Xml(list, idField, parentField, sortField, tagName, rootName, sortAsNum, true);
	}

	public static Document list2Xml(List<Map<String, String>> list, String idField, String parentField, String sortField, String tagName, String rootName) {
		return MapUtil.list2Xml(list, idField, parentField, sortField, tagName, rootName, true, true);
	}

	public static void elementAddList(List<Map<String, String>> list, String idField, String parentField, String sortField, String tagName, Element root, boolean sortAsNum, boolean asc) {
		if (list == null || list.size() == 0) {
			return;
		}
		String pid = StringUtil.null2blank(root.attributeValue(idField));
		Map<String, String> m;
		List<Map<String, String>> temp = new ArrayList();
		for (int i = list.size() - 1; i >= 0; i--) {
			m = list.get(i);
			// Children are found by comparing each record's parent field with this element's ID
			// attribute. A missing value on either side compares as blank.
			if (pid.equals(StringUtil.null2blank(m.get(parentField)))) {
				temp.add(m);
				list.remove(i);
			}
		}

		MapUtil.sortList(temp, sortField, sortAsNum, asc);
		for (int i = 0; i < temp.size(); i++) {
			m = temp.get(i);
			Element e = root.addElement(tagName);
			for (Iterator<Map.Entry<String, String>> iterator = m.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> en = iterator.next();
				e.addAttribute(en.getKey(), en.getValue());
			}
			MapUtil.elementAddList(list, idField, parentField, sortField, tagName, e, sortAsNum, asc);
		}
	}

	/**
	 * 功能描述：克隆一个对象
	 * 
	 * @param obj
	 *            对象
	 * @return 克隆值
	 */
	public static List<String> cloneList(List<String> obj) {
		if (obj == null) {
			return null;
		}
		List<String> res = new ArrayList<String>();

		String val;
		for (Iterator<String> it = obj.iterator(); it.hasNext();) {
			val = it.next();
			res.add(val);
		}
		return res;
	}

	public static Map<String, String> cloneMap(Map<String, String> obj) {
		if (obj == null) {
			return null;
		}
		Map<String, String> res = new HashMap();

		String key, val;
		for (Iterator<String> it = obj.keySet().iterator(); it.hasNext();) {
			key = it.next();
			val = obj.get(key);
			res.put(key, val);
		}
		return res;
	}

	public static List<Map<String, String>> cloneListMap(List<Map<String, String>> obj) {
		if (obj == null) {
			return null;
		}
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		// Each record map is copied separately, so putting or removing keys in one list's maps
		// leaves the other list's maps unchanged.
		for (Iterator<Map<String, String>> it = obj.iterator(); it.hasNext();) {
			res.add(MapUtil.cloneMap(it.next()));
		}
		return res;
	}

	public static void sortList(List<Map<String, String>> list, String sortField, boolean sortAsNum, boolean asc) {
		if (list == null || list.size() == 0) {
			return;
		}
		int idx;

		long i2;
		String s2;
		Map<String, String> m, m2;

		for (int i = 0; i < list.size(); i++) {
			String s1 = StringUtil.null2blank(list.get(i).get(sortField));
			long i1 = StringUtil.parseLong(list.get(i).get(sortField), i);
			idx = i;
			// Selection sort: each pass scans from position i for the smallest key (or the largest
			// when asc is false) and then moves that record to position i. With sortAsNum the keys
			// come from parseLong, which is given the field value and the record's current
			// position. Otherwise the keys are the blank-padded strings.
			for (int j = i + 1; j < list.size(); j++) {
				s2 = StringUtil.null2blank(list.get(j).get(sortField));
				i2 = StringUtil.parseLong(list.get(j).get(sortField), j);
				if (sortAsNum) {
					if (asc) {
						if (i2 < i1) {
							idx = j;
							i1 = i2;
						}
					} else {
						if (i2 > i1) {
							idx = j;
							i1 = i2;
						}
					}
				} else {
					if (asc) {
						if (s2.compareTo(s1) < 0) {
							idx = j;
							s1 = s2;
						}
					} else {
						if (s2.compareTo(s1) > 0) {
							idx = j;
							s1 = s2;
						}
					}
				}
			}
			m = list.get(idx);
			m2 = list.get(i);
			// The swap removes both records and inserts them again. Because idx is always greater
			// than i here, inserting m at i first restores the earlier positions, so the record
			// that was at i ends up at idx.
			if (idx != i) {
				list.remove(m);
				list.remove(m2);
				if (idx > i) {
					list.add(i, m);
					list.add(idx, m2);
				} else {
					list.add(idx, m2);
					list.add(i, m);
				}
			}
		}
	}

	public static String getString(Map map, String key) {
		if (map != null && key != null) {
			// A null map or null key gives null. Otherwise the stored value is converted through
			// obj2String.
			return StringUtil.obj2String(map.get(key));
		}
		return null;
	}
}
