/*
 * Answers whether the logged-in user holds one permission. A caller passes a RightName constant to
 * HaveRight. A switch turns that constant into a fixed code string, and the method then searches
 * for it in the code collection read from ConstantDefine._loginUserObject under
 * "UserRightCodeColl". That shared login object must be populated before any call; otherwise the
 * read throws, the exception is printed, and the answer is false. The class keeps no state between
 * calls.
 */
package app.com.getting.gt.online.func;

import app.com.getting.gt.online.define.ConstantDefine;

// 预警预报
// 入户通知   
// 地质灾害点
// 削坡建房点   
public class UserRight
{
	// 权限名称的枚举，对应各个代码
	public enum RightName 
	{
		/**
		 * Constants are grouped by feature, with underscores joining a module to its pages and to
		 * the actions inside them. Each constant is checked as its own key, so holding a parent's
		 * code grants none of its children. Every constant added here needs a matching case in
		 * HaveRight.
		 */
		县级界面,
		镇级界面,
		村级界面,
		浏览界面,
		预警预报,
		预警预报_最新预警,
		预警预报_最新预警_预警隐患点,
		预警预报_预警短信,
		预警预报_雨情监测,
		预警预报_雨情监测_雨情地图,
		预警预报_雨情监测_雨情地图_隐患叠加,
		预警预报_短信统计,
		预警预报_预警统计,
		入户通知,
		入户通知_地质灾害,
		入户通知_削坡建房,
		入户通知_任务分派,
		入户通知_任务分派_任务启动,
		入户通知_任务分派_任务启动_撤销任务,
		入户通知_任务分派_任务分派,
		入户通知_任务分派_关联分派,
		入户通知_任务分派_撤销分派,
		入户通知_入户进展,
		入户通知_入户进展_短信催促,
		入户通知_开展入户,
		入户通知_任务领取,
		入户通知_任务领取_任务领取,   
		入户通知_入户动态,     
		入户通知_入户统计,    
		入户通知_入户记录,  
		风险巡检,
		风险巡检_任务分派,     
		风险巡检_任务分派_创建任务,   
		风险巡检_任务分派_删除任务,   
		风险巡检_任务分派_撤销任务,   
		风险巡检_任务分派_任务分派,   
		风险巡检_任务分派_关联分派,   
		风险巡检_任务分派_撤销分派,   
		风险巡检_巡检进展,        
		风险巡检_巡检进展_短信催促,
		风险巡检_任务领取,
		风险巡检_任务领取_任务领取,   
		风险巡检_开展巡检,
		风险巡检_巡检动态,     
		风险巡检_巡检统计,    
		风险巡检_巡检记录,  
		管理人员,
		管理人员_人员查询, 
		管理人员_人员查询_人员列表_发送短信,  
		管理人员_人员统计, 
		管理人员_短信统计, 
		管理人员_发送查询,  
		管理人员_工作统计,  
		地质灾害点,
		地质灾害点_隐患查询,
		地质灾害点_隐患查询_隐患点列表_发送短信,  
		地质灾害点_隐患查询_隐患点列表_创建巡检,
		地质灾害点_隐患查询_隐患点列表_地图展示,
		地质灾害点_数据查询_隐患点列表_隐患点坐标纠正,
		地质灾害点_隐患点统计, 
		地质灾害点_短信统计, 
		地质灾害点_发送查询,  
		地质灾害点_工作统计,
		削坡建房点,
		削坡建房点_数据查询,
		削坡建房点_数据查询_削坡点列表_发送短信,  
		削坡建房点_数据查询_削坡点列表_创建巡检,
		削坡建房点_数据查询_削坡点列表_削坡建房坐标纠正,
		削坡建房点_数据查询_削坡点列表_削坡建房户主修改,
		削坡建房点_削坡点统计,
		削坡建房点_短信统计,
		削坡建房点_发送查询,
		削坡建房点_工作统计,
		办公短信,
		办公短信_短信发送,
		办公短信_通讯录,
		办公短信_短信统计,
		办公短信_发送查询, 
		办公短信_工作统计, 
		金汀服务,
		金汀服务_自救宝典, 
		金汀服务_地灾科谱,
		金汀服务_避险场所, 
		金汀服务_分享下载,
		金汀服务_使用帮助,
		金汀服务_综合巡查, 
		金汀服务_综合巡查_新增巡查, 
		数据查阅,
		数据查阅_地质灾害,  
		数据查阅_削坡建房, 
		数据查阅_雨情监测,
		数据查阅_管理人员,
		监测监控,
		监测监控_监测一览,
		监测监控_监测一览_地图查看,
		监测监控_监测一览_监测站点_新增媒体,
		监测监控_监测一览_监测站点_监测设备_新增媒体,
		监测监控_监测动态,
		监测监控_监测动态_短信提醒,
		监测监控_监测记录,
		监测监控_运行检查,
		监测监控_运行检查_新增检查,
		监测监控_运行检查_新增报告,
		监测监控_设备维护,
		监测监控_设备维护_新增报告,
		监测监控_设备维护_新增修复,
		监测监控_设备维护_维护办结,
	}
	/**
	 * Returns true only when the code mapped from name appears somewhere in the user's code
	 * collection. It returns false when the code is absent or when reading the collection fails. A
	 * null name would throw at the switch, which sits outside the try block, instead of returning
	 * false.
	 */
	public static Boolean HaveRight(RightName name)
	{
		// Starts empty and is filled only by a matching case, so the search below relies on each
		// constant having a case.
		String strCode = "";
		// The nested indentation only mirrors the permission hierarchy on screen; Java treats
		// these as flat cases. Each case ends in break, so no assignment falls through to the
		// next.
		switch(name)
		{
			case 县级界面:
				strCode = "R100002";
				break;
			case 镇级界面:
				strCode = "R100003";
				break;
			case 村级界面:
				strCode = "R100004";
				break;
			case 浏览界面:
				strCode = "R100005";
				break;
			// Module roots end in 00 (R101100, R101200, and so on up to R102000). Their children
			// count upward from 01 inside the same hundred block, so a new child takes the next
			// unused number in its module's block.
			case 预警预报:
				strCode = "R101100";
				break;
				case 预警预报_最新预警:
					strCode = "R101101";
					break;
					case 预警预报_最新预警_预警隐患点:
						strCode = "R101102";
						break;
				case 预警预报_预警短信:
					strCode = "R101103";
					break;
				case 预警预报_雨情监测:
					strCode = "R101104";
					break;
					case 预警预报_雨情监测_雨情地图:
						strCode = "R101105";
						break;
						case 预警预报_雨情监测_雨情地图_隐患叠加:
							strCode = "R101106";
							break;
				case 预警预报_短信统计:
					strCode = "R101107";
					break;
				case 预警预报_预警统计:
					strCode = "R101108";
					break;
			case 入户通知:
				strCode = "R101200";
				break;
				// These two constants come early in the enum, yet their codes R101215 and R101216
				// follow R101214. A code is matched by its value, never by enum order, so the
				// numbers need not track declaration order.
				case 入户通知_地质灾害:
					strCode = "R101215";
					break;
				case 入户通知_削坡建房:
					strCode = "R101216";
					break;
				case 入户通知_任务分派:
					strCode = "R101201";
					break;
					case 入户通知_任务分派_任务启动:
						strCode = "R101202";
						break;
						case 入户通知_任务分派_任务启动_撤销任务:
							strCode = "R101203";
							break;
					case 入户通知_任务分派_任务分派:
						strCode = "R101204";
						break;
					case 入户通知_任务分派_关联分派:
						strCode = "R101205";
						break;
					case 入户通知_任务分派_撤销分派:
						strCode = "R101206";
						break;
				case 入户通知_入户进展:
					strCode = "R101207";
					break;
					case 入户通知_入户进展_短信催促:
						strCode = "R101208";
						break;
				case 入户通知_开展入户:
					strCode = "R101209";
					break;
				case 入户通知_任务领取:
					strCode = "R101210";
					break;
					case 入户通知_任务领取_任务领取:
						strCode = "R101211";
						break;
				case 入户通知_入户动态:
					strCode = "R101212";
					break;
				case 入户通知_入户统计:
					strCode = "R101213";
					break;
				case 入户通知_入户记录:
					strCode = "R101214";
					break;
			case 风险巡检:
				strCode = "R101300";
				break;
				case 风险巡检_任务分派:
					strCode = "R101301";
					break;
					case 风险巡检_任务分派_创建任务:
						strCode = "R101302";
						break;
					case 风险巡检_任务分派_删除任务:
						strCode = "R101303";
						break;
					case 风险巡检_任务分派_撤销任务:
						strCode = "R101304";
						break;
					case 风险巡检_任务分派_任务分派:
						strCode = "R101305";
						break;
					case 风险巡检_任务分派_关联分派:
						strCode = "R101306";
						break;
					case 风险巡检_任务分派_撤销分派:
						strCode = "R101307";
						break;
				case 风险巡检_巡检进展:
					strCode = "R101308";
					break;
					case 风险巡检_巡检进展_短信催促:
						strCode = "R101309";
						break;
				case 风险巡检_任务领取:
					strCode = "R101310";
					break;
					case 风险巡检_任务领取_任务领取:
						strCode = "R101311";
						break;
				case 风险巡检_开展巡检:
					strCode = "R101312";
					break;
				case 风险巡检_巡检动态:
					strCode = "R101313";
					break;
				case 风险巡检_巡检统计:
					strCode = "R101314";
					break;
				case 风险巡检_巡检记录:
					strCode = "R101315";
					break;
			case 管理人员:
				strCode = "R101400";
				break;
				case 管理人员_人员查询:
					strCode = "R101401";
					break;
					case 管理人员_人员查询_人员列表_发送短信:
						strCode = "R101402";
						break;
				case 管理人员_人员统计:
					strCode = "R101403";
					break;
					
				case 管理人员_短信统计:
					strCode = "R101404";
					break;
				case 管理人员_发送查询:
					strCode = "R101405";
					break;
					
				case 管理人员_工作统计:
					strCode = "R101406";
					break;
			case 地质灾害点:
				strCode = "R101500";
				break;
				case 地质灾害点_隐患查询:
					strCode = "R101501";
					break;
					case 地质灾害点_隐患查询_隐患点列表_发送短信:
						strCode = "R101502";
						break;
					case 地质灾害点_隐患查询_隐患点列表_创建巡检:
						strCode = "R101503";
						break;
					case 地质灾害点_隐患查询_隐患点列表_地图展示:
						strCode = "R101504";
						break;
					// R101509 comes after R101508 even though this constant is declared before the
					// statistics entries. Only the code value has to appear in the user's
					// collection; its position in the switch has no effect.
					case 地质灾害点_数据查询_隐患点列表_隐患点坐标纠正:
						strCode = "R101509";
						break;
				case 地质灾害点_隐患点统计:
					strCode = "R101505";
					break;
				case 地质灾害点_短信统计:
					strCode = "R101506";
					break;
				case 地质灾害点_发送查询:
					strCode = "R101507";
					break;
				case 地质灾害点_工作统计:
					strCode = "R101508";
					break;
			case 削坡建房点:	
				strCode = "R101600";
				break;
				case 削坡建房点_数据查询:
					strCode = "R101601";
					break;
				case 削坡建房点_数据查询_削坡点列表_发送短信:
					strCode = "R101602";
					break;
				case 削坡建房点_数据查询_削坡点列表_创建巡检:
					strCode = "R101603";
					break;
				case 削坡建房点_数据查询_削坡点列表_削坡建房坐标纠正:
					strCode = "R101604";
					break;
				case 削坡建房点_数据查询_削坡点列表_削坡建房户主修改:
					strCode = "R101605";
					break;
				case 削坡建房点_削坡点统计:
					strCode = "R101606";
					break;
				case 削坡建房点_短信统计:
					strCode = "R101607";
					break;
				case 削坡建房点_发送查询:
					strCode = "R101608";
					break;
				case 削坡建房点_工作统计:
					strCode = "R101609";
					break;
			case 办公短信:
				strCode = "R101700";
				break;
				case 办公短信_短信发送:
					strCode = "R101701";
					break;
				case 办公短信_通讯录:
					strCode = "R101702";
					break;
				case 办公短信_短信统计:
					strCode = "R101703";
					break;
				case 办公短信_发送查询:
					strCode = "R101704";
					break;
				case 办公短信_工作统计:
					strCode = "R101705";
					break;
			case 金汀服务:
				strCode = "R101800";
				break;
				case 金汀服务_自救宝典:
					strCode = "R101801";
					break;
				case 金汀服务_地灾科谱:
					strCode = "R101802";
					break;
				case 金汀服务_避险场所:
					strCode = "R101803";
					break;
				case 金汀服务_分享下载:
					strCode = "R101804";
					break;
				case 金汀服务_使用帮助:
					strCode = "R101805";
					break;
				case 金汀服务_综合巡查:
					strCode = "R101806";
					break;
					case 金汀服务_综合巡查_新增巡查:
						strCode = "R101807";
						break;
			case 数据查阅:
				strCode = "R101900";
				break;
				case 数据查阅_地质灾害:
					strCode = "R101901";
					break;
				case 数据查阅_削坡建房:
					strCode = "R101902";
					break;
				case 数据查阅_雨情监测:
					strCode = "R101903";
					break;
				case 数据查阅_管理人员:
					strCode = "R101904";
					break;
			// Monitoring uses the R1020xx block, the next hundred after the data-lookup block
			// R1019xx.
			case 监测监控:
				strCode = "R102000";
				break;
				case 监测监控_监测一览:
					strCode = "R102001";
					break;
					case 监测监控_监测一览_地图查看:
						strCode = "R102002";
						break;
					case 监测监控_监测一览_监测站点_新增媒体:
						strCode = "R102003";
						break;
					case 监测监控_监测一览_监测站点_监测设备_新增媒体:
						strCode = "R102004";
						break;
					case 监测监控_监测动态:
						strCode = "R102005";
						break;
						case 监测监控_监测动态_短信提醒:
							strCode = "R102006";
							break;
					case 监测监控_监测记录:
						strCode = "R102007";
						break;
					case 监测监控_运行检查:
						strCode = "R102008";
						break;
						case 监测监控_运行检查_新增检查:
							strCode = "R102009";
							break;
						case 监测监控_运行检查_新增报告:
							strCode = "R102010";
							break;
					case 监测监控_设备维护:
						strCode = "R102011";
						break;
						case 监测监控_设备维护_新增报告:
							strCode = "R102012";
							break;
						case 监测监控_设备维护_新增修复:
							strCode = "R102013";
							break;
						case 监测监控_设备维护_维护办结:
							strCode = "R102014";
							break;
		}
		// Defaults to false, so a collection that is missing or cannot be read denies the right.
		Boolean having = false;
		try
		{
			// Any exception here, such as the login object not being set yet, is caught below and
			// leaves having false.
			String codeColl = ConstantDefine._loginUserObject.getString("UserRightCodeColl").trim();
			// This is a containment test, not a parse of a list. With codeColl "R101100,R101101"
			// and name 预警预报_最新预警, strCode "R101101" is found at index 8, so having becomes true.
			// The separator between codes is never examined.
			int i = codeColl.indexOf(strCode);
			if(i>=0)
				having = true;
		}
		catch (Exception e)
		{
			// The failure is only printed, so the caller cannot tell a failed read from a right
			// the user does not hold.
			e.printStackTrace();
		}
		// The return type is the boxed Boolean, but the value is never null because it starts as
		// false.
		return having;
	}
}
