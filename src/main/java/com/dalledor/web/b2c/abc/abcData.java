/*
 * Connects a flow context (Etf) to the TrustPay B2C client. Each @Named static method gets its
 * inputs from Etf or from named parameters, builds one client request (payment, order query,
 * settlement or refund), posts it and copies the response fields back into Etf. The class keeps no
 * state, so Etf is the only thing calls share, and a later call overwrites keys such as OrderNo or
 * VoucherNo written by an earlier one. Success returns 0 and failure returns a nonzero code. On
 * failure, payRut, traccount and AbcRefgoods store ReturnCode and ErrorMessage, and
 * ABCB2CDownloadTrn stores Code and RSPMSG.
 */
package com.dalledor.web.b2c.abc;

import com.hitrust.trustpay.client.TrxException;
import com.hitrust.trustpay.client.TrxResponse;
import com.hitrust.trustpay.client.XMLDocument;
import com.hitrust.trustpay.client.b2c.Order;
import com.hitrust.trustpay.client.b2c.OrderItem;
import com.hitrust.trustpay.client.b2c.PaymentRequest;
import com.hitrust.trustpay.client.b2c.PaymentResult;
import com.hitrust.trustpay.client.b2c.QueryOrderRequest;
import com.hitrust.trustpay.client.b2c.RefundRequest;
import com.hitrust.trustpay.client.b2c.SettleFile;
import com.hitrust.trustpay.client.b2c.SettleRequest;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import tangdi.engine.context.Etf;
import tangdi.engine.context.Log;

/**
 * Holds only static methods and no fields, so every input and output passes through Etf or method
 * parameters.
 */
public class abcData {
	
