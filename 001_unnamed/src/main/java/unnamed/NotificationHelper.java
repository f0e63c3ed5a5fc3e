/*
 * Builds query strings for server actions and hands each one to a new ServerRequestThread, which
 * it starts at once. Each request URL is baseUrl plus an action path. Most query strings begin
 * with jc= and carry the same job code that is passed to the thread's constructor. Methods that
 * take an AdLoadListener register it as the thread's response handler and pass the thread to its
 * onResponse before starting it; the reply, quiz and poll methods start threads with no handler.
 * Shared state lives on the AppContext singleton: most methods first stamp startTime with the
 * current clock, several set hasPendingUpdate, and the two reply methods also write the static
 * jobCode.
 */
package unnamed;

import com.rennevan.autumn.main.AppContext;
import com.rennevan.autumn.main.MainMidlet;

import java.io.UnsupportedEncodingException;

/**
 * Has only static members and no state of its own beyond the two static fields. Each request
 * method builds its own StringBuffer and ServerRequestThread, so one call's query never leaks into
 * the next.
 */
public final class NotificationHelper {

	/**
	 * Job code shared by sendReply and sendQuizReply. Each overwrites it in its messageType branch
	 * and then reads it twice, once for the jc= pair and once for the thread constructor. It
	 * starts at 0 and is never reset, so afterwards it holds the last reply's code.
	 */
	private static byte jobCode = 0;

	/**
	 * Percent-encodes a value for a query string. The string is turned into UTF-8 bytes, and each
	 * byte is either kept or written as % followed by two uppercase hex digits. A null input
	 * returns null, and StringBuffer.append then writes the four letters null into the query.
	 * Example: "a b@" becomes a%20b%40, and "é" (UTF-8 bytes C3 A9) becomes %C3%A9.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return value;
		}
		byte[] bytes;
		try {
			// If the runtime rejects the UTF-8 name, the catch branch falls back to the platform
			// default encoding, and the escaped bytes then depend on that default.
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		// Indexing this string with a value from 0 to 15 gives its hex digit.
		String hex = "0123456789ABCDEF";
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns Java's signed byte into 0..255. For example, byte 0xC3 (−61
			// signed) becomes 195, so c >> 4 stays within 0..15 for the hex lookup.
			int c = bytes[i] & 0xFF;
			// Only ASCII letters, digits and - _ . * pass through unchanged. Everything else is
			// escaped, including ~ and space, which becomes %20 rather than +.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '*') {
				out.append((char) c);
			} else {
				out.append('%');
				// The high nibble is written first, then the low one: 0x40 gives '4' then '0'.
				out.append(hex.charAt(c >> 4));
				out.append(hex.charAt(c & 0x0F));
			}
		}
		return out.toString();
	}
	/**
	 * Root of every request URL here. It is read at each call, so assigning a new value redirects
	 * all later requests, including the ones that write NotificationHelper.baseUrl explicitly.
	 */
	public static String baseUrl = "http://server.example/autumn";

