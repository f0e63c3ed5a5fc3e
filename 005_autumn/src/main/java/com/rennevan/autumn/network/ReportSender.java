/*
 * Builds request strings for the server and hands each one to a new RequestThread, with one static
 * method per action code. Every method starts the text with jc= and the action byte, then appends
 * its own key=value pairs joined by &. It passes the action, the text and
 * AppResources.lastTickTime to the thread, sets running and starts it. Methods that take a
 * MessageListener first stamp lastTickTime with the current time, then attach the listener to the
 * thread and register the thread with it; the others reuse the stored stamp. Several methods also
 * raise the shared AppResources.sending flag or add the canvas size as res.
 */
package com.rennevan.autumn.network;

import com.rennevan.autumn.main.AppResources;
import com.rennevan.autumn.screens.LiveMatchesScreen;
import com.rennevan.autumn.storage.MessageListener;

/**
 * 本类主要用于发送对应的服务器请求，启动通信线程
 */
public class ReportSender {
	/**
	 * 动作类型
	 */
	/**< 同步时间 */
	public static final byte ACTION_TIME_SYNC=2;
	/**< 发送当前关卡成绩 */
	public static final byte ACTION_LEVEL_SCORE=3;
	
	/**< 请求关卡详情 */
	public static final byte ACTION_MISSION_INFO=7;
	/**< 请求开始加载关卡内容 */
	public static final byte ACTION_BEGIN_LOAD=8;
	/**< player advise end a mission */
	public static final byte ACTION_MISSION_END=9;
	
	/**< 暂停 */
	public static final byte ACTION_PAUSE=10;
	/**< 回复用户选择 */
	public static final byte ACTION_RESOLUTION=11;
	/**< 初始化分辨率 */
	public static final byte ACTION_INIT_RES=12;
	
	
	/**< 比赛详情 */
	public static final byte ACTION_TOUR_DETAIL=15;
	/**< 获取比赛列表 */
	public static final byte ACTION_TOUR_LIST=16;
	/**< 加入比赛 */
	public static final byte ACTION_TOUR_JOIN=17;
	/**< 查询A */
	public static final byte ACTION_QUERY_A=18;
	/**< 请求用户信息 */
	public static final byte ACTION_USER_INFO=19;
	/**< player's rank in tournament */
	public static final byte ACTION_PLAYER_RANK=21;
	/**< 查询操作 */
	public static final byte ACTION_QUERY_SEARCH=22;
	/**< 查询B */
	public static final byte ACTION_QUERY_B=24;
	/**< 注册 */
	public static final byte ACTION_REGISTER=29;
	/**< 上传输入的文字 */
	public static final byte ACTION_TEXT_NAME=26;		
	/**< 进入关卡 */
	public static final byte ACTION_ENTER_LEVEL=1;
	
	
	/**
	 * 发送玩家的注册请求
	 * @param ua	服务器标记中ua的值
	 * @param qi	服务器标记中qi的值
	 * @param uaId	服务器标记中un的值
	 * @param fn	服务器标记中no的值
	 * @param phone	服务器标记中email的值
	 */
	public static void sendRegister(String ua,int qi,String uaId,String fn,String phone){
		// Fields go out in the order jc, res, uc, ua, qi, un, no, email, mi; with a 240 by 320
		// canvas the text begins jc=29&res=240_320&uc= followed by the value linkBuilder returns
		// for index 0.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_REGISTER);
		buf.append("&res=");
		// res is the width and height joined by an underscore, read from the canvas at call time,
		// so AppResources.canvas must be set before any sender that adds res runs.
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		buf.append("&uc=");
		buf.append(AppResources.linkBuilder.getValue(0));
		buf.append("&ua=");
		buf.append(ua);
		buf.append("&qi=");
		buf.append(qi);
		buf.append("&un=");
		// uaId goes out under the key un, fn under no and phone under email, so the parameter
		// names do not match the keys.
		buf.append(uaId);
		buf.append("&no=");
		buf.append(fn);
		buf.append("&email=");
		buf.append(phone);
		buf.append("&mi=");
		// mi is taken from the static LiveMatchesScreen.matchId rather than from a parameter.
		buf.append(LiveMatchesScreen.matchId);
		// No fresh timestamp is taken: the thread gets whatever lastTickTime holds from the last
		// sender that stamped it, and no listener is attached.
		RequestThread rt=new RequestThread(ReportSender.ACTION_REGISTER,buf.toString(),AppResources.lastTickTime);
		// running is set before start so the flag already holds when the thread begins.
		rt.running=true;
		rt.start();
	}
	
	
	/**
	 * 发送用户查询
	 * @param ua	服务器标记中ua的值
	 * @param qi	服务器标记中qi的值
	 */
	public static void sendPollReply(String ua,int qi){
		// Same fields as sendRegister without un, no and email, sent under action 19.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_USER_INFO);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		buf.append("&uc=");
		buf.append(AppResources.linkBuilder.getValue(0));
		buf.append("&ua=");
		buf.append(ua);
		buf.append("&qi=");
		buf.append(qi);
		buf.append("&mi=");
		buf.append(LiveMatchesScreen.matchId);
		RequestThread rt=new RequestThread(ReportSender.ACTION_USER_INFO,buf.toString(),AppResources.lastTickTime);
		rt.running=true;
		rt.start();
	}
	
	
	