	@Named("AbcOrderpay")
	public static int orderPay() throws TrxException {	
		
		String tOrderNo;
		String tExpiredDateStr;
		int tExpiredDate;
		String tOrderDesc;
		String tOrderDate;
		String tOrderTime;
		String tOrderAmountStr;
		double tOrderAmount;
		String tOrderURL;
		String tProductType;
		String tPaymentType;
		String tNotifyType;
		String tResultNotifyURL;		
		String tMerchantRemarks;
		String tPaymentLinkType;	
		String tBuyIP;	
		tOrderNo = Etf.getChildValue("OrderNo"); //订单编号
		tExpiredDateStr = Etf.getChildValue("ExpiredDate"); //交易有效时间
		// Integer.parseInt throws NumberFormatException when ExpiredDate is absent (null) or not
		// an integer, so the method fails before any request is built.
		tExpiredDate = Integer.parseInt(tExpiredDateStr);
		tOrderDesc = Etf.getChildValue("OrderDesc"); //备注
		tOrderDate = Etf.getChildValue("OrderDate"); //订单日期
		tOrderTime = Etf.getChildValue("OrderTime"); //订单时间
		tOrderAmountStr = Etf.getChildValue("OrderAmount"); //订单金额
		// The amount is held as a double; "12.50" parses to 12.5. A null value makes
		// Double.parseDouble throw NullPointerException, and non-numeric text throws
		// NumberFormatException.
		tOrderAmount = Double.parseDouble(tOrderAmountStr);
		tOrderURL = Etf.getChildValue("OrderURL"); //查询url
		tProductType = Etf.getChildValue("ProductType");//商品种类
		tPaymentType = Etf.getChildValue("PaymentType"); //支付类型
		tNotifyType = Etf.getChildValue("NotifyType");//通知方式
		tResultNotifyURL = Etf.getChildValue("ResultNotifyURL"); //回传url
		tMerchantRemarks = Etf.getChildValue("MerchantRemarks");//备注
		tPaymentLinkType = Etf.getChildValue("PaymentLinkType");//支付接入方式
		tBuyIP = Etf.getChildValue("BuyIP");
		
		//构建支付订单对象
		Order tOrder = new Order();		
		//商品订单编号	
		tOrder.setOrderNo(tOrderNo); 
		Log.info("设定商品订单编号：" + tOrderNo);
		//交易有效期
		tOrder.setExpiredDate(tExpiredDate); 		
		Log.info("设定商品订单有效期：" + tExpiredDate);
		//订单总备注
		tOrder.setOrderDesc(tOrderDesc);
		Log.info("设定商品备注：" + tOrderDesc);
		//订单日期
		tOrder.setOrderDate(tOrderDate);	
		Log.info("设定商品订单日期：" + tOrderDate);
		//订单时间
		tOrder.setOrderTime(tOrderTime);	
		Log.info("设定商品订单时间：" + tOrderTime);
		//订单总金额
		tOrder.setOrderAmount(tOrderAmount);
		Log.info("设定商品订单金额：" + tOrderAmount);
	
		tOrder.setOrderURL(tOrderURL);	
		Log.info("设定商品订单查询URL：" + tOrderURL);
		tOrder.setBuyIP(tBuyIP); 
		Log.info("设定商品IP：" + tBuyIP);
	
		//构建支付请求对象
		PaymentRequest tPaymentRequest = new PaymentRequest();
		//设置订单对象
		tPaymentRequest.setOrder(tOrder);
		Log.info("设定商品支付订单对象完成");
	
		//商品种类
		tPaymentRequest.setProductType(tProductType);	
		Log.info("设定商品种类:" + tProductType);
		//支付类型
		tPaymentRequest.setPaymentType(tPaymentType);	
		Log.info("设定支付类型:" + tPaymentType);
		//商户通知方式
		tPaymentRequest.setNotifyType(tNotifyType);
		Log.info("设定商户通知方式:" + tNotifyType);
		//支付结果回传网址(支付后连回客户端的程序的网址)
		tPaymentRequest.setResultNotifyURL(tResultNotifyURL);
		Log.info("设定支付结果回传网址:" + tResultNotifyURL);
		tPaymentRequest.setMerchantRemarks(tMerchantRemarks);
		Log.info("设定商户备注信息:" + tMerchantRemarks);
		//支付接入方式
		tPaymentRequest.setPaymentLinkType(tPaymentLinkType);
		Log.info("设定支付接入方式:" + tPaymentLinkType);
		
		int CardTypeFlag = 0;
		// Calling equals on the literal keeps a null PaymentType from throwing. PaymentType "3"
		// gives flag 2, and any other value, null included, gives flag 1.
		if("3".equals(tPaymentType)){
		CardTypeFlag = 2;
		}else{
		CardTypeFlag = 1;
		}

		Log.info("设定extendpostrequest枚举:" + CardTypeFlag);
		//向农行发送交易并接收返回值		      			
		TrxResponse tTrxResponse = tPaymentRequest.extendPostRequest(CardTypeFlag);
		Log.info("已经发送农行,支付返回tTrxResponse对象地址为:" + tTrxResponse.toString());		
			if (tTrxResponse.isSuccess()) {	
				Etf.setChildValue("bankUrl",tTrxResponse.getValue("PaymentURL"));
				Log.info("PaymentURL" + tTrxResponse.getValue("PaymentURL"));
		    	}
			else {
				Log.info("errorCode:"+tTrxResponse.getReturnCode());
				Log.info("errorMsg:"+tTrxResponse.getErrorMessage());
				return 1;
			}
	
		return 0;
    }
		
		@Named("AbcReturn")
		public static  int payReturn(@Named("msg")String msg) throws Exception{
			String tMerchantPage = "";
			  // msg is encoded as UTF-8 bytes, and those bytes are decoded as GB2312; the
			  // resulting string is what PaymentResult parses. An unsupported charset name would
			  // throw, which the throws clause allows.
			  String  GB2 =  new String(msg.getBytes("UTF-8"),"GB2312");  
			  PaymentResult tResult = new PaymentResult(GB2);
			  // Only a successful result copies the order, batch, voucher, host time and reference
			  // fields into Etf. On failure, just the failure page is set.
			  if (tResult.isSuccess()) {					
					//交易成功
					tMerchantPage = "http://172.30.5.8:9084/b2cclient/ResultSuccess.jsp";					
					Etf.setChildValue("OrderNo",tResult.getValue("OrderNo")); //商户订单号
					Etf.setChildValue("Amount",tResult.getValue("Amount")); //订单总金额
					Etf.setChildValue("BatchNo",tResult.getValue("BatchNo")); //农行交易批次号
					Etf.setChildValue("VoucherNo",tResult.getValue("VoucherNo")); //农行交易凭证号
					Etf.setChildValue("HostDate",tResult.getValue("HostDate")); //农行交易日期
					Etf.setChildValue("HostTime",tResult.getValue("HostTime")); //农行交易时间
					Etf.setChildValue("MerchantRemarks",tResult.getValue("MerchantRemarks")); //备注
					Etf.setChildValue("PayType",tResult.getValue("PayType")); //支付方式
					Etf.setChildValue("NotifyType",tResult.getValue("NotifyType")); //支付结果通知方式
					Etf.setChildValue("iRspRef",tResult.getValue("iRspRef")); //交易参考号
					Etf.setChildValue("tMerchantPage", tMerchantPage);
					return 0;
			  }
				tMerchantPage = "http://172.30.5.8:9084/b2cclient/ResultFail.jsp";
				Etf.setChildValue("tMerchantPage",tMerchantPage);
			  return -1;
		}
		
		
		
