/*
 * Carries context for one service-level operation: identifiers of the triggering button, part,
 * form, URL, menu code, module and workflow instance, plus a creation time and a generated unique
 * code. The constructor stamps the time and builds the code from a class-wide prefix, a timestamp
 * and a shared counter, and setters fill the other fields afterwards. clone copies every field,
 * including time and code, so a copy reports the same identity as its source.
 */
package com.zennevio.core.vo;

import com.zennevio.core.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：本类实例化后绑定在一个线程上，目的是为了记录线程的一些信息。
 * 进入Service层时，生成此对象，随后由Service/Hibernate动作触发的业务对象均能
 * 获得这些信息。
 */
public class ThreadObject implements Serializable, Cloneable {

	/**
	 * Computed once at class initialization, so every instance starts its unique code with the
	 * same prefix.
	 */
	public static final String JVM_UUID = StringUtil.getUUID();
	
	/**
	 * Shared by all instances; getAndIncrement is atomic, so concurrent constructors get distinct
	 * values.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	
	private static final long serialVersionUID = -6090502922254212026L;
	
	/**
	 * 触发该Service操作的按钮编号
	 */
	private String buttonId = null;

	/**
	 * 触发该Service操作的快编号
	 */
	private String partId = null;

	/**
	 * 触发该Service操作的最外层表单编号
	 */
	private String formId = null;
	
	/**
	 * 触发该Service的URL
	 */
	private String requestURL = null;
	
	/**
	 * 触发该Service的快抽象应用资源码
	 */
	private String menuCode = null;

	/**
	 * 该Service操作存在于WorkFlow中的实例编号
	 */
	private String workFlowInstanceId = null;
	
	/**
	 * 该Service操作存在于WorkFlow中的流程状态
	 */
	private String workFlowInstanceStatus = null;
	
	/**
	 * 该Service在WorkFlow的节点编号
	 */
	private String workFlowNode = null;

	/**
	 * 该Service在WorkFlow的节点DAC
	 */
	private String workFlowDAC = null;

	/**
	 * 该Service在WorkFlow中的流程发起人编号
	 */
	private String workFlowStarter = null;

	/**
	 * 该业务模块名称
	 */
	private String moduleName = null;

	/**
	 * 线程唯一码
	 */
	private String threadUID = null;

	/**
	 * 创建时间
	 */
	private Date createTime = null;

	/**
	 * Has no setter, like threadUID: both are set by the constructor or copied by clone.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getButtonId() {
		return buttonId;
	}

	public void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
	
	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}
	
	public String getThreadUID() {
		return threadUID;
	}

	public String getWorkFlowInstanceStatus() {
		return workFlowInstanceStatus;
	}

	public void setWorkFlowInstanceStatus(String workFlowInstanceStatus) {
		this.workFlowInstanceStatus = workFlowInstanceStatus;
	}
	
	public String getWorkFlowInstanceId() {
		return workFlowInstanceId;
	}

	public void setWorkFlowInstanceId(String workFlowInstanceId) {
		this.workFlowInstanceId = workFlowInstanceId;
	}
	
	public String getWorkFlowNode() {
		return workFlowNode;
	}

	public void setWorkFlowNode(String workFlowNode) {
		this.workFlowNode = workFlowNode;
	}

	public String getWorkFlowDAC() {
		return workFlowDAC;
	}

	public void setWorkFlowDAC(String workFlowDAC) {
		this.workFlowDAC = workFlowDAC;
	}

	public String getWorkFlowStarter() {
		return workFlowStarter;
	}

	public void setWorkFlowStarter(String workFlowStarter) {
		this.workFlowStarter = workFlowStarter;
	}

	/**
	 * 默认构造方法
	 */
	public ThreadObject(){
		// One Date feeds both createTime and the code's timestamp, so they agree. A single S
		// prints milliseconds unpadded, 5 ms as 5 and 123 ms as 123, so the code's length varies.
		// The suffix is the counter modulo 1000: value 1234 gives .234, so instances created in
		// the same millisecond differ unless their counters are a multiple of 1000 apart.
		createTime = new Date();
		// 生成线程唯一码
		threadUID = new StringBuilder(JVM_UUID)
			// 当前线程创建时间戳
			.append(new SimpleDateFormat("yyyyMMddHHmmssS").format(createTime))
			// 分隔符
			.append(".")
			// 递增序号，以1000为界限，同一毫秒创建的对象不重号
			.append(SEQ.getAndIncrement() % 1000)
			.toString();
	}

	/**
	 * 克隆自己。
	 */
	@Override
	public Object clone() {
		// Constructing the copy advances the shared counter, but the copy's generated code and
		// time are overwritten below.
		ThreadObject to = new ThreadObject();
		to.buttonId = this.buttonId;
		to.createTime = this.createTime;
		to.formId = this.formId;
		to.moduleName = this.moduleName;
		to.partId = this.partId;
		to.requestURL = this.requestURL;
		to.menuCode = this.menuCode;
		to.workFlowInstanceId = this.workFlowInstanceId;
		to.workFlowNode = this.workFlowNode;
		to.workFlowInstanceStatus = this.workFlowInstanceStatus;
		to.workFlowDAC = this.workFlowDAC;
		to.workFlowStarter = this.workFlowStarter;
		// Fields are copied by reference, so the clone and its source share the same Date object.
		to.threadUID = this.threadUID;
		return to;
	}
	
}