	/**
	 * Sends job code 46 with the series id as tid to the recent-series-types action. startDelay is
	 * set explicitly to 0, whereas requestCommentary sends the same job code with a delay chosen
	 * by the caller.
	 */
	public static void requestRecentSeriesTypes(AdLoadListener inHandler, int seriesId) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 46;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&tid=");
		buffer.append(seriesId);
		// The clock value is first stored on the AppContext singleton and then read back for the
		// thread constructor, so the thread and any later reader of startTime see the same
		// timestamp.
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/recentmatches/recent-series-types.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.startDelay = 0;
		serverThread.setResponseHandler(inHandler);
		// The listener receives the thread object before start() is called, so it has the thread
		// before any work on the new thread begins.
		inHandler.onResponse(serverThread);
		// running is set before start(), so the flag already reads true when the new thread first
		// executes.
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Asks the commentary action for match matchId as mi, using job code 46.
	 */
	public static void requestCommentary(AdLoadListener inHandler, int matchId, int time) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 46;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(matchId);
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/commentry.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		// The caller's time is copied unchanged into startDelay; requestRecentSeriesTypes sets 0
		// at this point.
		serverThread.startDelay = time;
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}
	/**
	 * Requests the seasons list with job code 49 and passes null instead of a query string.
	 * startDelay is not assigned, so it keeps whatever value ServerRequestThread gives it.
	 */
	public static void requestSeasonsList(AdLoadListener inHandler) {
		int jobcode = 49;
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/seasons-list.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, null, remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}
	/**
	 * Requests a news item's detail with job code 37, channelId fixed at 12 and res fixed at
	 * 170_150. newsId is sent as newsItemId.
	 */
	public static void requestNewsDetail(AdLoadListener inHandler, int newsId, int width) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 37;
		buffer.append("jc=");
		buffer.append(jobcode);
		// Stores the job code in the shared NewsConfig.newsJobCode before the request is built, so
		// code reading that field sees 37 from here on until something else writes it.
		NewsConfig.newsJobCode = jobcode;
		buffer.append("&channelId=");
		buffer.append("12");
		buffer.append("&newsItemId=");
		buffer.append(newsId);
		buffer.append("&res=");
		buffer.append("170_150");
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/news/detail-news.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}
	/**
	 * Loads a profile by uid. Unlike most requests, the query has no jc= pair and the thread gets
	 * job code 0. The query is a single pair: uid 7 gives uid=7.
	 */
	public static void requestUserProfile(AdLoadListener inHandler, int uid) {
		int jobcode = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("uid="+uid);
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/user/load-user-profile.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}
	/**
	 * Sends mi, si and ei with job code 0 and no jc= pair. matchId goes out as mi, matchType as si
	 * and count as ei.
	 */
	public static void requestMatchHighlights(AdLoadListener inHandler, int matchId, int matchType, int count) {
		int jobcode = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("&mi=");
		buffer.append(matchId);
		buffer.append("&si=");
		buffer.append(matchType);
		buffer.append("&ei=");
		buffer.append(count);
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/match-high-light.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}
	/**
	 * Job code 4. innings is sent under the key pid and team under tn; team is appended as given,
	 * not through encodeParam.
	 */
	public static void requestWagonGraph(AdLoadListener inHandler, int matchId, int innings, String team) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 4;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(matchId);
		buffer.append("&pid=");
		buffer.append(innings);
		buffer.append("&tn=");
		buffer.append(team);
		buffer.append("&res=");
		// The screen size is sent as width_height, read from the main canvas at call time; a 240
		// by 320 canvas gives res=240_320. Because it is read fresh for each request, it follows
		// any change in canvas size.
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_" + AppContext.getInstance().mainCanvas.getHeight());
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/wagon-graph.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}
	
	/**
	 * Job code 36 with channelId fixed at 12 and res fixed at 32_32. lastNewsItemId is passed to
	 * the query unchanged.
	 */
	public static void requestNewsItem(AdLoadListener inHandler, int newsId, int lastNewsItemId) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 36;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&channelId=");
		buffer.append(12);
		buffer.append("&lastNewsItemId=");
		buffer.append(lastNewsItemId);
		buffer.append("&res=");
		buffer.append("32_32");
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/news/news-item.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Builds a complete URL with the query inline and hands it to
	 * MainMidlet.performPlateformRequest instead of a ServerRequestThread. No listener is involved
	 * and startTime is not touched. Example: fileItemId 5 gives
	 * baseUrl/downloader.action?jc=41&fid=5&ivu=Y&uc= followed by preference value 0.
	 */
	public static void openDownloadPage(int fileItemId) {
		String url = baseUrl + "/downloader.action";
		StringBuffer buff = new StringBuffer();
		buff.append(url);
		buff.append("?");
		buff.append("jc=");
		buff.append(41);

		buff.append("&");
		buff.append("fid=");
		buff.append(fileItemId);

		buff.append("&");
		buff.append("ivu=Y");
		buff.append("&");
		buff.append("uc=");
		buff.append(AppContext.getInstance().prefs.getValue(0));

		url = buff.toString();

		try {
			// A fileItemId of -1 still builds the URL but sends nothing. Any exception from the
			// platform request is caught, and the midlet repaints the screen instead of letting it
			// propagate.
			if (fileItemId != -1)
				MainMidlet.performPlateformRequest(url);
		} catch (Exception e) {
			AppContext.getInstance().midlet.repaintScreen();
		}
	}

	/**
	 * Job code 40. Sends cid, the device code from DeviceInfo, pn, tRes fixed at 45_45, the canvas
	 * size as res, and pSize. page and pageSize are passed unchanged, so any paging arithmetic
	 * belongs to the caller.
	 */
	public static void requestDownloadCategoryList(AdLoadListener inHandler, int categoryId, int page, int pageSize) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 40;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&cid=");
		buffer.append(categoryId);
		buffer.append("&dc=");
		buffer.append(DeviceInfo.getDeviceCode());
		buffer.append("&pn=");
		buffer.append(page);
		buffer.append("&tRes=");
		buffer.append("45_45");
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_" + AppContext.getInstance().mainCanvas.getHeight());
		buffer.append("&pSize=");
		buffer.append(pageSize);
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/download/download-selected-cat-list.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Submits a reply whose action and job code depend on the menu codes' messageType: 9 selects
	 * the pool-reply action with code 19, 8 the general-alert poll reply with 31, and any other
	 * value the general-alert comment reply with 34. The chosen code goes into the static jobCode
	 * before use, and no listener is attached to the thread.
	 */
	public static void sendReply(int replyId, int pollId, String userEmail) {
		// hasPendingUpdate is set to true before the request is even built.
		AppContext.getInstance().hasPendingUpdate = true;
		StringBuffer buffer = new StringBuffer();

		String remoteUrl = null;
		// getMenuCodes() is called again for each comparison, so the branch reflects messageType
		// as read at each test.
		if (AppContext.getInstance().getMenuCodes().messageType == 9) {
			jobCode = 19;
			remoteUrl = NotificationHelper.baseUrl + "/pool/pool-reply.action";
		} else if (AppContext.getInstance().getMenuCodes().messageType == 8) {
			jobCode = 31;
			remoteUrl = NotificationHelper.baseUrl + "/alert/reply-general-alert-poll.action";
		} else {
			jobCode = 34;
			remoteUrl = NotificationHelper.baseUrl + "/alert/reply-gen-alert-comment.action";
		}

		buffer.append("jc=");
		buffer.append(jobCode);
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_" + AppContext.getInstance().mainCanvas.getHeight());
		buffer.append("&ua=");
		buffer.append(replyId);
		buffer.append("&pid=");
		buffer.append(pollId);
		buffer.append("&mi=");
		// The match id comes from the static ErrorScreen.matchId, not from a parameter, so the
		// request carries whatever value that field holds at call time.
		buffer.append(ErrorScreen.matchId);
		buffer.append("&email=");
		// Only the email goes through encodeParam, since replyId and pollId are ints. A null email
		// is sent as the text null.
		buffer.append(encodeParam(userEmail));

		// startTime is not refreshed here, so the thread receives whatever value the last request
		// stored on AppContext.
		ServerRequestThread serverThread = new ServerRequestThread(jobCode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Same flow as sendReply, for quizzes: messageType 11 selects quiz-reply with code 29, 15
	 * selects the general-alert quiz reply with 32, and any other value the open-quiz alert reply
	 * with 33. Here email is appended before mi, the reverse of sendReply's order.
	 */
	public static void sendQuizReply(int replyId, int quizId, String userEmail) {
		AppContext.getInstance().hasPendingUpdate = true;
		StringBuffer buffer = new StringBuffer();

		String remoteUrl = null;
		if (AppContext.getInstance().getMenuCodes().messageType == 11) {
			jobCode = 29;
			remoteUrl = NotificationHelper.baseUrl + "/quiz/quiz-reply.action";
		} else if (AppContext.getInstance().getMenuCodes().messageType == 15) {
			jobCode = 32;
			remoteUrl = NotificationHelper.baseUrl + "/alert/reply-gen-alert-quiz.action";
		} else {
			jobCode = 33;
			remoteUrl = NotificationHelper.baseUrl + "/alert/reply-gen-alert-open-quiz.action";
		}

		buffer.append("jc=");
		buffer.append(jobCode);
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_" + AppContext.getInstance().mainCanvas.getHeight());
		buffer.append("&ua=");
		buffer.append(replyId);
		buffer.append("&qid=");
		buffer.append(quizId);
		buffer.append("&email=");
		buffer.append(encodeParam(userEmail));

		buffer.append("&mi=");
		buffer.append(ErrorScreen.matchId);

		ServerRequestThread serverThread = new ServerRequestThread(jobCode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Fetches a quiz question with job code 24. quizId is a String appended without encoding, and
	 * questionIndex goes out as fl. showStartProgress is copied straight into hasPendingUpdate, so
	 * passing false clears a flag an earlier call may have set.
	 */
	public static void requestQuiz(String quizId, int questionIndex, boolean showStartProgress) {
		AppContext.getInstance().hasPendingUpdate = showStartProgress;
		StringBuffer buffer = new StringBuffer();
		int jobcode = 24;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&qid=");
		buffer.append(quizId);
		buffer.append("&fl=");
		buffer.append(questionIndex);
		buffer.append("&mi=");
		buffer.append(ErrorScreen.matchId);
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_" + AppContext.getInstance().mainCanvas.getHeight());

		String remoteUrl = baseUrl + "/quiz/quiz.action";
		// Like the reply methods, this reuses the stored startTime and starts the thread without a
		// response handler.
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Registers a user with job code 44, after first clearing hasPendingUpdate. email, name and
	 * state go through encodeParam, while phone, age and gender are appended as given; a name "Ann
	 * Lee" is sent as name=Ann%20Lee. The ma value is read from preference slot 32 at call time.
	 */
	public static void requestUserRegistration(AdLoadListener inHandler, String phone, String email, String name,
			String age, String gender, String state) {
		AppContext.getInstance().hasPendingUpdate = false;
		StringBuffer buffer = new StringBuffer();
		int jobcode = 44;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&phone=");
		buffer.append(phone);
		buffer.append("&email=");
		buffer.append(encodeParam(email));
		buffer.append("&name=");
		buffer.append(encodeParam(name));
		buffer.append("&age=");
		buffer.append(age);
		buffer.append("&sex=");
		buffer.append(gender);
		buffer.append("&state=");
		buffer.append(encodeParam(state));
		buffer.append("&ma=");
		buffer.append(AppContext.getInstance().prefs.getValue(32));

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/user/user-reg.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Same fields and encoding rules as requestUserRegistration, but with job code 47 and the
	 * profile-update action. The query follows the append order (email, name, phone, ...), not the
	 * argument order.
	 */
	public static void requestUserProfileUpdate(AdLoadListener inHandler, String email, String name, String phone,
			String age, String gender, String state) {
		AppContext.getInstance().hasPendingUpdate = false;
		StringBuffer buffer = new StringBuffer();
		int jobcode = 47;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&email=");
		buffer.append(encodeParam(email));
		buffer.append("&name=");
		buffer.append(encodeParam(name));
		buffer.append("&phone=");
		buffer.append(phone);
		buffer.append("&age=");
		buffer.append(age);
		buffer.append("&sex=");
		buffer.append(gender);
		buffer.append("&state=");
		buffer.append(encodeParam(state));
		buffer.append("&ma=");
		buffer.append(AppContext.getInstance().prefs.getValue(32));

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/user/user-pro-update.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/*
	 * get live update data with interval based on frequency
	 */
	public static void requestLiveUpdate(AdLoadListener inHandler, int matchId, long time) {
		// Job code 1. mi is the match and minfo is the app's currentPage.
		StringBuffer buffer = new StringBuffer();
		int jobcode = 1;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(matchId);

		buffer.append("&minfo=");
		buffer.append(AppContext.getInstance().currentPage);

		// The tz= key is always written. A time zone id follows only when preference slot 20 reads
		// exactly "0"; for any other stored value nothing follows the key.
		buffer.append("&tz=");
		String tz = AppContext.getInstance().prefs.getValue(20);
		if (tz.equals("0")) {
			buffer.append(AppContext.getInstance().getTimeZoneId());
		}
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/live-update.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.startDelay = time;
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 10. Unlike requestLiveUpdate, both the &tz= key and its value are added only when
	 * preference slot 20 reads "0"; otherwise the whole query is jc=10. time is copied into
	 * startDelay.
	 */
	public static void requestLiveMatches(AdLoadListener inHandler, long time) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 10;
		buffer.append("jc=");
		buffer.append(jobcode);
		String tz = AppContext.getInstance().prefs.getValue(20);
		if (tz.equals("0")) {
			buffer.append("&tz=");
			buffer.append(AppContext.getInstance().getTimeZoneId());
		}
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/live-matches.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.startDelay = time;
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Posts a suggestion with job code 0 and no jc= pair. Title and description are
	 * percent-encoded, so a title "Hi there" gives suggsub=Hi%20there.
	 */
	public static void sendSuggestion(AdLoadListener inHandler, String title, String description) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 0;
		buffer.append("suggsub=");
		buffer.append(encodeParam(title));
		buffer.append("&suggdesc=");
		buffer.append(encodeParam(description));
		buffer.append("&ivu=");
		// ivu is Y when AppContext.platformName is non-null and N otherwise; the name's content is
		// not sent.
		if (AppContext.platformName != null) {
			buffer.append("Y");
		} else {
			buffer.append("N");
		}

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/user/user-suggestion.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Sends page number pn and page size ps to the leader-board action, e.g. pn=1&ps=10. The job
	 * code 49 goes only to the thread constructor, not into the query.
	 */
	public static void requestLeaderBoard(AdLoadListener inHandler, int pn, int ps) {
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/leader-board.action";
		StringBuffer buffer = new StringBuffer();
		buffer.append("pn=");
		buffer.append(pn);
		buffer.append("&ps=");
		buffer.append(ps);
		ServerRequestThread serverThread = new ServerRequestThread(49, buffer.toString(), remoteUrl, AppContext
				.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Same as requestLeaderBoard except for the my-points action path.
	 */
	public static void requestMyPoints(AdLoadListener inHandler, int pn, int ps) {
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/my-points.action";
		StringBuffer buffer = new StringBuffer();
		buffer.append("pn=");
		buffer.append(pn);
		buffer.append("&ps=");
		buffer.append(ps);
		ServerRequestThread serverThread = new ServerRequestThread(49, buffer.toString(), remoteUrl, AppContext
				.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Same action as requestLeaderBoard with an extra sid pair, e.g. pn=1&ps=10&sid=3.
	 */
	public static void requestLeaderBoardBySeries(AdLoadListener inHandler, int pn, int ps, int sid) {
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/leader-board.action";
		StringBuffer buffer = new StringBuffer();
		buffer.append("pn=");
		buffer.append(pn);
		buffer.append("&ps=");
		buffer.append(ps);
		buffer.append("&sid=");
		buffer.append(sid);
		ServerRequestThread serverThread = new ServerRequestThread(49, buffer.toString(), remoteUrl, AppContext
				.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();

	}

	/**
	 * Sends only jc=8, with no other parameters, to the recent-matches-list action.
	 */
	public static void requestRecentMatchesList(AdLoadListener inHandler) {

		StringBuffer buffer = new StringBuffer();
		int jobcode = 8;
		buffer.append("jc=");
		buffer.append(jobcode);
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/recentmatches/recent-matches-list.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Sends only jc=16 to the recent-series-list action.
	 */
	public static void requestRecentSeriesList(AdLoadListener inHandler) {

		StringBuffer buffer = new StringBuffer();
		int jobcode = 16;
		buffer.append("jc=");
		buffer.append(jobcode);
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/recentmatches/recent-series-list.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 2. The caller's tz string is appended without encoding, and unlike the live methods
	 * it is sent whatever preference slot 20 holds.
	 */
	public static void requestCalendar(AdLoadListener inHandler, String tz) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 2;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&tz=");
		buffer.append(tz);

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/calendar.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 7 with the match id as mi; no screen size or time zone is sent.
	 */
	public static void requestFullScoreCard(AdLoadListener inHandler, int matchId) {

		StringBuffer buffer = new StringBuffer();
		int jobcode = 7;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(matchId);

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/full-score-card.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 9. Builds mi, minfo and the conditional tz value exactly as requestLiveUpdate does,
	 * but targets the recent-match-data action and leaves startDelay unassigned.
	 */
	public static void requestRecentMatchData(AdLoadListener inHandler, int matchId) {

		StringBuffer buffer = new StringBuffer();
		int jobcode = 9;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(matchId);
		buffer.append("&minfo=");
		buffer.append(AppContext.getInstance().currentPage);

		buffer.append("&tz=");
		String tz = AppContext.getInstance().prefs.getValue(20);
		if (tz.equals("0")) {
			buffer.append(AppContext.getInstance().getTimeZoneId());
		}

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/recentmatches/recent-match-data.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 3. sortOrder goes out under the key gc, and the canvas size as res.
	 */
	public static void requestOversGraph(AdLoadListener inHandler, int matchId, int sortOrder) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 3;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(matchId);
		buffer.append("&gc=");
		buffer.append(sortOrder);
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_" + AppContext.getInstance().mainCanvas.getHeight());
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/overs-graph-data.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 26. teamId is sent under the key mi, and teamName as tn without encoding.
	 */
	public static void requestSquad(AdLoadListener inHandler, String teamName, int teamId) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 26;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&mi=");
		buffer.append(teamId);
		buffer.append("&tn=");
		buffer.append(teamName);

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/squad.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 21 with pid, mi and tn. Here running is set before the handler is attached, unlike
	 * the other methods, but both steps still happen before start().
	 */
	public static void requestPlayerProfile(AdLoadListener inHandler, int playerId, int matchId, String teamName) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 21;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&pid=");
		buffer.append(playerId);
		buffer.append("&mi=");
		buffer.append(matchId);
		buffer.append("&tn=");
		buffer.append(teamName);

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/live/player-profile.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.running = true;
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.start();
	}

	/**
	 * Job code 15. seriesId goes out as tid, then minfo, then the matchId argument under the key
	 * type, followed by the same conditional tz value as requestLiveUpdate.
	 */
	public static void requestRecentSeriesData(AdLoadListener inHandler, int seriesId, int matchId) {
		StringBuffer buffer = new StringBuffer();
		int jobcode = 15;
		buffer.append("jc=");
		buffer.append(jobcode);
		buffer.append("&tid=");
		buffer.append(seriesId);
		buffer.append("&minfo=");
		buffer.append(AppContext.getInstance().currentPage);
		buffer.append("&type=");
		buffer.append(matchId);

		buffer.append("&tz=");
		String tz = AppContext.getInstance().prefs.getValue(20);
		if (tz.equals("0")) {
			buffer.append(AppContext.getInstance().getTimeZoneId());
		}

		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/recentmatches/recent-series-data.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Chooses at most one request from three flags in priority order: isPools is examined first,
	 * isQuiz only when isPools is null, and isMessage only when both are null. A non-null flag
	 * with an unrecognised value sends nothing and does not fall through to the next flag. Ids
	 * come from the record store helper, keyed by ErrorScreen.matchId.
	 */
	public static void requestPoolOrMessage(String isPools, String isQuiz, String isMessage) {
		if (isPools != null) {
			if (isPools.equals("P")) {
				String remoteUrl = null;
				int jobcode = 0;
				// Record store key 1 for the current match supplies the pid value. It is appended
				// as returned, so a null result would appear as the text null.
				String pollId = AppContext.getInstance().getRecordStoreHelper().getValue(1, ErrorScreen.matchId);
				final StringBuffer buffer = new StringBuffer();
				remoteUrl = NotificationHelper.baseUrl + "/pool/pool.action";
				jobcode = 18;
				// hasPendingUpdate is set before the thread starts, as in the other requests that
				// have no handler.
				AppContext.getInstance().hasPendingUpdate = true;
				buffer.append("jc=");
				buffer.append(jobcode);
				buffer.append("&pid=");
				buffer.append(pollId);
				buffer.append("&mi=");
				buffer.append(ErrorScreen.matchId);
				buffer.append("&res=");
				buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_"
						+ AppContext.getInstance().mainCanvas.getHeight());

				ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
						AppContext.getInstance().startTime);
				serverThread.running = true;
				serverThread.start();
			} else if (isPools.equals("Q")) {
				String quizId = AppContext.getInstance().getRecordStoreHelper().getValue(2, ErrorScreen.matchId);
				// The quiz branch delegates to requestQuiz, starting at question 1 with
				// hasPendingUpdate set to true.
				requestQuiz(quizId, 1, true);
			} else if (isPools.equals("M")) {

				String remoteUrl = null;
				int jobcode = 0;
				// Record store key 3 supplies the id sent as qid to the message action, together
				// with uc from preference slot 0.
				String messageId = AppContext.getInstance().getRecordStoreHelper().getValue(3, ErrorScreen.matchId);
				final StringBuffer buffer = new StringBuffer();
				remoteUrl = NotificationHelper.baseUrl + "/message/message.action";
				jobcode = 22;
				AppContext.getInstance().hasPendingUpdate = true;
				buffer.append("jc=");
				buffer.append(jobcode);
				buffer.append("&qid=");
				buffer.append(messageId);
				buffer.append("&mi=");
				buffer.append(ErrorScreen.matchId);
				buffer.append("&uc=");
				buffer.append(AppContext.getInstance().prefs.getValue(0));
				buffer.append("&res=");
				buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_"
						+ AppContext.getInstance().mainCanvas.getHeight());

				ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
						AppContext.getInstance().startTime);
				serverThread.running = true;
				serverThread.start();
			}
		} else if (isQuiz != null) {
			// The G value combines three ids: qid from preference slot 6, mid from record store
			// key 3 and pid from record store key 1. Both record store reads use the current
			// ErrorScreen.matchId.
			if (isQuiz.equals("G")) {
				String remoteUrl = null;
				int jobcode = 0;
				String generalAlertQuizId = AppContext.getInstance().prefs.getValue(6);
				final StringBuffer buffer = new StringBuffer();
				remoteUrl = NotificationHelper.baseUrl + "/alert/general-alert.action";
				jobcode = 30;
				AppContext.getInstance().hasPendingUpdate = true;
				buffer.append("jc=");
				buffer.append(jobcode);
				buffer.append("&qid=");
				buffer.append(generalAlertQuizId);
				buffer.append("&mid=");
				String messageId = AppContext.getInstance().getRecordStoreHelper().getValue(3, ErrorScreen.matchId);
				buffer.append(messageId);
				buffer.append("&pid=");
				String pollId = AppContext.getInstance().getRecordStoreHelper().getValue(1, ErrorScreen.matchId);
				buffer.append(pollId);
				buffer.append("&uc=");
				buffer.append(AppContext.getInstance().prefs.getValue(0));
				buffer.append("&res=");
				buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_"
						+ AppContext.getInstance().mainCanvas.getHeight());

				ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
						AppContext.getInstance().startTime);
				serverThread.running = true;
				serverThread.start();
			}
		} else if (isMessage != null) {
			if (isMessage != null) {
				// Only U triggers the user-message request with job code 17, which sends just mi
				// and res.
				if (isMessage.equals("U")) {
					String remoteUrl = null;
					int jobcode = 0;
					final StringBuffer buffer = new StringBuffer();
					remoteUrl = NotificationHelper.baseUrl + "/message/user-message.action";
					jobcode = 17;
					AppContext.getInstance().hasPendingUpdate = true;
					buffer.append("jc=");
					buffer.append(jobcode);
					buffer.append("&mi=");
					buffer.append(ErrorScreen.matchId);
					buffer.append("&res=");
					buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_"
							+ AppContext.getInstance().mainCanvas.getHeight());

					ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
							AppContext.getInstance().startTime);
					serverThread.running = true;
					serverThread.start();
				}
			}
		}
	}

	/**
	 * Job code 100. This query uses the key jobcode= rather than jc=, followed by the canvas size
	 * as res.
	 */
	public static void requestApplicationMenuUpdate(AdLoadListener inHandler) {

		StringBuffer buffer = new StringBuffer();
		int jobcode = 100;
		buffer.append("jobcode=");
		buffer.append(jobcode);
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_"
				+ AppContext.getInstance().mainCanvas.getHeight());
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/application-menu-update.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

	/**
	 * Job code 5, also under the jobcode= key. mmid is taken from AppContext.lastScreenId, not
	 * from the arguments. modelMenuId is sent as smid, subMenuId as stype and currentVersion as
	 * tres, with the canvas size last.
	 */
	public static void requestApplicationSubMenus(AdLoadListener inHandler, int modelMenuId, int subMenuId,
			String currentVersion) {

		StringBuffer buffer = new StringBuffer();
		int jobcode = 5;
		buffer.append("jobcode=");
		buffer.append(jobcode);
		buffer.append("&mmid=");
		buffer.append(AppContext.getInstance().lastScreenId);
		buffer.append("&smid=");
		buffer.append(modelMenuId);
		buffer.append("&stype=");
		buffer.append(subMenuId);
		buffer.append("&tres=");
		buffer.append(currentVersion);
		buffer.append("&res=");
		buffer.append(AppContext.getInstance().mainCanvas.getWidth() + "_"
				+ AppContext.getInstance().mainCanvas.getHeight());

		String stringBufferMsg = "stringBuffer.toString(): "+buffer.toString();
		
		AppContext.getInstance().startTime = System.currentTimeMillis();
		String remoteUrl = baseUrl + "/application-sub-menus.action";
		ServerRequestThread serverThread = new ServerRequestThread(jobcode, buffer.toString(), remoteUrl,
				AppContext.getInstance().startTime);
		serverThread.setResponseHandler(inHandler);
		inHandler.onResponse(serverThread);
		serverThread.running = true;
		serverThread.start();
	}

}