		@Named("AbcPayrut")
		public static int payRut(@Named("OrderNo")String OrderNo,@Named("QueryType")String QueryType){
			
			String tOrderNo = OrderNo;//订单编号
			boolean tEnableDetailQuery = false;
			System.out.println("进入payRut---------");
			if(QueryType.equals("1"))
				tEnableDetailQuery = true;

			QueryOrderRequest tRequest = new QueryOrderRequest();
			tRequest.setOrderNo(tOrderNo);
			tRequest.enableDetailQuery(tEnableDetailQuery);
			System.out.println("生成商户订单查询请求对象---------");
			TrxResponse tResponse = tRequest.postRequest();
			if(tResponse.isSuccess()){
				System.out.println("成功返回---------");
		        // The response's Order value is wrapped in an XMLDocument so that the client's
		        // Order class can parse it back into typed fields.
		        Order tOrder = new Order(new XMLDocument(tResponse.getValue("Order")));
		        System.out.println("订单编号:" + tOrder.getOrderNo());
		        Etf.setChildValue("OrderNo",tOrder.getOrderNo()); //订单号
				
		        // Amounts come back as doubles and are stored through String.valueOf, so 12.5 is
		        // stored as "12.5", not "12.50".
		        Etf.setChildValue("OrderAmount",String.valueOf(tOrder.getOrderAmount())); //订单总金额
				
		        Etf.setChildValue("OrderDesc",tOrder.getOrderDesc()); //备注
				
		        Etf.setChildValue("OrderDate",tOrder.getOrderDate()); //订单日期
				
		        Etf.setChildValue("OrderTime",tOrder.getOrderTime()); //订单时间

		        Etf.setChildValue("OrderURL",tOrder.getOrderURL()); //查询URL
				
		        Etf.setChildValue("PayAmount",String.valueOf(tOrder.getPayAmount())); //支付金额
				
		        Etf.setChildValue("RefundAmount",String.valueOf(tOrder.getRefundAmount())); //退款金额			
				
		        Etf.setChildValue("OrderStatus",tOrder.getOrderStatus()); //订单状态			

		        System.out.println("订单详细信息获取成功");
			       
		        // Each item writes the same four keys without an index. After the loop, Etf holds
		        // only the last item's ProductID, ProductName, UnitPrice and Qty. If there are no
		        // items, none of these keys is written.
		        ArrayList tOrderItems = tOrder.getOrderItems();
			        for (int i = 0; i < tOrderItems.size(); i++) {
				        OrderItem tOrderItem  = (OrderItem) tOrderItems.get(i);				        


				        Etf.setChildValue("ProductID",tOrderItem.getProductID()); //商品编号
						
				        Etf.setChildValue("ProductName",tOrderItem.getProductName()); //商品名称
						
				        Etf.setChildValue("UnitPrice",String.valueOf(tOrderItem.getUnitPrice())); //商品单价
						
				        Etf.setChildValue("Qty",String.valueOf(tOrderItem.getQty())); //数量	
			        }
			        System.out.println("取得订单明细获取成功");
			}else{
				System.out.println("返回失败---------");
				System.out.println("返回参数ReturnCode"+tResponse.getReturnCode());
				System.out.println("返回参数ErrorMessage"+tResponse.getErrorMessage());	
				Etf.setChildValue("ReturnCode",tResponse.getReturnCode()); //返回状态码
				Etf.setChildValue("ErrorMessage",tResponse.getErrorMessage()); //返回消息
				return 1;
			}
		
			return 0;
		}
		
