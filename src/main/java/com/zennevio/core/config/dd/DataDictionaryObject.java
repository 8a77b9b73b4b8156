/*
 * Holds the definition of one table (id, name, sequence field, comment, physical-delete flag and
 * its fields keyed by field id) and converts it to and from a dom4j element. fromElement only
 * overwrites values whose attributes or children are present. toElement updates an existing
 * element in place, writing fields in the order given by sortFields. getStandardSqls reads the
 * same state, without changing it, to build a document of SQL templates for insert, query, select,
 * delete, update and updateAll. clone copies the scalars and clones each field into a new map.
 */
package com.zennevio.core.config.dd;

import com.zennevio.core.security.Log;
import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 数据字典对象.
 * 
 */
public class DataDictionaryObject implements Serializable, Cloneable
{

  private static final long serialVersionUID = 7822152145135510559L;

  public DataDictionaryObject()
  {
    super();
  }

  /**
   * Used as the table name in every generated statement and as the prefix of each generated sql
   * id, e.g. "T.insert".
   */
  private String id = "";

  private String name = "";

  /**
   * Id of the sequence field: sortFields places it right after the primary fields, getStandardSqls
   * keeps it out of the primary key lists, and update and updateAll add it as an extra numeric
   * where condition.
   */
  private String seqField = ""; // 序列字段ID

  private String comment = "";

  /**
   * toElement writes this attribute only when true. getStandardSqls reads it into a local copy
   * that a STATE field clears.
   */
  private boolean physicalDelete = false; // 是否物理删除数据

  public boolean isPhysicalDelete()
  {
    return physicalDelete;
  }

  public void setPhysicalDelete(boolean physicalDelete)
  {
    this.physicalDelete = physicalDelete;
  }

  /**
   * Keyed by field id; fromElement replaces an entry with the same id, so the last duplicate wins.
   * getFields hands out this map itself, so callers that change it change this object.
   */
  private Map<String, DataDictionaryField> fields = new HashMap<String, DataDictionaryField>();

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getSeqField() {
	return seqField;
  }