	/**
	 * 发送用户操作(查询B)
	 * @param qi	服务器标记中qi的值
	 */
	public static void sendQuizQuery(String qi){
		// sending is raised here and never cleared in this class, so it stays true until other
		// code resets it.
		AppResources.sending=true;
		StringBuffer buf=new StringBuffer();
		// Unlike the register and user info senders, qi comes before mi and res and no uc is sent;
		// with qi "7", matchId 3 and a 240 by 320 canvas the text is jc=24&qi=7&mi=3&res=240_320.
		buf.append("jc=");
		buf.append(ACTION_QUERY_B);
		buf.append("&qi=");
		buf.append(qi);
		buf.append("&mi=");
		buf.append(LiveMatchesScreen.matchId);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		RequestThread rt=new RequestThread(ReportSender.ACTION_QUERY_B,buf.toString(),AppResources.lastTickTime);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * 发送用户操作(查询A)
	 * @param qi	服务器标记中qi的值
	 */
	public static void sendPollQuery(String qi){
		// Identical to sendQuizQuery except that the action code is 18.
		AppResources.sending=true;
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_QUERY_A);
		buf.append("&qi=");
		buf.append(qi);
		buf.append("&mi=");
		buf.append(LiveMatchesScreen.matchId);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		RequestThread rt=new RequestThread(ReportSender.ACTION_QUERY_A,buf.toString(),AppResources.lastTickTime);
		rt.running=true;
		rt.start();
	}
	
	
	/**
	 * 发送用户操作
	 * @param qi	服务器标记中qi的值
	 */
	public static void sendMessageQuery(String qi){
		// Same layout as the two query senders above, under action 22.
		AppResources.sending=true;
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_QUERY_SEARCH);
		buf.append("&qi=");
		buf.append(qi);
		buf.append("&mi=");
		buf.append(LiveMatchesScreen.matchId);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		RequestThread rt=new RequestThread(ReportSender.ACTION_QUERY_SEARCH,buf.toString(),AppResources.lastTickTime);
		rt.running=true;
		rt.start();
	}
	
	
	/**
	 * 发送排行榜请求
	 * @param listener	服务端反馈接收者
	 * @param tid		服务器标记中pid的值
	 * @param rt		服务器标记中mi的值
	 */
	public static void sendPlayerProfile(MessageListener listener,int tid,int rt){
		// tid goes out under pid and the int parameter rt under mi; because rt names that
		// parameter, the thread variable is called rt1.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_PLAYER_RANK);
		buf.append("&pid=");
		buf.append(tid);
		buf.append("&mi=");
		buf.append(rt);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		// Stamping lastTickTime before building the thread gives this request the current time,
		// and also any later sender that reuses the stored stamp.
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt1=new RequestThread(ReportSender.ACTION_PLAYER_RANK,buf.toString(),AppResources.lastTickTime);
		rt1.running=true;
		rt1.setListener(listener);
		// setListener tells the thread about the listener and register tells the listener about
		// the thread; both happen before start, so the pairing exists before the thread runs.
		listener.register(rt1);
		rt1.start();
	}
	
	/**
	 * 发送加入新比赛的请求
	 * @param tid	tournament id
	 */
	public static void sendTourJoin(MessageListener listener,int tid){
		// Only the action and tourid are sent, with no res; tid 5 gives jc=17&tourid=5.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_TOUR_JOIN);
		buf.append("&tourid=");
		buf.append(tid);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_TOUR_JOIN,buf.toString(),AppResources.lastTickTime);
		// Here the listener is attached before running is set, the reverse of sendPlayerProfile;
		// in both orders everything finishes before start.
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * send game tournament list
	 */
	public static void sendTourList(MessageListener listener){
		// The request text is just jc=16, with no parameters.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_TOUR_LIST);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_TOUR_LIST,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * 上传输入的文字
	 * @param listener	服务端反馈接收者
	 * @param val		服务器标记中tn的值
	 * @param mi		服务器标记中mi的值
	 */
	public static void sendSquad(MessageListener listener,String val,int mi){
		// val is appended as given under tn after mi; a null val is written as the text null by
		// StringBuffer.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_TEXT_NAME);
		buf.append("&mi=");
		buf.append(mi);
		buf.append("&tn=");
		buf.append(val);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_TEXT_NAME,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * send player's begin of loading view flag
	 */
	public static void sendRecentMatches(MessageListener listener){
		// Sends action 8 with no parameters, so the text is jc=8.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_BEGIN_LOAD);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_BEGIN_LOAD,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	

	/**
	 * send player advise to end mission
	 * @param listener	消息接收者
	 * @param level	服务器标记中mi的值
	 */
	public static void sendRecentScoreCard(MessageListener listener,int level){
		// The level argument is sent under mi with action 9; level 2 gives jc=9&mi=2.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_MISSION_END);
		buf.append("&mi=");
		buf.append(level);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_MISSION_END,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * 请求获得关卡详情
	 * @param listener		服务端反馈接收者
	 * @param mi	服务器标记中mi的值
	 */
	public static void sendFullScoreCard(MessageListener listener,int mi){
		// Action 7 with mi only; mi 4 gives jc=7&mi=4.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_MISSION_INFO);
		buf.append("&mi=");
		buf.append(mi);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_MISSION_INFO,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * request tournament detail
	 * @param listener		消息接收者
	 * @param tourid		tournament id
	 */
	public static void sendTourDetail(MessageListener listener, int tourid){
		// Same shape as sendTourJoin but under action 15.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_TOUR_DETAIL);
		buf.append("&tourid=");
		buf.append(tourid);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_TOUR_DETAIL,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}

	
	
	/**
	 * 初始化分辨率
	 * @param mi 服务器标记中mi的值
	 */
	public static void sendLargeAd(int mi){
		// Sends action 12 with mi and res, takes no fresh timestamp, attaches no listener and
		// raises sending like the query senders.
		AppResources.sending=true;
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_INIT_RES);
		buf.append("&mi=");
		buf.append(mi);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		RequestThread rt=new RequestThread(ReportSender.ACTION_INIT_RES,buf.toString(),AppResources.lastTickTime);
		rt.running=true;
		rt.start();
	}
	
	
	/**
	 * 回复用户选择
	 * @param mi 服务器标记中mi的值
	 */
	public static void sendSmallAd(int mi){
		// Same layout as sendLargeAd, under action 11.
		AppResources.sending = true;
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_RESOLUTION);
		buf.append("&mi=");
		buf.append(mi);
		buf.append("&res=");
		buf.append(AppResources.canvas.getWidth()+"_"+AppResources.canvas.getHeight());
		RequestThread rt = new RequestThread(ReportSender.ACTION_RESOLUTION,buf.toString(),AppResources.lastTickTime);
		rt.running = true;
		rt.start();
	}
	
	/**
	 * 发送暂停定时调用
	 * @param listener	消息接收者
	 */
	public static void sendLiveMatches(MessageListener listener, long delayMills){
		// Sends action 10 with no parameters, so the text is jc=10.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_PAUSE);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_PAUSE,buf.toString(),AppResources.lastTickTime);
		// delayMills is copied onto the thread's delayMillis before start; this sender and
		// sendScoreCard are the only ones here that set it.
		rt.delayMillis=delayMills;
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * 发送当前关卡成绩
	 * @param listener 消息接收者
	 * @param mi	服务器标记中mi的值
	 */
	public static void sendGraph(MessageListener listener, int mi){
		// Action 3 with mi only and no res; mi 8 gives jc=3&mi=8.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_LEVEL_SCORE);
		buf.append("&mi=");
		buf.append(mi);
		
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_LEVEL_SCORE,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	/**
	 * 发送同步时间调用
	 * @param listener	消息接收者
	 */
	public static void sendCalendar(MessageListener listener){
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_TIME_SYNC);
		buf.append("&tz=");
		// tz carries whatever AppResources.getTimeZoneId returns, appended as returned.
		buf.append(AppResources.getTimeZoneId());
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_TIME_SYNC,buf.toString(),AppResources.lastTickTime);
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}
	
	
	/**
	 * 发送游戏开始调用
	 * @param listener	消息接收者
	 * @param mi			服务器标记中mi的值
	 */
	public static void sendScoreCard(MessageListener listener,int mi, long delayMills){
		// Action 1 with mi and a delay; mi 6 gives jc=1&mi=6.
		StringBuffer buf=new StringBuffer();
		buf.append("jc=");
		buf.append(ACTION_ENTER_LEVEL);
		buf.append("&mi=");
		buf.append(mi);
		AppResources.lastTickTime=System.currentTimeMillis();
		RequestThread rt=new RequestThread(ReportSender.ACTION_ENTER_LEVEL, buf.toString(), AppResources.lastTickTime);
		rt.delayMillis=delayMills;
		rt.setListener(listener);
		listener.register(rt);
		rt.running=true;
		rt.start();
	}


}