		@Named("AbcCcount")
		public static int traccount(){
	        System.out.println("进入商户对账----------");
		    NumberFormat tFormat = NumberFormat.getInstance();
		    tFormat.setMaximumFractionDigits(2);
		    tFormat.setGroupingUsed(false);
		    tFormat.setMinimumFractionDigits(2);	    
		    //生成商户日对账文件请求对象
			String tSettleDate = Etf.getChildValue("SettleDate");
			SettleRequest tRequest = new SettleRequest();
			tRequest.setSettleDate(tSettleDate);
			// Settle type "TRX" asks for the transaction reconciliation of the given date.
			tRequest.setSettleType("TRX");    //获取指定日期请求农行对账信息
			TrxResponse tResponse = tRequest.postRequest();       //日对账文件请求
			if(tResponse.isSuccess()){
				// SettleFile parses the successful response into totals and an array of raw detail
				// records.
				SettleFile tSettleFile = new SettleFile(tResponse); 
				System.out.println("该批次支付成功的交易总笔数" +tSettleFile.getNumOfPayments());			
				//2-对帐主信息
				Etf.setChildValue("SettleDate",tSettleFile.getSettleDate()); //对账日期
				
				Etf.setChildValue("SettleType",tSettleFile.getSettleType()); //对账文件类型
				
				Etf.setChildValue("NumOfPayments",String.valueOf(tSettleFile.getNumOfPayments())); //支付交易总笔数
				
				Etf.setChildValue("SumOfPayAmount",String.valueOf(tSettleFile.getSumOfPayAmount())); //支付成功总金额
				
				Etf.setChildValue("NumOfRefunds",String.valueOf(tSettleFile.getNumOfRefunds())); //退款总笔数
				
				Etf.setChildValue("SumOfRefundAmount",String.valueOf(tSettleFile.getSumOfRefundAmount())); //退款总金额	
				String[] tRecords;
				tRecords = tSettleFile.getDetailRecords();   //获取对账详细记录
				//3-对帐明细
				for (int i = 0; i < tRecords.length; i++) {
					// Each raw record still carries its <Record> wrapper. The tags are stripped,
					// and the rest is split on commas: field 0 is the record type, then order
					// number, amount, voucher number and a date-time.
					String signStr = tRecords[i].replace("<Record>", "").replace("</Record>", "");
					System.out.println("第"+i+"条支付明细信息："+signStr);
					String[] signStrs = signStr.split(",");
					for (int j = 0; j < signStrs.length; j++) {
						// Only records of type "P" are copied. Keys take the record's index as a
						// suffix, so record 3 writes BNKORDNO3, TxnAmt3 and so on, and skipped
						// records leave gaps in the numbering.
						if (signStrs[0].equals("P")){
							Etf.setChildValue("BNKORDNO"+i,signStrs[1]); //交易单号
							Etf.setChildValue("TxnAmt"+i,signStrs[2]); //交易金额
							Etf.setChildValue("VoucherNo"+i,signStrs[3]); //凭证号
							// Field 4 is cut at its first space: the part before it loses its
							// slashes and the part after it loses its colons, so "A/B/C x:y:z"
							// gives "ABC" and "xyz". Without a space, indexOf returns -1 and
							// substring throws.
							Etf.setChildValue("ActDate"+i,signStrs[4].substring(0,signStrs[4].indexOf(" ")).replace("/","")); //交易日期
							Etf.setChildValue("ActTime"+i,signStrs[4].substring(signStrs[4].indexOf(" ")+1).replace(":","")); //交易时间				
						}
					}
				}
				return 0;
			}else{
				Etf.setChildValue("ReturnCode",tResponse.getReturnCode()); //返回状态码
				Etf.setChildValue("ErrorMessage",tResponse.getErrorMessage()); //返回消息
				return 1;
			}
		}

