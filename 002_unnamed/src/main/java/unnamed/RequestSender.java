/*
 * Builds and sends the app's server requests. Each public method puts together a query string from
 * its arguments and from state read through AppController's singleton, such as canvas size, the
 * time zone setting, the match id and stored ids. It then appends a path to baseUrl and starts a
 * ConnectionThread that carries a request code, the query, the URL and lastSyncTime. Most methods
 * also log the screen through AppController.openLink, refresh lastSyncTime and link the thread and
 * a ScheduleListener both ways before start(). Two methods instead pass a full URL to
 * MainMidlet.performPlateformRequest, and the private urlEncode and isUnreserved pair
 * percent-encodes free text such as names and passwords.
 */
package unnamed;

import com.rennevan.autumn.main.AppController;
import com.rennevan.autumn.main.MainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * This class handles requests to be sent to the server.
 */
public final class RequestSender {

	/**
	 * Public and mutable, and every request reads it at call time, so a new value changes where
	 * all later requests go but not threads already started. Every path appended below begins with
	 * '/'.
	 */
	public static String baseUrl = "http://int.portal.example/autumn/";

	/**
	 * Opens the rules page.
	 */
	public static void openRules() {
		// Any exception from the platform request is swallowed and answered only with a screen
		// repaint, so callers never see a failure.
		try {
			MainMidlet.performPlateformRequest("http://wap.portal.example/genius-rules.php");
		} catch (Exception e) {
			AppController.getInstance().midlet.repaintScreen();
		}

	}

