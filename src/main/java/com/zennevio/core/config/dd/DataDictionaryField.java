/*
 * Describes one column of a data dictionary: its name, title, value type, query type, database
 * type, length, precision, default, nullability, primary-key flag, display conversion SQL,
 * sequence and whether it is in use, each with a default. fromElement reads these from a dom4j
 * element's attributes and its comment and convertSql children, keeping the current value for
 * anything absent or unparsable, and toElement writes them back. clone gives a separate copy that
 * can be changed without touching the original.
 */
package com.zennevio.core.config.dd;

import com.zennevio.core.util.StringUtil;
import com.zennevio.core.util.XMLUtil;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * 数据字典字段.
 * 
 */
public class DataDictionaryField implements Serializable, Cloneable
{

  private static final long serialVersionUID = -4409146263817150245L;

  private String id = ""; // 字段名

  private String title = ""; // 标题

  private String comment = ""; // 备注

  private ColumnType type = ColumnType.string;

  private ColumnQueryType queryType = ColumnQueryType.auto;

  private String dbTypeName = ""; // 数据库中的类型名

  /**
   * Defaults to 1, which fromElement keeps when the length attribute is missing or not an integer.
   */
  private int length = 1;

  private int precision = 0;

  private String defaultValue = "";

  private boolean nullable = true;

  private boolean primary = false; // 是否主键

  private String convertSql = ""; // 转换显示用的sql

  private String sequence = ""; // 序列名

  private boolean using = true; // 是否使用

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public ColumnType getType()
  {
    return type;
  }

  public void setType(ColumnType type)
  {
    this.type = type;
  }

  public ColumnQueryType getQueryType()
  {
    return queryType;
  }

  public void setQueryType(ColumnQueryType queryType)
  {
    this.queryType = queryType;
  }

  public String getDbTypeName()
  {
    return dbTypeName;
  }

  public void setDbTypeName(String dbTypeName)
  {
    this.dbTypeName = dbTypeName;
  }

  public int getLength()
  {
    return length;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public int getPrecision()
  {
    return precision;
  }

  public void setPrecision(int precision)
  {
    this.precision = precision;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  public boolean isNullable()
  {
    return nullable;
  }

  public void setNullable(boolean nullable)
  {
    this.nullable = nullable;
  }

  public boolean isPrimary()
  {
    return primary;
  }

  public void setPrimary(boolean primary)
  {
    this.primary = primary;
  }

  public String getConvertSql()
  {
    return convertSql;
  }

  public void setConvertSql(String convertSql)
  {
    this.convertSql = convertSql;
  }

  public String getSequence()
  {
    return sequence;
  }

  public void setSequence(String sequence)
  {
    this.sequence = sequence;
  }

  public boolean isUsing()
  {
    return using;
  }

  public void setUsing(boolean using)
  {
    this.using = using;
  }

  @Override
  public DataDictionaryField clone()
  {
    // Copies each field through its setter; a field added to the class must also be copied here,
    // or clones will hold its default.
    DataDictionaryField res = new DataDictionaryField();
    res.setId(this.id);
    res.setTitle(this.title);
    res.setComment(this.comment);
    res.setType(this.type);
    res.setQueryType(this.queryType);
    res.setDbTypeName(this.dbTypeName);
    res.setLength(this.length);
    res.setPrecision(this.precision);
    res.setDefaultValue(this.defaultValue);
    res.setNullable(this.nullable);
    res.setPrimary(this.primary);
    res.setConvertSql(this.convertSql);
    res.setSequence(this.sequence);
    res.setUsing(this.using);
    return res;
  }

  /**
   * 从元素转换
   * 
   * @param ele
   */
  public void fromElement(Element ele)
  {
    // Text attributes are tested for presence, not emptiness, so id="" sets an empty id while a
    // missing id keeps the current one.
    setId(ele.attribute("id") != null ? ele.attributeValue("id") : getId());
    setTitle(ele.attribute("title") != null ? ele.attributeValue("title") : getTitle());
    // A missing or unknown name makes Enum.valueOf throw and parseEnmu keeps the current type;
    // matching is case-sensitive, so "String" does not select ColumnType.string.
    setType(StringUtil.parseEnmu(ColumnType.class, ele.attributeValue("type"), getType()));
    setQueryType(StringUtil.parseEnmu(ColumnQueryType.class, ele.attributeValue("queryType"), getQueryType()));
    setDbTypeName(ele.attribute("dbTypeName") != null ? ele.attributeValue("dbTypeName") : getDbTypeName());
    // length=" 12 " gives 12 because parseInt trims; "12a" or a missing attribute keeps the
    // current value.
    setLength(StringUtil.parseInt(ele.attributeValue("length"), getLength()));
    setPrecision(StringUtil.parseInt(ele.attributeValue("precision"), getPrecision()));
    setDefaultValue(ele.attribute("defaultValue") != null ? ele.attributeValue("defaultValue") : getDefaultValue());
    // Only true/1 or false/0 change the flag; "yes" or a missing attribute leaves it as it was.
    setNullable(StringUtil.parseBoolean(ele.attributeValue("nullable"), isNullable()));
    setPrimary(StringUtil.parseBoolean(ele.attributeValue("primary"), isPrimary()));
    setSequence(ele.attribute("sequence") != null ? ele.attributeValue("sequence") : getSequence());
    setUsing(StringUtil.parseBoolean(ele.attributeValue("using"), isUsing()));
    // "comment" is an XPath name test for a direct child element; the child's whole text becomes
    // the comment, and with no such child the current comment stays.
    Element ele2 = (Element) ele.selectSingleNode("comment");
    if (ele2 != null) {
      setComment(ele2.getStringValue());
    }
    ele2 = (Element) ele.selectSingleNode("convertSql");
    if (ele2 != null) {
      setConvertSql(ele2.getStringValue());
    }
  }

  /**
   * 转换至元素
   * 
   * @param ele
   */
  public void toElement(Element ele)
  {
    // Every attribute is written, even when empty, so reading the element back restores empty
    // strings rather than defaults.
    XMLUtil.setAttributeValue(ele, "id", getId());
    XMLUtil.setAttributeValue(ele, "title", getTitle());
    // Writes the constant's toString, which fromElement reads back through Enum.valueOf only if
    // the enum keeps the default toString.
    XMLUtil.setAttributeValue(ele, "type", getType().toString());
    XMLUtil.setAttributeValue(ele, "queryType", getQueryType().toString());
    XMLUtil.setAttributeValue(ele, "dbTypeName", getDbTypeName());
    XMLUtil.setAttributeValue(ele, "length", String.valueOf(getLength()));
    XMLUtil.setAttributeValue(ele, "precision", String.valueOf(getPrecision()));
    XMLUtil.setAttributeValue(ele, "defaultValue", getDefaultValue());
    XMLUtil.setAttributeValue(ele, "nullable", String.valueOf(isNullable()));
    XMLUtil.setAttributeValue(ele, "primary", String.valueOf(isPrimary()));
    XMLUtil.setAttributeValue(ele, "sequence", getSequence());
    XMLUtil.setAttributeValue(ele, "using", String.valueOf(isUsing()));
    // An empty comment writes no child, and an existing comment child on ele is left as it is.
    if (!StringUtil.isEmpty(getComment())) {
      XMLUtil.setChildText(ele, "comment", getComment());
    }
    if (!StringUtil.isEmpty(getConvertSql())) {
      XMLUtil.setChildText(ele, "convertSql", getConvertSql());
    }
  }

}