		@Named("AbcRefgoods")
		public static int AbcRefgoods() {
	        System.out.println("开始退货---------------");
	        String tOrderNo;
	        String tNewOrderNo;
	        String tTrxAmountStr;
	        double tTrxAmount;
	        tOrderNo = Etf.getChildValue("OrderNo"); //订单编号
	        tNewOrderNo = Etf.getChildValue("NewOrderNo");
	        tTrxAmountStr = Etf.getChildValue("TrxAmount");
	        // A missing TrxAmount makes parseDouble throw NullPointerException before any request
	        // is sent.
	        tTrxAmount = Double.parseDouble(tTrxAmountStr);
			
			RefundRequest tRequest = new RefundRequest();
			tRequest.setOrderNo(tOrderNo);
			tRequest.setNewOrderNo(tNewOrderNo);
			tRequest.setTrxAmount(tTrxAmount);
			TrxResponse tResponse = tRequest.postRequest();
				
			if (tResponse.isSuccess()) {
				System.out.println("退货成功-------------");
				System.out.println("退款订单号" + tResponse.getValue("NewOrderNo"));
				
				Etf.setChildValue("TrxType",tResponse.getValue("TrxType")); //交易类型
				
				Etf.setChildValue("OrderNo",tResponse.getValue("OrderNo")); //订单号
				
				Etf.setChildValue("NewOrderNo",tResponse.getValue("NewOrderNo")); //新订单号
				
				Etf.setChildValue("TrxAmount",tResponse.getValue("TrxAmount")); //金额
				
				Etf.setChildValue("BatchNo",tResponse.getValue("BatchNo")); //批次号
				
				Etf.setChildValue("VoucherNo",tResponse.getValue("VoucherNo")); //凭证号
				
				Etf.setChildValue("HostDate",tResponse.getValue("HostDate")); //农行交易日期 
				
				Etf.setChildValue("HostTime",tResponse.getValue("HostTime")); //农行交易时间
				
				// The bank's iRspRef is stored under a different key, TrnxNo.
				Etf.setChildValue("TrnxNo",tResponse.getValue("iRspRef")); //交易参考号

			}else{
				System.out.println("退货失败!----------------");
				Etf.setChildValue("ReturnCode",tResponse.getReturnCode()); //返回状态码
				Etf.setChildValue("ErrorMessage",tResponse.getErrorMessage()); //返回消息		
				return 1;
			}
			
			
			return 0;
		}
		
		@Named("ABCB2CDownloadTrn")
		public static int ABCB2CDownloadTrn(@Named("SettleDate") String SettleDate) {
			SettleRequest request = new SettleRequest();
			request.setSettleDate(SettleDate);
			request.setSettleType("TRX");    //获取指定日期请求农行对账信息
			TrxResponse reponse = request.postRequest();
			if(reponse.isSuccess()){
				SettleFile tSettleFile = new SettleFile(reponse); 
				// Only this array's length is used, as the record count for the log line and the
				// empty check.
				String[] iRecord = new String[tSettleFile.getDetailRecords().length];
				Log.info("农业银行B2C 指定交易日期：%s，共有交易记录：%s", SettleDate, iRecord.length);
				if(iRecord.length>0){
					  String[] tRecords = tSettleFile.getDetailRecords();
					  List<Map<String ,String >> orderList = new ArrayList<Map<String,String>>();
					  for (int j = 0; j < tRecords.length; j++) {
						  Log.info("Record["+j+"]=%s", tRecords[j]);
						  // 去掉首尾的<Record>与</Record>标签
						  String temp = tRecords[j].substring(8,tRecords[j].length()-9);
						  String[] record = temp.split(",");
						  Map<String , String >item = new HashMap<String, String>();   
					      item.put("BNKORDNO", record[1]);
					      item.put("TxnAmt", record[2]);
					      item.put("VoucherNo", record[3]);
					      // Fewer than five comma-separated fields, or a field 4 with no space,
					      // throws here, as in traccount.
					      item.put("ActDate", record[4].substring(0, record[4].indexOf(" ")).replace("/", ""));
					      item.put("ActTime", record[4].substring((record[4].indexOf(" ") + 1)).replace(":",""));
					      orderList.add(item);
					    } 
					    // The whole list goes into Etf as one entry through insert2Etf rather than
					    // as indexed keys.
					    Etf.insert2Etf("ABCB2CORDLIST", orderList);
					} else {
						Log.info("指定的日期里没有交易记录");
						Etf.setChildValue("Code", "99999");
						Etf.setChildValue("RSPMSG", "指定的日期里没有交易记录");
						return -1;
					}
					return 0;
			   }else{
					Etf.setChildValue("Code", reponse.getReturnCode());
					Etf.setChildValue("RSPMSG",reponse.getErrorMessage());
					return -1;
			   }
		}
		
		/**
		 * Calls ABCB2CDownloadTrn directly with a fixed settle date and prints its return code, so
		 * the result depends on the client's request to the bank succeeding.
		 */
		public static void main(String arg[]){
			System.out.println("结果为"+ABCB2CDownloadTrn("2014/08/05"));
		}
}