	/**
	 * Request season leader board.
	 */
	public static void requestSeasonLeaderBoard(ScheduleListener listener, int pageNo, int rowCount) {
		// Sends code 50 to the thread with no jc key; sid is fixed at -1 and cName is left empty.
		// For pageNo 2 and rowCount 10 the query is pn=2&ps=10&series=40&sid=-1&cName=.
		AppController.openLink("/LeaderBoardSeasonsDetail");

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("pn=");
		stringBuffer.append(pageNo);
		stringBuffer.append("&ps=");
		stringBuffer.append(rowCount);
		stringBuffer.append("&series=40");
		stringBuffer.append("&sid="+ -1);
		stringBuffer.append("&cName=");
		// The same timestamp is stored on the controller and passed to the thread, so for this
		// request the two agree.
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/leader-board.action";
		// Most methods below repeat these steps. The thread gets the listener, the listener gets
		// the thread as its loader, and m_bRunning is set before start(), so the flag is already
		// true when the thread begins to run.
		ConnectionThread thread = new ConnectionThread(50, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request my points.
	 */
	public static void requestMyPoints(ScheduleListener listener, int pageNo) {
		// Reuses code 50 and the pn paging key but sends no page size, so pageNo 1 gives the query
		// pn=1&series=40.
		AppController.openLink("/MyPoints");

		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/my-points.action";
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("pn=");
		stringBuffer.append(pageNo);
		stringBuffer.append("&series=40");

		ConnectionThread thread = new ConnectionThread(50, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request leader board.
	 */
	public static void requestLeaderBoard(ScheduleListener listener, int pageNo, int subDivId) {
		// Unlike the season variant, this logs no screen through openLink and sends the caller's
		// subDivId in sid with no series key, for example pn=3&sid=12.
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/leader-board.action";
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("pn=");
		stringBuffer.append(pageNo);
		stringBuffer.append("&sid=");
		stringBuffer.append(subDivId);

		ConnectionThread thread = new ConnectionThread(50, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request seasons list.
	 */
	public static void requestSeasonsList(ScheduleListener listener) {
		// Sends an empty query string, so only the endpoint path selects the data.
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/seasons-list.action";
		ConnectionThread thread = new ConnectionThread(50, "", strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request download categories.
	 */
	public static void requestDownloadCategories(ScheduleListener listener) {
		AppController.openLink("/DownloadsSection");
		StringBuffer stringBuffer = new StringBuffer();
		// The query is just jc=42, and the same 42 is the code handed to the thread.
		stringBuffer.append("jc=");
		stringBuffer.append(42);
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/download/download-catagory.action";
		ConnectionThread thread = new ConnectionThread(42, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request commentary details of current live match.
	 */
	public static void requestCommentary(ScheduleListener listener, int validationId, long delay) {
		// For validationId 7 the query is jc=46&mi=7, and 46 is also the thread's code.
		AppController.openLink("/Commentary");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(46);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationId);
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/commentry.action";
		ConnectionThread thread = new ConnectionThread(46, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.m_lStartDelay = delay;
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request wagon wheel of current match.
	 */
	public static void requestWagonWheel(ScheduleListener listener, int validationId, int playerId) {
		// res carries the canvas size as width_height, for example 240_320 on a 240 by 320 canvas.
		// Every method here that sends res uses this form. tn is filled from the controller's
		// emptyText field.
		AppController.openLink("/WagonWheelGraph");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(4);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationId);
		stringBuffer.append("&pid=");
		stringBuffer.append(playerId);
		stringBuffer.append("&tn=");
		stringBuffer.append(AppController.getInstance().emptyText);
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth()).append("_").append(AppController.getInstance().canvas.getHeight());

		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/wagon-graph.action";
		ConnectionThread thread = new ConnectionThread(4, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * opens downloader.
	 */
	public static void openDownloader(int fileId) {
		// Unlike the other requests, this builds a complete URL with the query in it and passes it
		// to the platform instead of a ConnectionThread, so no listener sees the result.
		AppController.openLink("/DownloadsSection");
		String strUrl = baseUrl;
		strUrl = strUrl + "/downloader.action";
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(strUrl);
		stringBuffer.append("?jc=");
		stringBuffer.append(41);
		stringBuffer.append("&fid=");
		stringBuffer.append(fileId);
		stringBuffer.append("&ivu=Y&uc=");
		// uc is string table entry 2, appended exactly as stored.
		stringBuffer.append(AppController.getInstance().stringTable.getValue(2));
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
		String finalUrl = stringBuffer.toString();
		try {
			// A fileId of -1 builds the URL but sends nothing. Any exception from the platform
			// request ends in a repaint only.
			if (fileId != -1) {
				MainMidlet.performPlateformRequest(finalUrl);
			}
		} catch (Exception e) {
			AppController.getInstance().midlet.repaintScreen();
		}
	}

	/**
	 * Request download items list of current page.
	 */
	public static void requestDownloadItemList(ScheduleListener listener, int catId, int pageNumber, int pageSize,
			String jad_transparency) {
		// dc carries the device model string from the controller, and jad_transparency goes out
		// unchanged as tRes after the paging keys pn and pSize.
		AppController.openLink("/DownloadsItemList");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(40);
		stringBuffer.append("&cid=");
		stringBuffer.append(catId);
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
		stringBuffer.append("&dc=");
		stringBuffer.append(AppController.getInstance().getDeviceModel());
		stringBuffer.append("&pn=");
		stringBuffer.append(pageNumber);
		stringBuffer.append("&pSize=");
		stringBuffer.append(pageSize);
		stringBuffer.append("&tRes=");
		stringBuffer.append(jad_transparency);
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/download/download-selected-cat-list.action";
		ConnectionThread thread = new ConnectionThread(40, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Shared by sendPollReply and sendQuizReply, each of which overwrites it before use. It holds
	 * the code of whichever reply was sent last and serves as both the jc value and the thread's
	 * request code.
	 */
	private static byte requestCode = 0;

	/**
	 * Request to send Poll reply.
	 */
	public static void sendPollReply(String optionId, String optionValue) {
		// busy is raised here and not lowered in this method. The reply thread starts with no
		// listener and no loader link.
		AppController.openLink("/PollReply");
		AppController.getInstance().busy = true;
		StringBuffer stringBuffer = new StringBuffer();
		String strUrl;
		// The splash form's formType picks the code and path. A value of 9 gives 19 and the poll
		// reply path, 8 gives 31 and the general alert poll path, and any other value gives 34 and
		// the comment reply path.
		if (AppController.getInstance().getSplashForm().formType == 9) {
			requestCode = 19;
			strUrl = baseUrl;
			strUrl = strUrl + "/pool/pool-reply.action";
		} else if (AppController.getInstance().getSplashForm().formType == 8) {
			requestCode = 31;
			strUrl = baseUrl;
			strUrl = strUrl + "/alert/reply-general-alert-poll.action";
		} else {
			requestCode = 34;
			strUrl = baseUrl;
			strUrl = strUrl + "/alert/reply-gen-alert-comment.action";
		}
		stringBuffer.append("jc=");
		stringBuffer.append(requestCode);
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
		stringBuffer.append("&ua=");
		stringBuffer.append(optionId);
		stringBuffer.append("&pid=");
		// pid comes from readAd(1, matchId), the same call requestAlertMessage uses for the poll
		// id. optionValue is sent under the email key as given.
		stringBuffer.append(AppController.getInstance().getMatchListForm().readAd(1,
				AppController.getInstance().getScoreForm().matchId));
		stringBuffer.append("&mi=");
		stringBuffer.append(AppController.getInstance().getScoreForm().matchId);
		stringBuffer.append("&email=");
		stringBuffer.append(optionValue);

		// lastSyncTime is not refreshed here, so the thread gets whatever value the last
		// refreshing request stored.
		ConnectionThread thread = new ConnectionThread(requestCode, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request to send Quiz reply.
	 */
	public static void sendQuizReply(int optionId, String optionValue) {
		AppController.openLink("/QuizReply");
		AppController.getInstance().busy = true;
		StringBuffer stringBuffer = new StringBuffer();
		String strUrl;
		// formType 11 and 15 share the quiz reply path but differ in code, 29 against 32. Any
		// other value goes to the open quiz alert path with 33.
		int formType = AppController.getInstance().getSplashForm().formType;
		if (formType == 11) {
			requestCode = 29;
			strUrl = baseUrl;
			strUrl = strUrl + "/quiz/quiz-reply.action";
		} else if (formType == 15) {
			requestCode = 32;
			strUrl = baseUrl;
			strUrl = strUrl + "/quiz/quiz-reply.action";
		} else {
			requestCode = 33;
			strUrl = baseUrl;
			strUrl = strUrl + "/alert/reply-gen-alert-open-quiz.action";
		}
		stringBuffer.append("jc=");
		stringBuffer.append(requestCode);
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
		stringBuffer.append("&ua=");
		stringBuffer.append(optionId);
		stringBuffer.append("&qid=");
		// qid comes from readAd(2, matchId), the same stored quiz id that requestAlertMessage
		// reads before it calls requestQuiz.
		stringBuffer.append(AppController.getInstance().getMatchListForm().readAd(2,
				AppController.getInstance().getScoreForm().matchId));
		stringBuffer.append("&email=");
		stringBuffer.append(optionValue);
		stringBuffer.append("&mi=");
		stringBuffer.append(AppController.getInstance().getScoreForm().matchId);

		// As with poll replies, no listener is attached and lastSyncTime keeps its earlier value.
		ConnectionThread thread = new ConnectionThread(requestCode, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request to receive quiz.
	 */
	public static void requestQuiz(String quizId, int from) {
		AppController.openLink("/Quiz");
		// A set isSubscribed flag is used up here: it is cleared and busy is lowered. Otherwise
		// busy is raised. In both cases the request still goes out.
		if (AppController.getInstance().isSubscribed) {
			AppController.getInstance().isSubscribed = false;
			AppController.getInstance().busy = false;
		} else {
			AppController.getInstance().busy = true;
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(24);
		stringBuffer.append("&fl=");
		// from is sent as fl; requestAlertMessage passes 1.
		stringBuffer.append(from);
		stringBuffer.append("&qid=");
		stringBuffer.append(quizId);
		stringBuffer.append("&mi=");
		stringBuffer.append(AppController.getInstance().getScoreForm().matchId);
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
		String strUrl = baseUrl;
		strUrl = strUrl + "/quiz/quiz.action";
		ConnectionThread thread = new ConnectionThread(24, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		// the overlay keeps the Cricket Genius screen, which lets the reply through
		thread.setListener(AppController.getInstance().getGeniusForm());
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for registration.
	 */
	public static void registerUser(ScheduleListener listener, String name, String age, String sex,
			String phoneNumber, String email, String userName, String password, String marketingMsg, String city) {
		// busy is lowered before the query is built.
		AppController.openLink("/UserRegistration");
		AppController.getInstance().busy = false;
		StringBuffer stringBuffer = new StringBuffer();
		// Name, email, user name and password are url-encoded, while phone, age, sex and city go
		// out as given. Each value passed to urlEncode must be non-null, since it reads
		// input.length() first. If encoding throws, the catch prints the trace and the request
		// still goes out with whatever the buffer held at that point.
		try {
			stringBuffer.append("jc=");
			stringBuffer.append(44);
			stringBuffer.append("&phone=");
			stringBuffer.append(phoneNumber);
			stringBuffer.append("&email=");
			stringBuffer.append(urlEncode(email, "utf-8"));
			stringBuffer.append("&name=");
			stringBuffer.append(urlEncode(name, "utf-8"));
			stringBuffer.append("&age=");
			stringBuffer.append(age);
			stringBuffer.append("&sex=");
			stringBuffer.append(sex);
			stringBuffer.append("&state=");
			stringBuffer.append(city);
			stringBuffer.append("&uname=");
			stringBuffer.append(urlEncode(userName, "utf-8"));
			stringBuffer.append("&pass=");
			stringBuffer.append(urlEncode(password, "utf-8"));
			stringBuffer.append("&ma=");
			// marketingMsg must be non-null. "Yes" sends ma=Y, "No" sends ma=N, and any other text
			// leaves ma empty.
			if (marketingMsg.equals("Yes")) {
				stringBuffer.append("Y");
			} else if (marketingMsg.equals("No")) {
				stringBuffer.append("N");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/user/user-reg.action";
		ConnectionThread thread = new ConnectionThread(44, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request to update the basic profile.
	 */
	public static void updateBasicProfile(ScheduleListener listener, String name, String age, String sex,
			String phoneNumber, String email, String userName, String password, String marketingMsg, String city) {
		// Sends the same fields as registerUser, but with code 47 and the update path. Every value
		// goes into the query as given, with no encoding step.
		AppController.openLink("/UpdateBasicProfile");
		AppController.getInstance().busy = false;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(47);
		stringBuffer.append("&email=");
		stringBuffer.append(email);
		stringBuffer.append("&name=");
		stringBuffer.append(name);
		stringBuffer.append("&phone=");
		stringBuffer.append(phoneNumber);
		stringBuffer.append("&age=");
		stringBuffer.append(age);
		stringBuffer.append("&sex=");
		stringBuffer.append(sex);
		stringBuffer.append("&uname=");
		stringBuffer.append(userName);
		stringBuffer.append("&pass=");
		stringBuffer.append(password);
		stringBuffer.append("&state=");
		stringBuffer.append(city);
		stringBuffer.append("&ma=");
		if (marketingMsg.equals("Yes")) {
			stringBuffer.append("Y");
		} else if (marketingMsg.equals("No")) {
			stringBuffer.append("N");
		}
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/user/user-pro-update.action";
		ConnectionThread thread = new ConnectionThread(47, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request to send match status.
	 */
	public static void sendMatchStatus(ScheduleListener listener) {
		// The match id is read from the static CurrentMatchesScreen.matchId, not from the score
		// form.
		AppController.openLink("/SendMatchStatus");
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		StringBuffer stringBuffer = new StringBuffer();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/send-match-status.action";
		stringBuffer.append("jc=5&mi=");
		stringBuffer.append(CurrentMatchesScreen.matchId);
		ConnectionThread thread = new ConnectionThread(5, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for live score update.
	 */
	public static void requestLiveUpdate(ScheduleListener forms, int validationID, long delay) {
		// A state of 0 logs the live score card screen and any other state logs the match info
		// screen. The state itself is also sent as minfo.
		if (AppController.getInstance().state == 0) {
			AppController.openLink("/LiveScoreCard");
		} else {
			AppController.openLink("/MatchInfo");
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(1);
		stringBuffer.append("&minfo=");
		stringBuffer.append(AppController.getInstance().state);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationID);
		stringBuffer.append("&tz=");
		// The time zone id is sent only when string table entry 18 equals "F". Otherwise tz stays
		// empty and the query ends in &tz=. The current matches, fixtures, recent score card and
		// tournament requests use the same rule.
		if ((AppController.getInstance().stringTable.getValue(18)).equals("F")) {
			stringBuffer.append(AppController.getInstance().getTimeZoneId());
		} else {
			stringBuffer.append("");
		}
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/live-update.action";
		ConnectionThread thread = new ConnectionThread(1, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		// delay is copied into m_lStartDelay before start(), so it is in place when the thread
		// runs. requestCommentary and requestCurrentMatches do the same with their delay argument.
		thread.m_lStartDelay = delay;
		thread.setListener(forms);
		forms.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for current matches.
	 */
	public static void requestCurrentMatches(ScheduleListener listener, long delay) {
		// The query is jc=10&series=40&tz= followed by the optional time zone id.
		AppController.openLink("/CurrentMatches");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(10);
		stringBuffer.append("&series=40");
		stringBuffer.append("&tz=");
		if ((AppController.getInstance().stringTable.getValue(18)).equals("F")) {
			stringBuffer.append(AppController.getInstance().getTimeZoneId());
		} else {
			stringBuffer.append("");
		}
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/live-matches.action";
		ConnectionThread thread = new ConnectionThread(10, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.m_lStartDelay = delay;
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for user feedback.
	 */
	public static void sendUserFeedback(ScheduleListener listener, String suggSub, String suggDesc,
			String countryCode, String stateCode, String subs) {
		AppController.openLink("/CC-UserFeedBack");
		StringBuffer stringBuffer = new StringBuffer();
		try {
			// Only the subject and description are encoded, and only when non-null; a null one is
			// appended by StringBuffer as the text null. If encoding fails, each value keeps
			// whatever form it had at that point.
			if (suggSub != null) {
				suggSub = urlEncode(suggSub, "utf-8");
			}
			if (suggDesc != null) {
				suggDesc = urlEncode(suggDesc, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			// values are sent unencoded
		}
		stringBuffer.append("suggsub=");
		stringBuffer.append(suggSub);
		stringBuffer.append("&suggdesc=");
		stringBuffer.append(suggDesc);
		// subs is appended raw right after the description, with no key or separator, so any & and
		// key it needs must already be in the string. countryCode and stateCode add cid and st
		// only when they are non-null.
		stringBuffer.append(subs);
		if (countryCode != null) {
			stringBuffer.append("&cid=");
			stringBuffer.append(countryCode);
		}
		if (stateCode != null) {
			stringBuffer.append("&st=");
			stringBuffer.append(stateCode);
		}
		// This query has no jc key; the code 45 goes only to the thread.
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/user/user-suggestion.action";
		// sent once: 46 is the polled commentary's code
		ConnectionThread thread = new ConnectionThread(45, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for recent matches.
	 */
	public static void requestRecentMatches(ScheduleListener listener) {
		// Sends jc=8 with series 40, and the same 8 is the thread's code.
		AppController.openLink("/RecentMatches");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(8);
		stringBuffer.append("&series=40");
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/recentmatches/recent-matches-list.action";
		ConnectionThread thread = new ConnectionThread(8, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for results.
	 */
	public static void requestResults(ScheduleListener listener) {
		// Same shape as the recent matches request, but with code 16 and the series list path.
		AppController.openLink("/Results");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(16);
		stringBuffer.append("&series=40");
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/recentmatches/recent-series-list.action";
		ConnectionThread thread = new ConnectionThread(16, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for fixtures.
	 */
	public static void requestFixtures(ScheduleListener listener) {
		// Code 2 with series 40, followed by the time zone rule described in requestLiveUpdate.
		AppController.openLink("/FixtureScreen");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(2);
		stringBuffer.append("&series=40");
		stringBuffer.append("&tz=");
		if ((AppController.getInstance().stringTable.getValue(18)).equals("F")) {
			stringBuffer.append(AppController.getInstance().getTimeZoneId());
		} else {
			stringBuffer.append("");
		}
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/calendar.action";
		ConnectionThread thread = new ConnectionThread(2, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for live full score card.
	 */
	public static void requestLiveFullScoreCard(ScheduleListener listener, int validationID) {
		// validationID goes out as mi, and 7 is used both as jc and as the thread's code.
		AppController.openLink("/FullScoreCard-LiveMatch");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(7);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationID);
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/full-score-card.action";
		ConnectionThread thread = new ConnectionThread(7, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for recent match full score card.
	 */
	public static void requestRecentFullScoreCard(ScheduleListener listener, int validationID) {
		// minfo carries the controller state here too. When entry 18 is not "F", nothing follows
		// tz=, which matches what the else branches produce elsewhere.
		AppController.openLink("/FullScoreCard-RecentMatch");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(9);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationID);
		stringBuffer.append("&minfo=");
		stringBuffer.append(AppController.getInstance().state);
		stringBuffer.append("&tz=");
		if ((AppController.getInstance().stringTable.getValue(18)).equals("F")) {
			stringBuffer.append(AppController.getInstance().getTimeZoneId());
		}

		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/recentmatches/recent-match-data.action";
		ConnectionThread thread = new ConnectionThread(9, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for match graph.
	 */
	public static void requestMatchGraph(ScheduleListener listener, int validationID, int graphType) {
		// graphType is sent as gc along with the canvas size. Match 9, graph type 2 and a 240 by
		// 320 canvas give jc=3&mi=9&gc=2&res=240_320.
		AppController.openLink("/MatchGraph");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(3);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationID);
		stringBuffer.append("&gc=");
		stringBuffer.append(graphType);
		stringBuffer.append("&res=");
		stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/overs-graph-data.action";
		ConnectionThread thread = new ConnectionThread(3, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for squads list of a particular team.
	 */
	public static void requestSquadsList(ScheduleListener listener, String teamName, int validationID) {
		// teamName is appended as given, with no encoding.
		AppController.openLink("/SquadsList");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(26);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationID);
		stringBuffer.append("&tn=");
		stringBuffer.append(teamName);

		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/squad.action";
		ConnectionThread thread = new ConnectionThread(26, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request to fetch player profile.
	 */
	public static void requestPlayerProfile(ScheduleListener listener, int id, int validationID) {
		// Here m_bRunning is set before the listener links rather than after. All three happen
		// before start(), so the running thread sees the same state either way.
		AppController.openLink("/PlayerProfile");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(21);
		stringBuffer.append("&pid=");
		stringBuffer.append(id);
		stringBuffer.append("&tn=");
		stringBuffer.append(AppController.getInstance().emptyText);
		stringBuffer.append("&mi=");
		stringBuffer.append(validationID);
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/live/player-profile.action";
		ConnectionThread thread = new ConnectionThread(21, stringBuffer.toString(), strUrl,
				AppController.getInstance().lastSyncTime);
		thread.m_bRunning = true;
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.start();
	}

	/**
	 * Request for tournament results.
	 */
	public static void requestTournamentResult(ScheduleListener listener, int tournID, int seriesID, int isTournament) {
		// isTournament, tournID and seriesID go out as isTor, tid and type, together with the
		// controller state as minfo.
		AppController.openLink("/TournamentResult");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=");
		stringBuffer.append(15);
		stringBuffer.append("&isTor=");
		stringBuffer.append(isTournament);
		stringBuffer.append("&tid=");
		stringBuffer.append(tournID);
		stringBuffer.append("&minfo=");
		stringBuffer.append(AppController.getInstance().state);
		stringBuffer.append("&type=");
		stringBuffer.append(seriesID);
		stringBuffer.append("&tz=");
		if ((AppController.getInstance().stringTable.getValue(18)).equals("F")) {
			stringBuffer.append(AppController.getInstance().getTimeZoneId());
		} else {
			stringBuffer.append("");
		}
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		String strUrl = baseUrl;
		strUrl = strUrl + "/recentmatches/recent-series-data.action";
		ConnectionThread thread = new ConnectionThread(15, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request for alert message.
	 */
	public static void requestAlertMessage(String alertId, String messageId, String userReadStatus) {
		// The alert screen is logged on every call. After that only the first non-null of alertId,
		// messageId and userReadStatus is acted on. alertId takes priority even when it is none of
		// P, Q or M, and in that case nothing is sent.
		AppController.openLink("/SpecificAlertMessage");
		if (null != alertId) {
			if (alertId.equals("P")) {
				// The poll id comes from readAd(1, matchId). This branch, like the message and
				// general alert branches, starts its thread with no listener and without
				// refreshing lastSyncTime.
				String pid = AppController.getInstance().getMatchListForm().readAd(1,
						AppController.getInstance().getScoreForm().matchId);
				AppController.openLink("/Poll");
				AppController.getInstance().busy = true;
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("jc=");
				stringBuffer.append(18);
				stringBuffer.append("&pid=");
				stringBuffer.append(pid);
				stringBuffer.append("&mi=");
				stringBuffer.append(AppController.getInstance().getScoreForm().matchId);
				stringBuffer.append("&res=");
				stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());
				String strUrl = baseUrl;
				strUrl = strUrl + "/pool/pool.action";
				ConnectionThread thread = new ConnectionThread(18, stringBuffer.toString(),
						strUrl, AppController.getInstance().lastSyncTime);
				thread.m_bRunning = true;
				thread.start();

			} else if (alertId.equals("Q")) {
				String quizId = AppController.getInstance().getMatchListForm().readAd(2,
						AppController.getInstance().getScoreForm().matchId);
				// Quiz alerts hand off to requestQuiz with the stored quiz id and fl set to 1;
				// requestQuiz logs its own screen and sets busy itself.
				requestQuiz(quizId, 1);
			} else if (alertId.equals("M")) {
				// readAd(3, matchId) supplies the message id, which is sent as mid.
				String msgId = AppController.getInstance().getMatchListForm().readAd(3,
						AppController.getInstance().getScoreForm().matchId);
				AppController.openLink("/Message");
				AppController.getInstance().busy = true;
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("jc=");
				stringBuffer.append(22);
				stringBuffer.append("&mid=");
				stringBuffer.append(msgId);
				stringBuffer.append("&mi=");
				stringBuffer.append(AppController.getInstance().getScoreForm().matchId);
				stringBuffer.append("&res=");
				stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());

				String strUrl = baseUrl;
				strUrl = strUrl + "/message/message.action";
				ConnectionThread thread = new ConnectionThread(22, stringBuffer
						.toString(), strUrl, AppController.getInstance().lastSyncTime);
				thread.m_bRunning = true;
				thread.start();
			}
		} else if (null != messageId) {
			// Only G is handled, and any other messageId sends nothing. aid comes from string
			// table entry 5, and all three stored ids are sent together.
			if (messageId.equals("G")) {
				String mias = AppController.getInstance().stringTable.getValue(5);
				AppController.getInstance().busy = true;
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("jc=");
				stringBuffer.append(30);
				stringBuffer.append("&aid=");
				stringBuffer.append(mias);
				stringBuffer.append("&pid=");
				stringBuffer.append(AppController.getInstance().getMatchListForm().readAd(1,
						AppController.getInstance().getScoreForm().matchId));
				stringBuffer.append("&qid=");
				stringBuffer.append(AppController.getInstance().getMatchListForm().readAd(2,
						AppController.getInstance().getScoreForm().matchId));
				stringBuffer.append("&mid=");
				stringBuffer.append(AppController.getInstance().getMatchListForm().readAd(3,
						AppController.getInstance().getScoreForm().matchId));
				stringBuffer.append("&mi=");
				stringBuffer.append(AppController.getInstance().getScoreForm().matchId);
				stringBuffer.append("&res=");
				stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());

				String strUrl = baseUrl;
				strUrl = strUrl + "/alert/general-alert.action";
				ConnectionThread thread = new ConnectionThread(30, stringBuffer
						.toString(), strUrl, AppController.getInstance().lastSyncTime);
				thread.m_bRunning = true;
				thread.start();
			}
		} else if ((null != userReadStatus && userReadStatus.equals("U"))) {
			// Reached only when alertId and messageId are both null and userReadStatus is U. The
			// query holds just the match id and the canvas size.
			AppController.getInstance().busy = true;
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("jc=");
			stringBuffer.append(17);
			stringBuffer.append("&mi=");
			stringBuffer.append(AppController.getInstance().getScoreForm().matchId);
			stringBuffer.append("&res=");
			stringBuffer.append(AppController.getInstance().canvas.getWidth() + "_" + AppController.getInstance().canvas.getHeight());

			String strUrl = baseUrl;
			strUrl = strUrl + "/message/user-message.action";
			ConnectionThread thread = new ConnectionThread(17, stringBuffer.toString(),
					strUrl, AppController.getInstance().lastSyncTime);
			thread.m_bRunning = true;
			thread.start();
		}
	}

	/**
	 * Request for user login.
	 */
	public static void signIn(ScheduleListener listener, String userName, String password, String email) {
		// User name and password are encoded separately, so a failure on one still leaves the
		// other encoded. A value keeps its raw text if urlEncode throws; a null value throws
		// inside urlEncode, is caught the same way and is then appended as null.
		AppController.openLink("/UserSignin");
		String strUrl = baseUrl;
		strUrl = strUrl + "/user/user-signin.action";
		StringBuffer stringBuffer = new StringBuffer();
		try {
			userName = urlEncode(userName, "utf-8");
		} catch (Exception e) {
			// the user name is sent unencoded
		}
		try {
			password = urlEncode(password, "utf-8");
		} catch (Exception e) {
			// the password is sent unencoded
		}
		stringBuffer.append("jc=44&uname=");
		stringBuffer.append(userName);
		stringBuffer.append("&pass=");
		stringBuffer.append(password);
		// email is appended with no key or separator, so any key and & it needs must already be in
		// the string.
		stringBuffer.append(email);
		AppController.getInstance().lastSyncTime = System.currentTimeMillis();
		ConnectionThread thread = new ConnectionThread(44, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * Request to get forgot password credentials.
	 */
	public static void requestForgotPassword(ScheduleListener listener, int searchType, String searchValue) {
		// lastSyncTime is not refreshed here. searchType and searchValue go out as stype and
		// svalue, with the value unencoded. Code 44 is also used by registration and sign-in.
		AppController.openLink("/ForgetPassword");
		String strUrl = baseUrl;
		strUrl = strUrl + "/user/user-forgot-password.action";
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("jc=44&stype=");
		stringBuffer.append(searchType);
		stringBuffer.append("&svalue=");
		stringBuffer.append(searchValue);
		ConnectionThread thread = new ConnectionThread(44, stringBuffer.toString(),
				strUrl, AppController.getInstance().lastSyncTime);
		thread.setListener(listener);
		listener.setLoader(thread);
		thread.m_bRunning = true;
		thread.start();
	}

	/**
	 * The characters urlEncode copies directly: ASCII digits and letters, space, '-', '_', '.' and
	 * '*'. Space is in the list so the encoder can turn it into '+'.
	 */
	private static String unreservedChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ -_.*";

	/**
	 * Encodes the string.
	 */
	private static String urlEncode(String input, String enc) throws UnsupportedEncodingException {
		// A null or blank encoding name throws UnsupportedEncodingException, and so does a name
		// that OutputStreamWriter rejects. input must be non-null.
		if (enc != null && !enc.trim().equals("")) {
			// needToChange records whether any character was altered; if none was, the original
			// input object is returned. "abc" comes back unchanged, while "a b" becomes "a+b".
			boolean needToChange = false;
			boolean wroteUnencodedChar = false;
			// out starts at the input length, but each encoded byte takes three characters, so the
			// buffer can grow.
			StringBuffer out = new StringBuffer(input.length());
			ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
			// buf holds the encoded bytes of one character, or one surrogate pair, at a time. It
			// is reset after each, so no bytes carry over to the next character.
			OutputStreamWriter writer = new OutputStreamWriter(buf, enc);
			for (int i = 0; i < input.length(); i++) {
				int c = (int) input.charAt(i);
				if (isUnreserved(c)) {
					if (c == ' ') {
						c = '+';
						needToChange = true;
					}
					out.append((char) c);
					wroteUnencodedChar = true;
				} else {
					try {
						// After any directly copied character, a new writer is made over the same
						// buffer before the next encoded character is written.
						if (wroteUnencodedChar) {
							writer = new OutputStreamWriter(buf, enc);
							wroteUnencodedChar = false;
						}
						writer.write(c);
						// A high surrogate followed by a low surrogate is written as one pair and
						// i moves past the low one, so the encoder sees a whole code point. A lone
						// high surrogate is written on its own.
						if (c >= 0xD800 && c <= 0xDBFF) {
							if (i + 1 < input.length()) {
								int d = (int) input.charAt(i + 1);
								if (d >= 0xDC00 && d <= 0xDFFF) {
									writer.write(d);
									i++;
								}
							}
						}
						// flush moves the writer's bytes into buf; without it, buf could still be
						// empty when it is read below.
						writer.flush();
					} catch (IOException e) {
						// If a write fails, the buffer is cleared and the character is dropped
						// from the output, and this path does not set needToChange.
						buf.reset();
						continue;
					}
					// Each byte becomes '%' followed by the HexUtil.toHexChar results for its high
					// and then low four bits. The & 0xf after the shift undoes sign extension. For
					// 'é', UTF-8 gives 0xC3 0xA9; 0xC3 as a byte is -61, -61 >> 4 is -4, and -4 &
					// 0xf is 12, so the nibbles passed are 12, 3, then 10, 9.
					byte[] ba = buf.toByteArray();
					for (int j = 0; j < ba.length; j++) {
						out.append('%');
						out.append(HexUtil.toHexChar(ba[j] >> 4 & 0xf, 16));
						out.append(HexUtil.toHexChar(ba[j] & 0xf, 16));
					}
					buf.reset();
					needToChange = true;
				}
			}
			return needToChange ? out.toString() : input;
		} else {
			throw new UnsupportedEncodingException("Encoding is not provided.");
		}
	}

	/**
	 * Checks whether a character is unreserved
	 */
	private static boolean isUnreserved(int c) {
		// Checks c against each entry of unreservedChars in turn, at most 67 comparisons, and
		// stops at the first match.
		boolean isUnReserved;
		int count = unreservedChars.length();
		isUnReserved = false;
		for (int i = 0; i < count; i++) {
			if (unreservedChars.charAt(i) == c) {
				isUnReserved = true;
				break;
			}
		}
		return isUnReserved;
	}
}