  public void setSeqField(String seqField) {
	this.seqField = seqField;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public Map<String, DataDictionaryField> getFields()
  {
    return fields;
  }

  public void setFields(Map<String, DataDictionaryField> fields)
  {
    this.fields = fields;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  @Override
  public DataDictionaryObject clone()
  {
    // Each field value is cloned, so edits to the copy's fields do not reach this object; a null
    // value in the map would throw here.
    DataDictionaryObject res = new DataDictionaryObject();
    res.setId(this.id);
    res.setName(this.name);
    res.setComment(this.comment);
    res.setSeqField(this.seqField);
    res.setPhysicalDelete(this.physicalDelete);
    for (Iterator<String> iterator = fields.keySet().iterator(); iterator.hasNext();) {
      String key = iterator.next();
      DataDictionaryField val = fields.get(key);
      res.getFields().put(key, val.clone());
    }
    return res;
  }

  /**
   * 从元素转换
   * 
   * @param ele
   */
  public void fromElement(Element ele)
  {
    // An attribute replaces the current value only when it is present, so an element carrying only
    // some attributes can be applied over existing values; the current flag is passed to
    // parseBoolean as the fallback.
    setId(ele.attribute("id") != null ? ele.attributeValue("id") : getId());
    setName(ele.attribute("name") != null ? ele.attributeValue("name") : getName());
    setSeqField(ele.attribute("seqField") != null ? ele.attributeValue("seqField") : getSeqField());
    setPhysicalDelete(StringUtil.parseBoolean(ele.attributeValue("physicalDelete"), isPhysicalDelete()));
    // The comment comes from the text of a child element; without that child the current comment
    // stays.
    Element ele2 = (Element) ele.selectSingleNode("comment");
    if (ele2 != null) {
      setComment(ele2.getStringValue());
    }

    // Fields are added to the existing map, not swapped in, so fields absent from the XML are kept
    // and ids already present are replaced.
    List<?> elFields = ele.selectNodes("fields/field");
    if (elFields != null) {
      for (Object col : elFields) {
        DataDictionaryField ddc = new DataDictionaryField();
        ddc.fromElement((Element) col);
        getFields().put(ddc.getId(), ddc);
      }
    }
  }

  /**
   * 转换至元素
   * 
   * @param ele
   */
  public void toElement(Element ele)
  {
    // id and name are always written; physicalDelete and seqField are removed when false or empty,
    // so their absence stands for the default.
    XMLUtil.setAttributeValue(ele, "id", getId());
    XMLUtil.setAttributeValue(ele, "name", getName());
    if (isPhysicalDelete()) {
      XMLUtil.setAttributeValue(ele, "physicalDelete", String.valueOf(isPhysicalDelete()));
    }
    else {
      XMLUtil.delAttribute(ele, "physicalDelete");
    }
    if (!StringUtil.isEmpty(getSeqField())) {
    	XMLUtil.setAttributeValue(ele, "seqField", getSeqField());
	  }
    else {
    	XMLUtil.delAttribute(ele, "seqField");
	  }
    // The comment child is reused when present, created when missing, and removed when the comment
    // is empty.
    Element comment = (Element) ele.selectSingleNode("comment");
    if (!StringUtil.isEmpty(getComment())) {
      if (comment == null) {
        comment = ele.addElement("comment");
      }
      comment.setText(getComment());
    }
    else if (comment != null) {
      ele.remove(comment);
    }

    // The whole fields child is dropped and rebuilt, so fields removed from the map also leave the
    // XML, and its order follows sortFields.
    Element ele2 = (Element) ele.selectSingleNode("fields");
    if (ele2 != null) {
      ele.remove(ele2);
    }
    ele2 = ele.addElement("fields");
    List<DataDictionaryField> lst = this.sortFields();
    for (int i = 0; i < lst.size(); i++) {
      Element ele3 = ele2.addElement("field");
      lst.get(i).toElement(ele3);
    }
  }

  /**
   * Orders fields as: primary fields in HashMap iteration order (so a composite key has no fixed
   * order), then the sequence field, then the remaining in-use fields in the order
   * StringUtil.sortStringArray returns, then the remaining unused ones. E.g. ID primary, SEQ the
   * seqField, B and C in use, A unused gives ID, SEQ, B and C sorted, then A.
   */
  public List<DataDictionaryField> sortFields()
  {
    List<DataDictionaryField> lst = new ArrayList<DataDictionaryField>();
    for (Iterator<DataDictionaryField> i = fields.values().iterator(); i.hasNext();) {
      DataDictionaryField val = i.next();
      if (val.isPrimary()) {
        lst.add(val);
      }
    }
    // The lookup needs the exact key; the indexOf test keeps a sequence field that is also primary
    // from being listed twice.
    DataDictionaryField val = fields.get(getSeqField()); // 序列字段排在主键之后，普通字段之前
    if (val != null && lst.indexOf(val)<0) {
      lst.add(val);
    }
    // The keys are copied into an array only so they can be sorted; both later passes skip fields
    // already placed.
    String keys[] = new String[fields.size()];
    int i = 0;
    for (Iterator<String> i2 = fields.keySet().iterator(); i2.hasNext();) {
      keys[i] = i2.next();
      i++;
    }
    keys = StringUtil.sortStringArray(keys);
    for (i = 0; i < keys.length; i++) {
      val = fields.get(keys[i]);
      if (lst.indexOf(val) < 0 && val.isUsing()) {
        lst.add(val);
      }
    }
    for (i = 0; i < keys.length; i++) {
      val = fields.get(keys[i]);
      if (lst.indexOf(val) < 0 && !val.isUsing()) {
        lst.add(val);
      }
    }
    return lst;
  }

  /**
   * 获取标准SQL语句
   * 
   * @return
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
  public Document getStandardSqls() throws Exception
  {
    // Builds a fresh <sqls> document; it stays empty, apart from a log line, when there are no
    // fields.
    Document doc = DocumentHelper.parseText("<sqls></sqls>");
    Element sqls = doc.getRootElement();
    // A local copy, so finding a STATE field below does not change the object's own flag.
    boolean physicalDelete = this.physicalDelete;
    // 主键字段和主键参数
    List<String> primaryFields = new ArrayList<String>();
    List<String> primaryParams = new ArrayList<String>();
    // 字段、查询类型和参数
    String[] fields = new String[this.getFields().size()];
    ColumnQueryType[] queryTypes = new ColumnQueryType[this.getFields().size()];
    String[] params = new String[this.getFields().size()];
    int cnt = 0;
    boolean hasSTATE = false;
    boolean hasIS_LAST = false;
    boolean hasLAST_UPDATED_BY = false;
    boolean hasLAST_UPDATE_DATE = false;

    // One pass over the map values, so column order in insert and query follows HashMap iteration.
    // The special columns are matched without regard to case.
    for (Iterator<DataDictionaryField> iterator = this.getFields().values().iterator(); iterator.hasNext();) {
      DataDictionaryField f = iterator.next();
      if (f.getId().equalsIgnoreCase("STATE")) {
        physicalDelete = false;
        hasSTATE = true;
      }
      else if (f.getId().equalsIgnoreCase("IS_LAST")) {
        hasIS_LAST = true;
      }
      else if (f.getId().equalsIgnoreCase("LAST_UPDATED_BY")) {
        hasLAST_UPDATED_BY = true;
      }
      else if (f.getId().equalsIgnoreCase("LAST_UPDATE_DATE")) {
        hasLAST_UPDATE_DATE = true;
      }
      fields[cnt] = f.getId();
      queryTypes[cnt] = f.getQueryType();
      // The placeholder prefix follows the column type: a number field AGE gives "{n:AGE}", a
      // datetime field D gives "{dt:D}", any other type gives "{NAME}".
      params[cnt] = "{" + (f.getType() == ColumnType.number ? "n:" : (f.getType() == ColumnType.datetime ? "dt:" : "")) + f.getId() + "}";
      // The sequence field is left out of the key even when primary, which is why update and
      // updateAll match it separately.
      if (f.isPrimary() && !fields[cnt].equalsIgnoreCase(this.getSeqField())  ) {
        primaryFields.add(fields[cnt]);
        primaryParams.add(params[cnt]);
      }
      cnt++;
    }
    if (fields.length > 0) {
      // INSERT 语句：保存所有字段
      Element ele = sqls.addElement("sql");
      ele.addAttribute("id", this.getId() + ".insert");
      // Lists every field and its placeholder in the same order, e.g. "insert into T(ID,NAME
      // )values( {n:ID},{NAME} )".
      String sql = "insert into " + this.getId() + "(" + fields[0];
      for (int i = 1; i < cnt; i++) {
        sql += "," + fields[i];
      }
      sql += " )values( " + params[0];
      for (int i = 1; i < cnt; i++) {
        sql += "," + params[i];
      }
      sql += " )";
      ele.setText(sql);

      // QUERY 语句：所有字段都可以参与查询
      ele = sqls.addElement("sql");
      ele.addAttribute("id", this.getId() + ".query");
      // ORACLE
      Element statement = ele.addElement("statement");
      statement.addAttribute("type", "dynamic");
      statement.addAttribute("proxy", "oracle");
      // - select * from 表名 where {dac:表名}
      Element condition = statement.addElement("condition");
      Element s = condition.addElement("sql");
      s.setText("select * from " + this.getId() + " where {dac:" + this.getId() + "} ");
      // - and whereSql
      condition = statement.addElement("condition");
      condition.addAttribute("union", " and ");
      Element r = condition.addElement("rule");
      r.setText("!{whereSql}.equals(\"\")");
      s = condition.addElement("sql");
      s.setText("{p:whereSql}");
      // - and rownum<=rownum
      condition = statement.addElement("condition");
      condition.addAttribute("union", " and ");
      r = condition.addElement("rule");
      r.setText("!{__rownum}.equals(\"\")");
      s = condition.addElement("sql");
      s.setText("rownum<={n:__rownum}");
      // - 按查询类型生成各字段的查询条件
      for (int i = 0; i < cnt; i++) {
        condition = statement.addElement("condition");
        condition.addAttribute("union", " and ");
        r = condition.addElement("rule");
        r.setText("!{" + fields[i] + "}.equals(\"\")");
        s = condition.addElement("sql");
        if (queryTypes[i] == ColumnQueryType.auto) {
          if (params[i].startsWith("{n:") || params[i].startsWith("{dt:")) {
            s.setText(fields[i] + "=" + params[i]);
          }
          else {
            s.setText(fields[i] + " like '%'||" + params[i] + "||'%'");
          }
        }
        else {
          if (queryTypes[i] == ColumnQueryType.equal) {
            s.setText(fields[i] + "=" + params[i]);
          }
          else if (queryTypes[i] == ColumnQueryType.like) {
            s.setText(fields[i] + " like '%'||" + params[i] + "||'%'");
          }
          else if (queryTypes[i] == ColumnQueryType.startWith) {
            s.setText(fields[i] + " like " + params[i] + "||'%'");
          }
          else if (queryTypes[i] == ColumnQueryType.endWith) {
            s.setText(fields[i] + " like '%'||" + params[i] + "");
          }
          else if (queryTypes[i] == ColumnQueryType.between) {
            // A range emits two conditions: a lower bound on the field's placeholder and an upper
            // bound on a second parameter named with a "_between" suffix.
            s.setText(fields[i] + " >= " + params[i] + "");
            condition = statement.addElement("condition");
            condition.addAttribute("union", " and ");
            r = condition.addElement("rule");
            r.setText("!{" + fields[i] + "_between}.equals(\"\")");
            s = condition.addElement("sql");
            // A datetime upper bound is strict and its prefix is rewritten, e.g. D gives "D <
            // {dt[1]:D_between}"; any other type gives "<=", e.g. "AGE <= {n:AGE_between}".
            s.setText(fields[i] + (params[i].startsWith("{dt:") ? (" < " + params[i].replace("}", "_between}").replace("{dt:", "{dt[1]:")) : (" <= " + params[i].replace("}", "_between}"))));
          }
          else if (queryTypes[i] == ColumnQueryType.in) {
            // The in list is filled from a {p:} placeholder named after the field, inside
            // parentheses.
            s.setText(fields[i] + " in ({p:" + fields[i] + "})");
          }
        }
      }
      // MYSQL
      statement = ele.addElement("statement");
      statement.addAttribute("type", "dynamic");
      statement.addAttribute("proxy", "mysql");
      // - select * from 表名
      condition = statement.addElement("condition");
      s = condition.addElement("sql");
      s.setText("select * from " + this.getId() + " where {dac:" + this.getId() + "} ");
      // - and whereSql
      condition = statement.addElement("condition");
      condition.addAttribute("union", " and ");
      r = condition.addElement("rule");
      r.setText("!{whereSql}.equals(\"\")");
      s = condition.addElement("sql");
      s.setText("{p:whereSql}");
      // - 按查询类型生成各字段的查询条件
      for (int i = 0; i < cnt; i++) {
        condition = statement.addElement("condition");
        condition.addAttribute("union", " and ");
        r = condition.addElement("rule");
        r.setText("!{" + fields[i] + "}.equals(\"\")");
        s = condition.addElement("sql");
        if (queryTypes[i] == ColumnQueryType.auto) {
          if (params[i].startsWith("{n:") || params[i].startsWith("{dt:")) {
            s.setText(fields[i] + "=" + params[i]);
          }
          else {
            s.setText(fields[i] + " like CONCAT('%'," + params[i] + ",'%')");
          }
        }
        else {
          if (queryTypes[i] == ColumnQueryType.equal) {
            s.setText(fields[i] + "=" + params[i]);
          }
          else if (queryTypes[i] == ColumnQueryType.like) {
            s.setText(fields[i] + " like CONCAT('%'," + params[i] + ",'%')");
          }
          else if (queryTypes[i] == ColumnQueryType.startWith) {
            s.setText(fields[i] + " like CONCAT(" + params[i] + ",'%')");
          }
          else if (queryTypes[i] == ColumnQueryType.endWith) {
            s.setText(fields[i] + " like CONCAT('%'," + params[i] + ")");
          }
          else if (queryTypes[i] == ColumnQueryType.between) {
            s.setText(fields[i] + " >= " + params[i] + "");
            condition = statement.addElement("condition");
            condition.addAttribute("union", " and ");
            r = condition.addElement("rule");
            r.setText("!{" + fields[i] + "_between}.equals(\"\")");
            s = condition.addElement("sql");
            s.setText(fields[i] + (params[i].startsWith("{dt:") ? " < " + params[i].replace("}", "_between}").replace("{dt:", "{dt[1]:") : " <= " + params[i].replace("}", "_between}")));
          }
          else if (queryTypes[i] == ColumnQueryType.in) {
            s.setText(fields[i] + " in ({p:" + fields[i] + "})");
          }
        }
      }
      // - limit __rownum
      condition = statement.addElement("condition");
      // The union is a bare space because limit follows the where clause rather than joining it
      // with "and".
      condition.addAttribute("union", " ");
      r = condition.addElement("rule");
      r.setText("!{__rownum}.equals(\"\")");
      s = condition.addElement("sql");
      s.setText(" limit {n:__rownum} ");
      // SYBASE
      statement = ele.addElement("statement");
      statement.addAttribute("type", "dynamic");
      statement.addAttribute("proxy", "sybase");
      // - select top rownum
      condition = statement.addElement("condition");
      condition.addAttribute("union", " ");
      s = condition.addElement("sql");
      s.setText("select ");
      condition = statement.addElement("condition");
      r = condition.addElement("rule");
      r.setText("!{__rownum}.equals(\"\")");
      s = condition.addElement("sql");
      s.setText(" top {n:__rownum} ");
      // - * from 表名
      condition = statement.addElement("condition");
      condition.addAttribute("union", " ");
      s = condition.addElement("sql");
      s.setText(" * from " + this.getId() + " where {dac:" + this.getId() + "} ");
      // - and whereSql
      condition = statement.addElement("condition");
      condition.addAttribute("union", " and ");
      r = condition.addElement("rule");
      r.setText("!{whereSql}.equals(\"\")");
      s = condition.addElement("sql");
      s.setText("{p:whereSql}");
      // - 按查询类型生成各字段的查询条件
      for (int i = 0; i < cnt; i++) {
        condition = statement.addElement("condition");
        condition.addAttribute("union", " and ");
        r = condition.addElement("rule");
        r.setText("!{" + fields[i] + "}.equals(\"\")");
        s = condition.addElement("sql");
        if (queryTypes[i] == ColumnQueryType.auto) {
          if (params[i].startsWith("{n:") || params[i].startsWith("{dt:")) {
            s.setText(fields[i] + "=" + params[i]);
          }
          else {
            // Sybase joins strings with "+" where Oracle uses "||".
            s.setText(fields[i] + " like '%'+" + params[i] + "+'%'");
          }
        }
        else {
          if (queryTypes[i] == ColumnQueryType.equal) {
            s.setText(fields[i] + "=" + params[i]);
          }
          else if (queryTypes[i] == ColumnQueryType.like) {
            s.setText(fields[i] + " like '%'+" + params[i] + "+'%'");
          }
          else if (queryTypes[i] == ColumnQueryType.startWith) {
            s.setText(fields[i] + " like " + params[i] + "+'%'");
          }
          else if (queryTypes[i] == ColumnQueryType.endWith) {
            s.setText(fields[i] + " like '%'+" + params[i] + "");
          }
          else if (queryTypes[i] == ColumnQueryType.between) {
            s.setText(fields[i] + " >= " + params[i] + "");
            condition = statement.addElement("condition");
            condition.addAttribute("union", " and ");
            r = condition.addElement("rule");
            r.setText("!{" + fields[i] + "_between}.equals(\"\")");
            s = condition.addElement("sql");
            s.setText(fields[i] + (params[i].startsWith("{dt:") ? " < " + params[i].replace("}", "_between}").replace("{dt:", "{dt[1]:") : " <= " + params[i].replace("}", "_between}")));
          }
          else if (queryTypes[i] == ColumnQueryType.in) {
            s.setText(fields[i] + " in ({p:" + fields[i] + "})");
          }
        }
      }
      // SELECT 语句：主键字段参与查询
      if (primaryFields.size() > 0) {
        ele = sqls.addElement("sql");
        ele.addAttribute("id", this.getId() + ".select");
        sql = "select * from " + this.getId() + " where " + primaryFields.get(0) + "=" + primaryParams.get(0);
        for (int i = 1; i < primaryFields.size(); i++) {
          sql += " and " + primaryFields.get(i) + "=" + primaryParams.get(i);
        }
        // When the table has STATE or IS_LAST columns, select returns only rows whose value there
        // is 1.
        if (hasSTATE) {
          sql += " and STATE=1";
        }
        if (hasIS_LAST) {
          sql += " and IS_LAST=1";
        }
        ele.setText(sql);

        // DELETE 语句
        ele = sqls.addElement("sql");
        ele.addAttribute("id", this.getId() + ".delete");
        statement = ele.addElement("statement");
        statement.addAttribute("type", "dynamic");
        condition = statement.addElement("condition");
        s = condition.addElement("sql");
        // A STATE column clears the local flag above, so this gives a soft delete setting STATE to
        // 0 whenever STATE exists, and a physical delete otherwise.
        if (physicalDelete || !hasSTATE) {
          s.setText("delete from " + this.getId());
        }
        else {
          s.setText("update " + this.getId() + " set STATE=0");
          // The audit columns are appended with comma unions; these placeholders are fixed as
          // numeric and datetime whatever the declared field types.
          if (hasLAST_UPDATED_BY) {
            condition = statement.addElement("condition");
            condition.addAttribute("union", ",");
            r = condition.addElement("rule");
            r.setText("!{LAST_UPDATED_BY}.equals(\"\")");
            s = condition.addElement("sql");
            s.setText("LAST_UPDATED_BY={n:LAST_UPDATED_BY}");
          }
          if (hasLAST_UPDATE_DATE) {
            condition = statement.addElement("condition");
            condition.addAttribute("union", ",");
            r = condition.addElement("rule");
            r.setText("!{LAST_UPDATE_DATE}.equals(\"\")");
            s = condition.addElement("sql");
            s.setText("LAST_UPDATE_DATE={dt:LAST_UPDATE_DATE}");
          }
        }
        // Both delete forms end with the same key match, one equality per primary field joined by
        // "and".
        condition = statement.addElement("condition");
        condition.addAttribute("union", "where");
        s = condition.addElement("sql");
        sql = primaryFields.get(0) + "=" + primaryParams.get(0);
        for (int i = 1; i < primaryFields.size(); i++) {
          sql += " and " + primaryFields.get(i) + "=" + primaryParams.get(i);
        }
        s.setText(sql);

        // UPDATE 语句
        ele = sqls.addElement("sql");
        ele.addAttribute("id", this.getId() + ".update");
        statement = ele.addElement("statement");
        statement.addAttribute("type", "dynamic");
        condition = statement.addElement("condition");
        s = condition.addElement("sql");
        // The set list opens by assigning the first key to its own parameter, so each optional
        // column after it can start with a comma, e.g. "update T set ID={n:ID},NAME={NAME} where
        // ID={n:ID}".
        s.setText("update " + this.getId() + " set ");
        condition = statement.addElement("condition");
        s = condition.addElement("sql");
        s.setText(primaryFields.get(0) + "=" + primaryParams.get(0));
        for (int i = 0; i < cnt; i++) {
          // Every non-key column is set only when its rule holds; the sequence field is not in
          // primaryFields, so it is included here.
          if (primaryFields.indexOf(fields[i]) < 0) {
            condition = statement.addElement("condition");
            condition.addAttribute("union", ",");
            r = condition.addElement("rule");
            r.setText("!{" + fields[i] + "}.equals(\"\")");
            s = condition.addElement("sql");
            s.setText(fields[i] + "=" + params[i]);
          }
        }
        condition = statement.addElement("condition");
        condition.addAttribute("union", " where ");
        s = condition.addElement("sql");
        sql = primaryFields.get(0) + "=" + primaryParams.get(0);
        for (int i = 1; i < primaryFields.size(); i++) {
          sql += " and " + primaryFields.get(i) + "=" + primaryParams.get(i);
        }
        // The sequence field is matched as a number, whatever its declared type, in addition to
        // the key.
        if (!StringUtil.isEmpty(this.getSeqField())) {
        	sql += " and " + this.getSeqField() + "={n:" + this.getSeqField() + "}";
		}
        s.setText(sql);

        // UPDATEALL 语句
        ele = sqls.addElement("sql");
        ele.addAttribute("id", this.getId() + ".updateAll");
        // Unlike update, every non-key column is assigned with no rules; a comma is added unless
        // the text still ends with " set ".
        sql = "update " + this.getId() + " set ";
        for (int i = 0; i < cnt; i++) {
          if (primaryFields.indexOf(fields[i]) < 0) {
            sql += (sql.endsWith(" set ") ? "" : ",") + fields[i] + "=" + params[i];
          }
        }
        sql += " where " + primaryFields.get(0) + "=" + primaryParams.get(0);
        for (int i = 1; i < primaryFields.size(); i++) {
          sql += " and " + primaryFields.get(i) + "=" + primaryParams.get(i);
        }
        if (!StringUtil.isEmpty(this.getSeqField())) {
        	sql += " and " + this.getSeqField() + "={n:" + this.getSeqField() + "}";
		}
        ele.setText(sql);
      }
      else {
        // Without a key only insert and query are generated.
        Log.info(this.getId() + "没有定义主键！");
      }
    }
    else {
      // With no fields the returned document holds only the empty root element.
      Log.info(this.getId() + "没有定义字段！");
    }
    return doc;
  }

}
