/*
 * Turns XML result text into lists of rows, each row a map from child element name to that child's
 * text. Every public method first calls the private parse step, which switches off external
 * entities and external DTD loading. Each method then picks its rows by its own XPath: all row
 * elements at any depth, checked rows, or rows under newRow, modifiedRow or deletedRow. Modified
 * and deleted rows also get primary-key columns, built by pairing the root "key" attribute with
 * the row's own "key" attribute. Empty input gives an empty list, while a failure on non-empty
 * input is rethrown as RuntimeException.
 */
package com.zennevio.core.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 尚方插件相关的工具方法
 */
public class SupcanUtil {
	/**
	 * 解析XML文本，不加载外部实体和外部DTD
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	private static Document parse(String xml) throws Exception{
		// Parsing a String through StringReader gives no base location, and disabling these
		// features keeps DOCTYPE references to external entities and DTDs from being fetched or
		// expanded; if the underlying SAX parser does not recognise a feature, setFeature throws
		// and the caller's catch handles it.
		SAXReader reader=new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(xml));
	}

	/**
	 * 取出尚方多选插件返回的结果中CHECK_BOX为"1"的行
	 * @param xml
	 * @return 每行是一个Map of String
	 */
	public static  List<Map<String,String>> getSelectedRows(String xml){
		List<Map<String,String>> res=new ArrayList<Map<String,String>>();
		try{
			Document doc=parse(xml);
			Element root=doc.getRootElement();
			@SuppressWarnings("rawtypes")
			List es=root.selectNodes("//row");
			for(Object o:es){
				Element el=(Element)o;
				Map<String,String> row=new HashMap<String,String>();
				boolean isChecked=false;
				for(Object o2:el.elements()){
					if(o2 instanceof Element){
						Element child=(Element)o2;
						// getStringValue joins the text of all descendants, but the CHECK_BOX test
						// below uses getText (direct text only), so the stored value and the
						// tested value can differ when the child has nested elements.
						row.put(child.getName(), child.getStringValue());
						if("CHECK_BOX".equals(child.getName())){
							// Exact string match: <CHECK_BOX>1</CHECK_BOX> selects the row, while
							// "0", " 1" or a missing CHECK_BOX child leaves it out.
							if("1".equals(child.getText())){
								isChecked=true;
							}
						}
					}
				}
				if(isChecked){
					res.add(row);
				}
			}
			
		}catch(Exception e){if(!StringUtil.isEmpty(xml))throw new RuntimeException(e);}
		return res;
	}
	
	/**
	 * 取出尚方返回的全部行
	 * @param xml
	 * @return
	 */
	public static  List<Map<String,String>> getRows(String xml){
		List<Map<String,String>> res=new ArrayList<Map<String,String>>();
		try{
			Document doc=parse(xml);
			Element root=doc.getRootElement();
			@SuppressWarnings("rawtypes")
			List es=root.selectNodes("//row");
			for(Object o:es){
				Element el=(Element)o;
				Map<String,String> row=new HashMap<String,String>();
				for(Object o2:el.elements()){
					if(o2 instanceof Element){
						row.put(((Element)o2).getName(), ((Element)o2).getStringValue());
					}
				}
				res.add(row);
			}
			
		}catch(Exception e){if(!StringUtil.isEmpty(xml))throw new RuntimeException(e);}
		return res;
	}
	
	/**
	 * 获取新增行的数据
	 * @param xml
	 * @return
	 */
	public static  List<Map<String,String>> getNewRows(String xml){
		List<Map<String,String>> res=new ArrayList<Map<String,String>>();
		try{
			Document doc=parse(xml);
			Element root=doc.getRootElement();
			@SuppressWarnings("rawtypes")
			List es=root.selectNodes("newRow/row");
			for(Object o:es){
				Element el=(Element)o;
				@SuppressWarnings("rawtypes")
				List eles=el.selectNodes("*");
				Map<String,String> row=new HashMap<String,String>();
				// The map is added before it is filled; since the list holds the same reference,
				// the children put below still appear in the result.
				res.add(row);
				for(Object o2:eles){
					Element child=(Element)o2;
					row.put(child.getName(), child.getText());
				}				
			}
			
		}catch(Exception e){if(!StringUtil.isEmpty(xml))throw new RuntimeException(e);}
		return res;
	}
	/**
	 * 获取被修改过的行
	 * @param xml
	 * @return
	 */
	public static  List<Map<String,String>> getModifiedRows(String xml){
		List<Map<String,String>> res=new ArrayList<Map<String,String>>();
		try{
			Document doc=parse(xml);
			Element root=doc.getRootElement();
			//全部主键字段
			String key=root.attributeValue("key");
			// For example key="ID,VER" gives ["ID","VER"]; a missing or empty attribute gives no
			// key columns.
			String[] keys=StringUtil.isEmpty(key)?new String[0]:key.split(",");
			@SuppressWarnings("rawtypes")
			List es=root.selectNodes("modifiedRow/row");
			for(Object o:es){
				Element el=(Element)o;
				@SuppressWarnings("rawtypes")
				List eles=el.selectNodes("*");
				boolean isModified=false;
				Map<String,String> row=new HashMap<String,String>();
				String kv=el.attributeValue("key");
				String[] kvs=StringUtil.isEmpty(kv)?new String[0]:kv.split(",");
				//先放入主键字段数据
				for(int i=0;i<keys.length;i++){
					// For example keys ["ID","VER"] with row key="7" gives ID=7 and VER="";
					// String.split drops trailing empty parts, so key="7," also gives VER="", and
					// values beyond the key count are ignored.
					row.put(keys[i], i>=kvs.length?"":kvs[i]);
				}
				for(Object o2:eles){
					Element child=(Element)o2;
					// A child whose name equals a key column overwrites the key value put above.
					row.put(child.getName(), child.getText());
					// The CHECK_BOX column is stored but never marks a row as modified, so a row
					// whose only children are CHECK_BOX, or that has no children, is dropped.
					if(!"CHECK_BOX".equals(child.getName())){
						//isModified属性不为false时视为修改过
						if(!StringUtil.isFalse(child.attributeValue("isModified"))){
							isModified=true;
						}
					}
				}	
				if(isModified){
					res.add(row);
				}
			}
			
		}catch(Exception e){if(!StringUtil.isEmpty(xml))throw new RuntimeException(e);}
		return res;
	}
	/**
	 * 获取删除的行
	 * @param xml
	 * @return
	 */
	public static  List<Map<String,String>> getDeteledRows(String xml){
		List<Map<String,String>> res=new ArrayList<Map<String,String>>();
		try{
			Document doc=parse(xml);
			Element root=doc.getRootElement();
			String key=root.attributeValue("key");
			String[] keys=StringUtil.isEmpty(key)?new String[0]:key.split(",");
			@SuppressWarnings("rawtypes")
			List es=root.selectNodes("deletedRow/row");
			for(Object o:es){
				Element el=(Element)o;
				Map<String,String> row=new HashMap<String,String>();
				String kv=el.attributeValue("key");
				String[] kvs=StringUtil.isEmpty(kv)?new String[0]:kv.split(",");
				for(int i=0;i<keys.length;i++){
					row.put(keys[i], i>=kvs.length?"":kvs[i]);
				}
				res.add(row);
			}
			
		}catch(Exception e){if(!StringUtil.isEmpty(xml))throw new RuntimeException(e);}
		return res;
	}
	
}
