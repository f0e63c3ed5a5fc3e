/*
 * Stand-in for the "portal" score server of parts 001 (http://server.example/autumn/...) and 002
 * (http://int.portal.example/autumn/...), for their ad servers (001 /autumn/adds/ad-request.action, 002
 * http://ads.example/adsServer/betaAdsReqAction) and for the analytics hits (Google Analytics __utm.gif,
 * Flurry): not the real service. Requests are form bodies (some values URL-encoded); replies are binary (Bin: ints,
 * length-prefixed UTF-8 strings and PNG images), always with `issimpledata: Y`, `ivu: Y` and the user code
 * `uc` (a new one for a phone that sends none). Everything is computed from Data (scores.txt: teams, players,
 * matches, series, polls, quizzes, messages) and portal.txt (news, downloads, Cricket Genius, portal menus,
 * ads, brand) and from what users sent (registrations, profiles, votes, answers, feedback, kept in memory).
 * The part is told by the host (001 server.example, else 002)
 * where their parsers differ. Replies for screens the parts lack are laid out after the sibling formats:
 *   live list (jc=10)         int n, n x {int id, int test (1 Test, else 0), venue, title, start, series,
 *                             team A code, score, team B code, status}; n=0: message block
 *   recent list (jc=8)        int n, n x {date, int id, team A, team B, result, int test}
 *   series list (jc=16)       int n, n x {int id, int table (1 points table, 0 result text), name}
 *   series types (001 jc=46)  int n, n x {int type (1 T20, 2 ODI, 3 Test, 4 other), name}; type goes to jc=15
 *   overs graph (jc=3), wagon wheel (jc=4): int 1, title, image (PNG at the size `res` asks for)
 *   news (jc=36)              int n, n x {int id, headline, date, int 1, image 32x32}
 *   news detail (jc=37)       int 1, headline, date, text, int 1, image 170x150
 *   download items (jc=40)    int 1, int pages, int n, n x {int id, name, detail, int 1, image `tRes`}
 *   send match status (jc=5)  int 1, SMS text
 *   app update (001 jc=100, 002 first jc=10; once, when the `ver` a phone sent is older than Data's `update`
 *   line for 001 or portal.txt's `update|002` for 002): int 0, int 12, title, text, download URL
 *   no live match (jc=10)     int 0, int 22, title, text, link to the schedule web page (portal.txt `nolive`)
 *   sub-menu types 1 and 3    int 1, int n, n x {int id, label, hint, int 1, image `tres`, int screen type,
 *                             int sub type}; type 4 int 1, title, text, int 1, image `tres`;
 *                             type 5 int 1, int n, n x {"label=text", int 1, image `tres`};
 *                             type 6 exactly the calendar reply of 001 (jc=2; no status int before it)
 * "Message block" = int type, title, text (type 5: info with Ok); an unknown id gets int 0 (or the status
 * the screen tests) then one, worded as the screen's own "not available" message.
 */
package stubs;

import stubs.Data.BatLine;
import stubs.Data.BowlLine;
import stubs.Data.Card;
import stubs.Data.Event;
import stubs.Data.GeneralAlert;
import stubs.Data.InningsCard;
import stubs.Data.Match;
import stubs.Data.Message;
import stubs.Data.Player;
import stubs.Data.Poll;
import stubs.Data.Quiz;
import stubs.Data.Series;
import stubs.Data.Team;
import stubs.ScoreServer.Reply;
import stubs.ScoreServer.Request;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PortalProtocol {

	/** Classpath copy of the portal data file; a file of this name under stubs/src/main/resources is read first. */
	public static final String RESOURCE = "/stubs/portal.txt";

	private static PortalProtocol shared;

	private final Data data;
	/** Records of portal.txt by kind, in file order: fields as written (index 0 = the kind). */
	private final Map<String, List<String[]>> portal = new HashMap<>();
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final AtomicInteger codes = new AtomicInteger(1000);
	/** Pop-ups a user has fetched ("P1:1001"), alert counts a user has seen ("1:1001" = count). */
	private final Set<String> fetched = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> alertsSeen = new ConcurrentHashMap<>();
	/** Feedback received: {user code, subject, text}; and user messages queued per user code. */
	private final List<String[]> feedback = Collections.synchronizedList(new ArrayList<String[]>());
	private final Map<String, List<Message>> inbox = new ConcurrentHashMap<>();
	/** User messages with a web link (portal.txt `link`, shown to 002 as Go To boxes) → their URL. */
	private final Map<Message, String> links = new LinkedHashMap<>();
	/** The app version and brand id each user code's phone sent (`ver`, `brandId`: on its calls before `ivu`). */
	private final Map<String, String> versions = new ConcurrentHashMap<>(), brands = new ConcurrentHashMap<>();
	/** Per old brand id, the user code last told `ivb: N` (002's brand request sends the brand id but no user code). */
	private final Map<String, String> told = new ConcurrentHashMap<>();
	/** Ads served so far per user code and slot (001 gets one ad a request, the next each time). */
	private final Map<String, AtomicInteger> adTurns = new ConcurrentHashMap<>();

	/** A registered user. */
	static final class User {
		final String uc;
		String name = "", phone = "", email = "", gender = "", state = "", uname = "", pass = "", privacy = "Y";
		int age;

		User(String uc) {
			this.uc = uc;
		}
	}

	/** One request with its parameters (query and body) and the user it comes from. */
	private final class Call {
		final Request req;
		final String route;
		final Map<String, String> p = new LinkedHashMap<>();
		/** true for part 001 (server.example), false for part 002 (int.portal.example). */
		final boolean one;
		final String uc;
		final Map<String, String> headers = new LinkedHashMap<>();

		Call(Request req) {
			this.req = req;
			int q = req.path.indexOf('?');
			route = q < 0 ? req.path : req.path.substring(0, q);
			String host = req.host == null ? "" : req.host;
			one = "ipl".equals(req.headers.get("brand")) || host.startsWith("server.");
			params(q < 0 ? "" : req.path.substring(q + 1));
			params(req.text());
			String code = p.getOrDefault("uc", "");
			if (code.isEmpty() || "null".equals(code)) {
				do {
					code = String.valueOf(codes.incrementAndGet()); // a new user code for a phone that has none
				} while (users.containsKey(code));
			}
			uc = code;
		}

		private void params(String s) {
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					p.put(kv.substring(0, eq), decode(kv.substring(eq + 1), one));
				}
			}
		}

		String s(String name) {
			String v = p.get(name);
			return v == null || "null".equals(v) ? "" : v.trim();
		}

		int i(String name, int otherwise) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** Width and height from a "W_H" or "WxH" parameter. */
		int[] size(String name, int w, int h) {
			String[] wh = s(name).split("[_xX]");
			try {
				return new int[] {Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())};
			} catch (RuntimeException e) {
				return new int[] {w, h};
			}
		}

		TimeZone zone() {
			String tz = s("tz");
			return TimeZone.getTimeZone(tz.isEmpty() ? "UTC" : tz);
		}

		Match match(String name) {
			return data.match(i(name, -1));
		}

		User user() {
			return users.get(uc);
		}
	}

	private PortalProtocol(Data data) {
		this.data = data;
		try (InputStream in = open()) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					String[] f = line.split("\\|", -1);
					portal.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String[] l : all("link")) {
			links.put(new Message(parse(l[1]), null, l[2], l[3]), l[4]);
		}
	}

	/** portal.txt the way Data finds scores.txt: property stubs.portal, the source tree, else the classpath. */
	private static InputStream open() throws IOException {
		String base = "stubs/src/main/resources" + RESOURCE;
		for (String path : new String[] {System.getProperty("stubs.portal"), base, "../" + base}) {
			if (path != null && new File(path).isFile()) {
				return new FileInputStream(path);
			}
		}
		InputStream in = PortalProtocol.class.getResourceAsStream(RESOURCE);
		if (in == null) {
			throw new IllegalStateException("data file " + RESOURCE + " not found");
		}
		return in;
	}

	private static synchronized PortalProtocol get() {
		if (shared == null) {
			shared = new PortalProtocol(Data.get());
		}
		return shared;
	}

	/** The requests this protocol answers: the portal paths, the two ad servers, analytics hits. */
	public static boolean serves(Request req) {
		String host = req.host == null ? "" : req.host;
		return req.path.startsWith("/autumn/") || req.path.startsWith("/adsServer/") || req.path.contains("__utm.gif")
				|| host.contains("flurry") || host.contains("google-analytics");
	}

	public static Reply reply(Request req) {
		return get().answer(req);
	}

	private Reply answer(Request req) {
		Call c = new Call(req);
		String r = c.route;
		if (!r.startsWith("/autumn/") && !r.startsWith("/adsServer/")) {
			// The body here is empty for every analytics hit, unlike Google Analytics, whose
			// __utm.gif endpoint answers with a 1x1 GIF image.
			return new Reply(200, new byte[0]); // analytics: taken and dropped
		}
		if (r.endsWith("/adds/ad-request.action") || r.startsWith("/adsServer/")) {
			return new Reply(200, ads(c)).header("Content-Type", "application/octet-stream");
		}
		if (r.endsWith("/download-app.action")) {
			String v = c.s("ver");
			return new Reply(200, ("Cricket Companion " + v + " download page").getBytes(StandardCharsets.UTF_8))
					.header("Content-Type", "text/plain");
		}
		if (r.endsWith("/downloader.action")) {
			return downloader(c);
		}
		if (!c.s("ver").isEmpty()) {
			versions.putIfAbsent(c.uc, c.s("ver"));
		}
		if (!c.s("brandId").isEmpty() && !r.endsWith("/app-brand-update.action")) {
			brands.putIfAbsent(c.uc, c.s("brandId"));
		}
		Bin b = route(c, r.substring("/autumn".length()));
		if (b == null) {
			return new Reply(404, ("no portal route for " + r).getBytes(StandardCharsets.US_ASCII));
		}
		if (r.endsWith("/app-brand-update.action")) {
			fetched.add("B:" + (c.s("uc").isEmpty() ? told.getOrDefault(c.s("brandId"), c.uc) : c.uc));
		}
		// ivb N (brand images out of date) while the brand id the phone sent is not the current one, until it fetched jc=25
		String brand = brands.getOrDefault(c.uc, first("brand")[1]);
		boolean old = !brand.equals(first("brand")[1]) && !fetched.contains("B:" + c.uc);
		if (old) {
			told.put(brand, c.uc);
		}
		Reply reply = new Reply(200, b.bytes()).header("Content-Type", "application/octet-stream")
				.header("issimpledata", "Y").header("ivu", "Y").header("uc", c.uc)
				.header("ivb", old ? "N" : "Y");
		c.headers.forEach(reply::header);
		return reply;
	}

	private Bin route(Call c, String path) {
		switch (path) {
		case "/live/live-matches.action": return orElse(c.one ? null : update(c), liveMatches(c));
		case "/live/live-update.action": return liveUpdate(c);
		case "/live/commentry.action": return commentary(c);
		case "/live/full-score-card.action": return scorecard(c.match("mi"));
		case "/live/match-high-light.action": return highlights(c);
		case "/live/overs-graph-data.action": return oversGraph(c);
		case "/live/wagon-graph.action": return wagonWheel(c);
		case "/live/squad.action": return squad(c);
		case "/live/player-profile.action": return profile(c);
		case "/live/send-match-status.action": return matchStatus(c);
		case "/recentmatches/recent-matches-list.action": return recentMatches();
		case "/recentmatches/recent-match-data.action": return c.i("minfo", 0) == 1 ? info(c) : scorecard(c.match("mi"));
		case "/recentmatches/recent-series-list.action": return seriesList();
		case "/recentmatches/recent-series-types.action": return seriesTypes(c);
		case "/recentmatches/recent-series-data.action": return seriesData(c);
		case "/calendar.action": return calendar(c, data.matches);
		case "/pool/pool.action": return poll(c);
		case "/quiz/quiz.action": return quiz(c);
		case "/message/message.action": return message(c);
		case "/alert/general-alert.action": return generalAlert(c);
		case "/message/user-message.action": return userMessage(c);
		case "/pool/pool-reply.action": return pollReply(c);
		case "/alert/reply-general-alert-poll.action":
		case "/alert/reply-gen-alert-comment.action":
		case "/alert/reply-gen-alert-quiz.action":
		case "/alert/reply-gen-alert-open-quiz.action": return generalReply(c);
		case "/quiz/quiz-reply.action": return c.p.containsKey("jc") && c.i("jc", 29) == 32 ? generalReply(c) : quizReply(c);
		case "/leader-board.action": return leaderBoard(c);
		case "/my-points.action": return myPoints(c);
		case "/seasons-list.action": return seasons();
		case "/news/news-item.action": return news(c);
		case "/news/detail-news.action": return newsDetail(c);
		case "/application-menu-update.action": return orElse(c.one ? update(c) : null, menuUpdate());
		case "/application-sub-menus.action": return subMenus(c);
		case "/download/download-catagory.action": return downloadCategories();
		case "/download/download-selected-cat-list.action": return downloadItems(c);
		case "/user/user-reg.action": return register(c, false);
		case "/user/user-pro-update.action": return register(c, true);
		case "/user/user-signin.action": return signIn(c);
		case "/user/user-forgot-password.action": return forgotPassword(c);
		case "/user/load-user-profile.action": return loadProfile(c);
		case "/user/user-suggestion.action": return suggestion(c);
		case "/app-brand-update.action": return brand(c);
		default: return null;
		}
	}

	// ---- live ----

	/**
	 * The app-update box (type 12 + download URL), once per user code, when the version its phone sent is older
	 * than the current one: 001 Data's `update` line (on jc=100), 002 portal.txt's `update|002` (on jc=10).
	 */
	private Bin update(Call c) {
		String[] u = c.one ? new String[] {"update", "1", data.updateVersion, data.updateTitle, data.updateText} : find("update", 2);
		String ver = versions.get(c.uc);
		if (u == null || u[2] == null || ver == null || !Data.older(ver, u[2]) || !fetched.add("U:" + c.uc)) {
			return null;
		}
		return new Bin().i(0).msg(12, u[3], u[4].replace("{version}", u[2]))
				.s("http://" + c.req.host + "/autumn/download-app.action?ver=" + u[2]);
	}

	private Bin liveMatches(Call c) {
		List<Match> live = data.matches("live");
		if (live.isEmpty()) {
			String[] n = first("nolive");
			return new Bin().i(0).msg(22, n[1], n[2]).s(n[3]);
		}
		Bin b = new Bin().i(live.size());
		for (Match m : live) {
			Card card = m.card();
			InningsCard in = card.current();
			b.i(m.id).i(test(m)).s(m.venue, m.title, m.startText(c.zone(), "dd MMM HH:mm"), m.series.name, m.teamA.code,
					in == null ? "" : in.innings.batting.code + " " + in.score() + " (" + in.overs() + ")", m.teamB.code,
					card.status());
		}
		return b;
	}

	private Bin liveUpdate(Call c) {
		Match m = c.match("mi");
		if (c.i("minfo", 0) == 1) {
			return info(c);
		}
		if (m == null) {
			return new Bin().i(0).msg(5, "Info", "Live score of this match is not available. Please retry later.");
		}
		m.advance();
		Card card = m.card();
		InningsCard in = card.current();
		Bin b = new Bin().i(1);
		if (in == null) {
			b.s(m.title, card.status(), c.one ? m.teamA.name : "", c.one ? m.teamB.name : "", m.teamA.code, m.teamB.code, "", "",
					"0.0", "0.00", "").i(0).i(0).i(0);
		} else {
			String need = "", other = "";
			if (card.innings.size() > 1) {
				InningsCard first = card.innings.get(card.innings.size() - 2);
				other = first.score();
				int left = m.oversLimit * 6 - in.balls;
				if (m.live() && left > 0 && m.oversLimit > 0) {
					need = Data.two((first.runs + 1 - in.runs) * 6.0 / left);
				}
			}
			b.s(m.title, card.status(), c.one ? m.teamA.name : in.striker == null ? "" : in.striker.player.name,
					c.one ? m.teamB.name : in.bowler == null ? "" : in.bowler.player.name, in.innings.batting.code, in.innings.bowling.code,
					in.score(), other, in.overs(), in.runRate(), need);
			List<String> balls = lastBalls(m, in, 6);
			b.i(balls.size());
			balls.forEach(b::s);
			List<BatLine> bats = new ArrayList<>();
			for (BatLine l : new BatLine[] {in.striker, in.nonStriker}) {
				if (l != null) {
					bats.add(l);
				}
			}
			b.i(bats.size());
			for (BatLine l : bats) {
				b.s(l.player.name, String.valueOf(l.player.id)).i(l.player.id).i(in.innings.number)
						.i(l.runs).i(l.balls).i(l.fours).i(l.sixes).s(l.dismissal);
			}
			List<BowlLine> bowls = new ArrayList<>();
			for (BowlLine l : new BowlLine[] {in.bowler, in.previousBowler}) {
				if (l != null && !bowls.contains(l)) {
					bowls.add(l);
				}
			}
			b.i(bowls.size());
			for (BowlLine l : bowls) {
				b.s(l.player.name).i(l.player.id).s(l.overs(), l.maidens, l.runs, l.wickets, l.wides, l.noBalls, l.economy());
			}
		}
		alert(c, m, card, b);
		return b;
	}

	/** Tokens of the last balls of the innings in progress, oldest first ("4", "W", "1wd"). */
	private static List<String> lastBalls(Match m, InningsCard in, int n) {
		List<String> all = new ArrayList<>();
		int shown = m.shown();
		for (Data.Innings i : m.innings) {
			for (Data.Over o : i.overs) {
				for (Data.Ball ball : o.balls) {
					if (shown-- <= 0) {
						return all.subList(Math.max(0, all.size() - n), all.size());
					}
					if (i == in.innings) {
						all.add(ball.out.isEmpty() ? ball.token : "W");
					}
				}
			}
		}
		return all.subList(Math.max(0, all.size() - n), all.size());
	}

	/**
	 * The event pop-up block (int 1, type, title, text) when the match has had an alert the user has not seen
	 * (alert count `alc` sent back, else the count this server sent last), else int 0; plus the headers of a
	 * score poll: alertCount, newReq P/Q/M, newGAlert G, newUMessage U, upc (pop-ups pending), tckr.
	 */
	private void alert(Call c, Match m, Card card, Bin b) {
		int count = card.alerts.size();
		Integer seen = c.i("alc", -1) >= 0 ? Integer.valueOf(c.i("alc", -1)) : alertsSeen.get(m.id + ":" + c.uc);
		alertsSeen.put(m.id + ":" + c.uc, count);
		if (seen != null && seen < count) {
			Event e = card.alerts.get(count - 1);
			String text = e.batsman.name + "%" + e.runs + "%" + e.balls + "%" + (e.type == 1 ? e.dismissal + "%" : "")
					+ e.fours + "%" + e.sixes + "%" + e.strikeRate + "%";
			b.i(1).i(e.type).s(e.title, text);
		} else {
			b.i(0);
		}
		c.headers.put("alertCount", String.valueOf(count));
		int pending = 0;
		Poll poll = pendingPoll(c, m);
		Quiz quiz = pendingQuiz(c, m);
		Message msg = pendingMessage(c, m);
		if (poll != null || quiz != null || msg != null) {
			c.headers.put("newReq", poll != null ? "P" : quiz != null ? "Q" : "M");
			pending++;
		}
		if (pendingGeneral(c) != null) {
			c.headers.put("newGAlert", "G");
			pending++;
		}
		if (pendingUserMessage(c) != null) {
			c.headers.put("newUMessage", "U");
			pending++;
		}
		c.headers.put("upc", String.valueOf(pending));
		String ticker = card.ticker();
		if (ticker != null) {
			c.headers.put("tckr", ticker);
		}
	}

	/** Match info: int 2, start date and time in the zone sent, int n, n "Key=Value" lines. */
	private Bin info(Call c) {
		Match m = c.match("mi");
		if (m == null) {
			return new Bin().i(0).msg(5, "Info", "Match Info is not available. Please retry later.");
		}
		Card card = m.card();
		List<String> lines = new ArrayList<>();
		lines.add("Match=" + m.title);
		lines.add("Series=" + m.series.name);
		lines.add("Teams=" + m.teamA.name + " v " + m.teamB.name);
		lines.add("Venue=" + m.venue);
		lines.add("Format=" + m.type + (m.oversLimit > 0 ? ", " + m.oversLimit + " overs a side" : ""));
		if (!m.toss.isEmpty()) {
			lines.add("Toss=" + m.toss);
		}
		for (InningsCard in : card.innings) {
			lines.add(in.innings.batting.name + "=" + in.score() + " (" + in.overs() + " ov)");
		}
		lines.add("Status=" + card.status());
		if (!m.playerOfMatch.isEmpty()) {
			lines.add("Player of the match=" + m.playerOfMatch);
		}
		Bin b = new Bin().i(2).s(m.startText(c.zone(), "EEE dd MMM yyyy HH:mm z")).i(lines.size());
		lines.forEach(b::s);
		return b;
	}

	private Bin commentary(Call c) {
		Match m = c.match("mi");
		if (m == null) {
			return new Bin().i(0).msg(5, "Info", "Commentary of this match is not available. Please retry later.");
		}
		m.advance();
		Card card = m.card();
		List<String> lines = new ArrayList<>();
		for (int i = card.innings.size() - 1; i >= 0 && lines.size() < 40; i--) {
			List<String> l = card.innings.get(i).commentary;
			for (int j = l.size() - 1; j >= 0 && lines.size() < 40; j--) {
				lines.add(l.get(j));
			}
		}
		if (lines.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Commentary starts with the first ball. " + card.status());
		}
		Bin b = new Bin().i(lines.size());
		lines.forEach(b::s);
		alert(c, m, card, b);
		return b;
	}

	/** Full scorecard (jc=7, jc=9): per innings the batting, extras and total, bowling, fall of wickets. */
	private Bin scorecard(Match m) {
		Card card = m == null ? null : m.card();
		if (card == null || card.innings.isEmpty() || card.current().balls == 0 && card.innings.size() == 1) {
			return new Bin().i(0).msg(5, "Info", "Scorecard of this match is not available. Please retry later.");
		}
		Bin b = new Bin().i(card.innings.size());
		for (InningsCard in : card.innings) {
			b.s(in.innings.batting.name).i(in.batting.size());
			for (BatLine l : in.batting) {
				b.s(l.player.name, l.dismissal).i(l.player.id).i(in.innings.number).i(l.runs).i(l.balls).i(l.fours).i(l.sixes)
						.s(l.strikeRate());
			}
			b.s(in.wides, in.noBalls, in.legByes, in.byes, in.extras(), in.runs, in.wickets, in.overs(), in.runRate());
			b.i(in.bowling.size());
			for (BowlLine l : in.bowling) {
				b.s(l.player.name).i(l.player.id).s(l.overs(), l.maidens, l.runs, l.wickets, l.noBalls, l.wides, l.economy());
			}
			b.s(String.join(", ", in.fallOfWickets));
		}
		return b;
	}

	/**
	 * Highlights (fours, sixes, wickets), paged: items si..ei of all (si -1: the last five); an innings' first
	 * item is headed "Innings No", number, team.
	 */
	private Bin highlights(Call c) {
		Match m = c.match("mi");
		List<String[]> items = new ArrayList<>();
		for (InningsCard in : m == null ? Collections.<InningsCard>emptyList() : m.card().innings) {
			String team = in.innings.batting.name;
			for (String h : in.highlights) {
				int sp = h.indexOf(' ');
				items.add(items.size() > 0 && items.get(items.size() - 1)[3].equals(team)
						? new String[] {"Over " + h.substring(0, sp), null, null, team, h.substring(sp + 1)}
						: new String[] {"Innings No", String.valueOf(in.innings.number), team + " - Over " + h.substring(0, sp), team,
								h.substring(sp + 1)});
			}
		}
		if (items.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Highlights of this match are not available. Please retry later.");
		}
		int from = c.i("si", -1), to = c.i("ei", -1);
		if (from < 0 || to < 0) {
			to = items.size() - 1;
			from = Math.max(0, to - 4);
		}
		from = Math.max(0, Math.min(from, items.size() - 1));
		to = Math.max(from, Math.min(to, items.size() - 1));
		Bin b = new Bin().i(to - from + 1).i(items.size()).s(m.teamA.name + " v " + m.teamB.name);
		for (String[] it : items.subList(from, to + 1)) {
			b.s(it[0]);
			if (it[1] != null) {
				b.s(it[1], it[2]);
			}
			b.s(it[4]);
		}
		return b;
	}

	/** Overs graph: gc 1-4 runs and wickets per over of that innings, gc 5 the run rate of all innings. */
	private Bin oversGraph(Call c) {
		Match m = c.match("mi");
		int gc = c.i("gc", 1);
		Card card = m == null ? null : m.card();
		if (card == null || card.innings.isEmpty() || gc <= 4 && card.innings.size() < Math.max(1, gc)) {
			return new Bin().i(0).msg(5, "Info", "Graph is not available. Please retry later.");
		}
		List<InningsCard> ins = gc <= 4 ? card.innings.subList(Math.max(1, gc) - 1, Math.max(1, gc)) : card.innings;
		List<String> names = new ArrayList<>();
		List<List<int[]>> overs = new ArrayList<>();
		for (InningsCard in : ins) {
			names.add(in.innings.batting.code + " " + in.score());
			overs.add(in.perOver);
		}
		String title = gc <= 4 ? ins.get(0).innings.batting.name + ": runs per over" : "Run rate: runs after each over";
		int[] wh = c.size("res", 176, 208);
		return new Bin().i(1).s(title).img(PortalPng.overs(wh[0], wh[1] * 2 / 3, title, names, overs, gc > 4));
	}

	/** Wagon wheel of player `pid` in the match (else of innings `pid` or of team `tn`): scoring shots. */
	private Bin wagonWheel(Call c) {
		Match m = c.match("mi");
		Card card = m == null ? null : m.card();
		if (card == null || card.innings.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Wagon wheel is not available. Please retry later.");
		}
		List<Integer> shots = new ArrayList<>();
		String title = null;
		Player p = data.player(c.i("pid", -1));
		for (InningsCard in : card.innings) {
			for (BatLine l : in.batting) {
				if (l.player == p) {
					title = p.name + " " + l.runs + "(" + l.balls + ")";
					shots.addAll(Collections.nCopies(l.fours, 4));
					shots.addAll(Collections.nCopies(l.sixes, 6));
					int rest = l.runs - 4 * l.fours - 6 * l.sixes;
					shots.addAll(Collections.nCopies(rest / 2, 2));
					shots.addAll(Collections.nCopies(rest % 2, 1));
				}
			}
		}
		if (title == null) {
			Team t = c.s("tn").isEmpty() ? null : m.side(c.s("tn"));
			int n = c.i("pid", 0);
			InningsCard in = card.current();
			for (InningsCard i : card.innings) {
				if (t != null ? i.innings.batting == t : i.innings.number == n) {
					in = i;
					break;
				}
			}
			title = in.innings.batting.name + " " + in.score();
			int shown = m.shown();
			for (Data.Innings i : m.innings) {
				for (Data.Over o : i.overs) {
					for (Data.Ball ball : o.balls) {
						if (shown-- > 0 && i == in.innings && ball.bat > 0) {
							shots.add(ball.bat);
						}
					}
				}
			}
		}
		int[] wh = c.size("res", 176, 208);
		return new Bin().i(1).s(title).img(PortalPng.wagon(wh[0], wh[1] * 2 / 3, title, shots));
	}

	private Bin squad(Call c) {
		Match m = c.match("mi");
		Team t = m == null ? null : m.side(c.s("tn"));
		t = t != null ? t : data.team(c.s("tn"));
		if (t == null) {
			return new Bin().i(0).msg(5, "Info", "Squad is not available. Please retry later.");
		}
		Bin b = new Bin().i(t.squad.size());
		for (Player p : t.squad) {
			b.s(String.valueOf(p.id), p.name);
		}
		return b;
	}

	/** Player profile: 20 strings (001: name, country first; 002: team and role, then the name). */
	private Bin profile(Call c) {
		Player p = data.player(c.i("pid", -1));
		if (p == null) {
			return new Bin().i(0).msg(5, "Info", "Player profile is not available. Please retry later.");
		}
		Bin b = new Bin().i(1);
		if (c.one) {
			b.s(p.name, p.team.name, p.role, p.matches);
		} else {
			b.s(p.team.name + ", " + p.role, p.name, p.role, p.innings);
		}
		return b.s(p.notOuts, p.runs, p.hundreds, p.fifties, p.battingStrikeRate, p.battingAverage, p.highest, p.overs,
				p.wickets, p.bowlingAverage, p.bowlingStrikeRate, p.bestBowling, p.economy, c.one ? p.innings : p.matches,
				p.battingStyle, p.bowlingStyle);
	}

	private Bin matchStatus(Call c) {
		Match m = c.match("mi");
		if (m == null) {
			return new Bin().i(0).msg(5, "Info", "Match status is not available. Please retry later.");
		}
		Card card = m.card();
		StringBuilder t = new StringBuilder(m.teamA.code + " v " + m.teamB.code + ", " + m.title + ":");
		for (InningsCard in : card.innings) {
			t.append(' ').append(in.innings.batting.code).append(' ').append(in.score()).append(" (").append(in.overs()).append(')');
		}
		return new Bin().i(1).s(t + ". " + card.status());
	}

	// ---- recent matches, results, calendar ----

	private Bin recentMatches() {
		List<Match> done = new ArrayList<>(data.matches("done"));
		done.sort((a, b) -> Long.compare(b.start, a.start));
		if (done.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Recent matches are not available. Please retry later.");
		}
		Bin b = new Bin().i(done.size());
		for (Match m : done) {
			b.s(m.startText(TimeZone.getTimeZone("UTC"), "dd MMM")).i(m.id).s(m.teamA.name, m.teamB.name, m.result()).i(test(m));
		}
		return b;
	}

	private Bin seriesList() {
		Bin b = new Bin().i(data.series.size());
		for (Series s : data.series) {
			b.i(s.id).i(s.hasTable ? 1 : 0).s(s.name);
		}
		return data.series.isEmpty() ? new Bin().i(0).msg(5, "Info", "Results are not available. Please retry later.") : b;
	}

	private static final String[] TYPES = {"", "T20", "ODI", "Test"};

	private static int type(Match m) {
		for (int t = 1; t < TYPES.length; t++) {
			if (TYPES[t].equalsIgnoreCase(m.type)) {
				return t;
			}
		}
		return 4;
	}

	private Bin seriesTypes(Call c) {
		Series s = data.series(c.i("tid", -1));
		Map<Integer, String> types = new LinkedHashMap<>();
		if (s != null) {
			for (Match m : s.matches) {
				types.put(type(m), m.type);
			}
		}
		if (types.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Results info is not available. Please retry later.");
		}
		Bin b = new Bin().i(types.size());
		types.forEach((t, name) -> b.i(t).s(name));
		return b;
	}

	/** Results of series `tid` (matches of match type `type`, 0 = all) and its points table. */
	private Bin seriesData(Call c) {
		Series s = data.series(c.i("tid", -1));
		int type = c.i("type", 0);
		List<Match> done = new ArrayList<>();
		if (s != null) {
			for (Match m : s.matches) {
				if ("done".equals(m.state()) && (type <= 0 || type > 4 || type(m) == type)) {
					done.add(m);
				}
			}
		}
		if (done.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Results info is not available. Please retry later.");
		}
		Bin b = new Bin().i(done.size());
		for (Match m : done) {
			b.s(m.title + ": " + m.teamA.name + " v " + m.teamB.name).i(m.id).s(m.result());
		}
		if (!s.hasTable || s.table.isEmpty()) {
			return b.i(0);
		}
		Map<String, List<Data.PointsRow>> groups = s.groups();
		b.i(1).i(2).i(groups.size());
		groups.forEach((g, rows) -> {
			b.s(g).i(rows.size());
			for (Data.PointsRow r : rows) {
				b.s(r.team.name, r.played, r.won, r.lost, r.tied, r.points, r.netRunRate);
			}
		});
		return b;
	}

	/** Matches to come (and live ones), by start; start as ms from now, date in the zone sent. */
	private Bin calendar(Call c, List<Match> of) {
		List<Match> list = new ArrayList<>();
		for (Match m : of) {
			if (!"done".equals(m.state())) {
				list.add(m);
			}
		}
		list.sort((x, y) -> Long.compare(x.start, y.start));
		if (list.isEmpty()) {
			return new Bin().i(0).msg(5, "Info", "Schedule is not available. Please retry later.").s("");
		}
		Bin b = new Bin().i(list.size());
		long now = System.currentTimeMillis();
		for (Match m : list) {
			b.i(m.id).s(String.valueOf(m.start - now), m.title, m.teamA.name, m.teamB.name, c.one ? m.type : m.venue,
					m.startText(c.zone(), "EEE dd MMM HH:mm"), m.series.name);
		}
		return b;
	}

	private static int test(Match m) {
		return "Test".equalsIgnoreCase(m.type) ? 1 : 0;
	}

	// ---- pop-ups: polls, quizzes, messages, general alerts, user messages; replies ----

	private Poll pendingPoll(Call c, Match m) {
		for (Poll p : data.polls) {
			if (p.match == m && c.i("pid", -1) != p.id && !p.votes.containsKey(c.uc) && !fetched.contains("P" + p.id + ":" + c.uc)) {
				return p;
			}
		}
		return null;
	}

	private Quiz pendingQuiz(Call c, Match m) {
		for (Quiz q : data.quizzes) {
			if (q.match == m && c.i("qid", -1) != q.id && !q.entries.containsKey(c.uc) && !fetched.contains("Q" + q.id + ":" + c.uc)) {
				return q;
			}
		}
		return null;
	}

	private Message pendingMessage(Call c, Match m) {
		for (Message g : data.messages) {
			if (g.match == m && c.i("mid", -1) != g.id && !g.seenBy.contains(c.uc)) {
				return g;
			}
		}
		return null;
	}

	private GeneralAlert pendingGeneral(Call c) {
		for (GeneralAlert g : data.generalAlerts) {
			if (!g.seenBy.contains(c.uc)) {
				return g;
			}
		}
		return null;
	}

	private Message pendingUserMessage(Call c) {
		List<Message> all = new ArrayList<>(data.userMessages);
		all.addAll(inbox.getOrDefault(c.uc, Collections.emptyList()));
		if (!c.one) {
			all.addAll(links.keySet());
		}
		for (Message g : all) {
			if (!g.seenBy.contains(c.uc)) {
				return g;
			}
		}
		return null;
	}

	/** Pop-up with options: int 1, type, id, title, text, int n, n x {int option number, option}. */
	private static Bin popup(int type, int id, String title, String text, String[] options) {
		Bin b = new Bin().i(1).i(type).i(id).s(title, text).i(options.length);
		for (int i = 0; i < options.length; i++) {
			b.i(i + 1).s(options[i]);
		}
		return b;
	}

	private Bin poll(Call c) {
		Match m = c.match("mi");
		Poll p = data.poll(c.i("pid", -1));
		p = p != null && p.match == m && !p.votes.containsKey(c.uc) ? p : pendingPoll(c, m);
		if (p == null) {
			return new Bin().i(0).msg(5, "Poll", "No poll is open now.");
		}
		fetched.add("P" + p.id + ":" + c.uc);
		return popup(9, p.id, p.title, p.question, p.options);
	}

	/** The quiz of match `mi` (else the first one the user has not entered: Cricket Genius's current quiz). */
	private Bin quiz(Call c) {
		Match m = c.match("mi");
		Quiz q = data.quiz(c.i("qid", -1));
		q = q != null && !q.entries.containsKey(c.uc) ? q : pendingQuiz(c, m);
		for (int i = 0; q == null && i < data.quizzes.size(); i++) {
			Quiz o = data.quizzes.get(i);
			q = m == null && !o.entries.containsKey(c.uc) ? o : null;
		}
		if (q == null) {
			return new Bin().i(0).msg(5, "Quiz", "No quiz is open now. Please try again during the next match.");
		}
		fetched.add("Q" + q.id + ":" + c.uc);
		return popup(11, q.id, q.title, q.question, q.options);
	}

	private Bin message(Call c) {
		Match m = c.match("mi");
		Message g = data.message(c.i(c.p.containsKey("mid") ? "mid" : "qid", -1));
		g = g != null && g.match == m ? g : pendingMessage(c, m);
		if (g == null) {
			return new Bin().i(0).msg(5, "Message", "No message for this match.");
		}
		g.seenBy.add(c.uc);
		return popup(13, g.id, g.title, g.text, new String[0]);
	}

	private Bin generalAlert(Call c) {
		GeneralAlert g = pendingGeneral(c);
		if (g == null) {
			return new Bin().i(0).msg(5, "Alert", "No alert now.");
		}
		g.seenBy.add(c.uc);
		return popup(g.mode, g.id, g.title, g.text, g.options);
	}

	private Bin userMessage(Call c) {
		Message g = pendingUserMessage(c);
		if (g == null) {
			return new Bin().i(0).msg(5, "Message", "No new message.");
		}
		g.seenBy.add(c.uc);
		String url = links.get(g);
		return url == null ? new Bin().i(0).msg(5, g.title, g.text) : new Bin().i(0).msg(22, g.title, g.text).s(url);
	}

	private Bin pollReply(Call c) {
		Poll p = data.poll(c.i("pid", -1));
		int ua = c.i("ua", 0);
		if (p == null || ua < 1 || ua > p.options.length) {
			return new Bin().i(0).msg(5, "Poll", "This poll is closed.");
		}
		p.votes.put(c.uc, ua);
		remember(c);
		return new Bin().i(0).msg(5, "Poll", "Thank you for voting. " + share(p.options, p.tally()));
	}

	private Bin quizReply(Call c) {
		Quiz q = data.quiz(c.i("qid", -1));
		int ua = c.i("ua", 0);
		if (q == null || ua < 1 || ua > q.options.length) {
			return new Bin().i(0).msg(5, "Quiz", "This quiz is closed.");
		}
		User u = remember(c);
		q.entries.put(c.uc, new String[] {String.valueOf(ua), u.name, u.phone, u.email});
		return new Bin().i(0).msg(5, "Quiz", ua == q.right ? "Right answer! You earn " + POINTS + " Cricket Genius points."
				: "Sorry, the right answer is " + q.options[q.right - 1] + ".");
	}

	/** Replies to a general alert (poll 31, comment 34, quiz 32, open quiz 33): kept per user. */
	private Bin generalReply(Call c) {
		GeneralAlert g = null;
		for (GeneralAlert a : data.generalAlerts) {
			g = a.id == c.i(c.p.containsKey("pid") ? "pid" : "qid", -1) ? a : g;
		}
		String ua = c.s("ua");
		if (g == null || ua.isEmpty()) {
			return new Bin().i(0).msg(5, "Alert", "This alert is closed.");
		}
		g.replies.put(c.uc, ua);
		remember(c);
		if (g.options.length > 0 && g.right == 0) {
			int[] tally = new int[g.options.length];
			for (String r : g.replies.values()) {
				int v = parse(r);
				if (v >= 1 && v <= tally.length) {
					tally[v - 1]++;
				}
			}
			return new Bin().i(0).msg(5, g.title, "Thank you. " + share(g.options, tally));
		}
		if (g.right > 0) {
			return new Bin().i(0).msg(5, g.title, parse(ua) == g.right ? "Right answer! You earn " + POINTS + " Cricket Genius points."
					: "Sorry, the right answer is " + g.options[g.right - 1] + ".");
		}
		return new Bin().i(0).msg(5, g.title, "Thank you for your reply.");
	}

	private static String share(String[] options, int[] tally) {
		int all = 0;
		for (int t : tally) {
			all += t;
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < options.length; i++) {
			s.append(i == 0 ? "" : ", ").append(options[i]).append(' ').append(all == 0 ? 0 : tally[i] * 100 / all).append('%');
		}
		return s.toString();
	}

	/** The user who sent a reply (registered or not); the e-mail sent with it is kept. */
	private User remember(Call c) {
		User u = users.computeIfAbsent(c.uc, User::new);
		if (!c.s("email").isEmpty()) {
			u.email = c.s("email");
		}
		return u;
	}

	// ---- Cricket Genius ----

	private static final int POINTS = 10;

	/** A user's right answers: {label, points, kind}. */
	private List<String[]> answers(String uc) {
		List<String[]> l = new ArrayList<>();
		for (Quiz q : data.quizzes) {
			String[] e = q.entries.get(uc);
			if (e != null) {
				l.add(new String[] {q.question, String.valueOf(parse(e[0]) == q.right ? POINTS : 0), q.title,
						parse(e[0]) == q.right ? "Right" : "Wrong"});
			}
		}
		for (GeneralAlert g : data.generalAlerts) {
			String r = g.replies.get(uc);
			if (r != null && g.right > 0) {
				l.add(new String[] {g.text, String.valueOf(parse(r) == g.right ? POINTS : 0), g.title,
						parse(r) == g.right ? "Right" : "Wrong"});
			}
		}
		return l;
	}

	private int points(String uc) {
		int p = 0;
		for (String[] a : answers(uc)) {
			p += parse(a[1]);
		}
		return p;
	}

	/** Leader board of season `sid` (the current one when none): file rows plus users with points. */
	private List<String[]> board(int sid) {
		List<String[]> seasons = all("season");
		String current = seasons.get(seasons.size() - 1)[1];
		String season = sid <= 0 ? current : String.valueOf(sid);
		List<String[]> rows = new ArrayList<>();
		for (String[] g : all("genius")) {
			if (g[1].equals(season)) {
				rows.add(new String[] {g[2], g[3]});
			}
		}
		if (season.equals(current)) {
			for (User u : users.values()) {
				if (points(u.uc) > 0) {
					rows.add(new String[] {name(u), String.valueOf(points(u.uc))});
				}
			}
		}
		rows.sort((a, b) -> parse(b[1]) - parse(a[1]));
		return rows;
	}

	private static String name(User u) {
		return !u.name.isEmpty() ? u.name : !u.uname.isEmpty() ? u.uname : "User " + u.uc;
	}

	private Bin leaderBoard(Call c) {
		int sid = c.i("sid", -1);
		if (sid > 0 && find("season", sid) == null) {
			return new Bin().i(0).msg(5, "Leader Board", "Leader board of this season is not available.");
		}
		List<String[]> rows = board(sid);
		int ps = Math.max(1, c.i("ps", 10)), pages = (rows.size() + ps - 1) / ps, pn = Math.max(1, c.i("pn", 1));
		List<String[]> page = rows.subList(Math.min(rows.size(), (pn - 1) * ps), Math.min(rows.size(), pn * ps));
		Bin b = new Bin().i(1).i(pages).i(page.size());
		for (String[] r : page) {
			b.s(r[0]).i(parse(r[1]));
			if (!c.one) {
				b.i(0);
			}
		}
		return b;
	}

	private Bin myPoints(Call c) {
		User u = c.user();
		List<String[]> rows = u == null ? Collections.emptyList() : answers(u.uc);
		if (rows.isEmpty()) {
			return new Bin().i(0).msg(5, "My Points", "You have no points yet. Answer the quizzes during matches to earn points.");
		}
		int ps = Math.max(1, c.i("ps", 10)), pages = (rows.size() + ps - 1) / ps, pn = Math.max(1, c.i("pn", 1));
		List<String[]> page = rows.subList(Math.min(rows.size(), (pn - 1) * ps), Math.min(rows.size(), pn * ps));
		Bin b = new Bin().i(1).i(pages).i(page.size());
		for (String[] r : page) {
			if (c.one) {
				b.s(r[0]).i(parse(r[1]));
			} else {
				b.s(r[1], r[0], r[2], r[3]);
			}
		}
		if (!c.one) {
			List<String[]> board = board(-1);
			int rank = 1;
			while (rank <= board.size() && !board.get(rank - 1)[0].equals(name(u))) {
				rank++;
			}
			b.i(points(u.uc)).s(rank + " of " + board.size());
		}
		return b;
	}

	private Bin seasons() {
		List<String[]> seasons = all("season");
		Bin b = new Bin().i(1).i(seasons.size());
		for (String[] s : seasons) {
			b.i(parse(s[1])).s(s[2]);
		}
		return b;
	}

	// ---- news, menus, downloads, brand ----

	private Bin news(Call c) {
		int last = c.i("lastNewsItemId", 0);
		List<String[]> items = new ArrayList<>();
		for (String[] n : all("news")) {
			if (parse(n[1]) > last) {
				items.add(0, n);
			}
		}
		if (items.isEmpty()) {
			return new Bin().i(0).msg(5, "News", "No news now. Please retry later.");
		}
		int[] wh = c.size("res", 32, 32);
		Bin b = new Bin().i(items.size());
		for (String[] n : items) {
			b.i(parse(n[1])).s(n[3], n[2]).i(1).img(PortalPng.plain(wh[0], wh[1], rgb(n[5]), ""));
		}
		return b;
	}

	private Bin newsDetail(Call c) {
		String[] n = find("news", c.i("newsItemId", -1));
		if (n == null) {
			return new Bin().i(0).msg(5, "News", "This news item is not available.");
		}
		int[] wh = c.size("res", 170, 150);
		return new Bin().i(1).s(n[3], n[2], n[4]).i(1).img(PortalPng.plain(wh[0], wh[1], rgb(n[5]), n[3]));
	}

	private Bin menuUpdate() {
		List<String[]> menus = all("menu");
		Bin b = new Bin().i(1).i(menus.size());
		for (String[] m : menus) {
			b.i(parse(m[1])).s(m[3]).i(1).i(parse(m[2])).i(1).img(PortalPng.plain(32, 32, rgb(m[4]), ""))
					.i(1).img(PortalPng.plain(32, 32, rgb(m[4]) ^ 0x303030, ""));
		}
		return b;
	}

	/**
	 * Portal pages (jobcode=5): smid -1 = the menu `mmid` (its children as an icon grid), else node `smid`,
	 * laid out for its screen type.
	 */
	private Bin subMenus(Call c) {
		int smid = c.i("smid", -1);
		String[] node = smid == -1 ? find("menu", c.i("mmid", -1)) : find("node", smid);
		if (node == null) {
			return new Bin().i(0).msg(5, "Info", "This page is not available. Please retry later.");
		}
		int type = "menu".equals(node[0]) ? 1 : parse(node[3]);
		List<String[]> kids = new ArrayList<>();
		for (String[] n : all("node")) {
			if (n[2].equals(node[1])) {
				kids.add(n);
			}
		}
		int[] icon = c.size("tres", 32, 32);
		Bin b = new Bin().i(1);
		switch (type) {
		case 2:
			b.i(kids.size());
			kids.forEach(k -> b.s(k[5], k[7]));
			return b;
		case 4:
			return b.s(node[5], node[7]).i(1).img(PortalPng.plain(icon[0], icon[1], rgb(node[8]), node[5]));
		case 5:
			b.i(kids.size());
			kids.forEach(k -> b.s(k[5] + "=" + k[7]).i(1).img(PortalPng.plain(icon[0], icon[1], rgb(k[8]), k[5])));
			return b;
		case 6:
			Series s = data.series(parse(node[4]));
			return calendar(c, s == null ? data.matches : s.matches);
		case 7:
			Series t = data.series(parse(node[4]));
			if (t == null || t.table.isEmpty()) {
				return new Bin().i(0).msg(5, "Info", "Points table is not available. Please retry later.");
			}
			Map<String, List<Data.PointsRow>> groups = t.groups();
			b.i(2).i(groups.size());
			groups.forEach((g, rows) -> {
				b.s(g).i(rows.size());
				for (Data.PointsRow r : rows) {
					b.i(1).img(PortalPng.plain(28, 17, r.team.code.hashCode() & 0xffffff, r.team.code))
							.s(r.team.name, r.played, r.won, r.lost, r.tied, r.points, r.netRunRate);
				}
			});
			return b;
		default:
			b.i(kids.size());
			for (String[] k : kids) {
				b.i(parse(k[1])).s(k[5], k[6]).i(1).img(PortalPng.plain(icon[0], icon[1], rgb(k[8]), "")).i(parse(k[3])).i(parse(k[4]));
			}
			return b;
		}
	}

	private Bin downloadCategories() {
		List<String[]> cats = all("dlcat");
		Bin b = new Bin().i(1).i(cats.size());
		for (String[] k : cats) {
			b.i(parse(k[1])).s(k[2]).i(parse(k[3]));
		}
		return b;
	}

	private Bin downloadItems(Call c) {
		List<String[]> items = new ArrayList<>();
		for (String[] d : all("download")) {
			if (parse(d[2]) == c.i("cid", -1)) {
				items.add(d);
			}
		}
		if (items.isEmpty()) {
			return new Bin().i(0).msg(5, "Downloads", "No downloads in this category.");
		}
		int ps = Math.max(1, c.i("pSize", 10)), pages = (items.size() + ps - 1) / ps, pn = Math.max(1, c.i("pn", 1));
		List<String[]> page = items.subList(Math.min(items.size(), (pn - 1) * ps), Math.min(items.size(), pn * ps));
		int[] icon = c.size("tRes", 45, 45);
		Bin b = new Bin().i(1).i(pages).i(page.size());
		for (String[] d : page) {
			b.i(parse(d[1])).s(d[3], d[4]).i(1).img(PortalPng.plain(icon[0], icon[1], rgb(d[5]), ""));
		}
		return b;
	}

	/** The browser download (jc=41): the item's picture, or 404 for an unknown file id. */
	private Reply downloader(Call c) {
		String[] d = find("download", c.i("fid", -1));
		if (d == null) {
			return new Reply(404, "no such download".getBytes(StandardCharsets.US_ASCII));
		}
		return new Reply(200, PortalPng.plain(240, 320, rgb(d[5]), d[3])).header("Content-Type", "image/png");
	}

	/** Brand update: int 1, brand id, header image, splash image (sized for `res`). */
	private Bin brand(Call c) {
		String[] brand = first("brand");
		int[] wh = c.size("res", 176, 208);
		return new Bin().i(1).i(parse(brand[1])).img(PortalPng.plain(wh[0], 24, rgb(brand[3]), brand[2]))
				.img(PortalPng.plain(wh[0], wh[1], rgb(brand[4]), brand[2]));
	}

	// ---- users ----

	/**
	 * Registration (jc=44) and profile update (jc=47): stored; a taken e-mail or user name is refused (001
	 * registration: status 2 lists the profiles held for the phone or e-mail, to restore one).
	 */
	private Bin register(Call c, boolean update) {
		User u = users.get(c.uc);
		if (update && (u == null || u.email.isEmpty())) {
			return new Bin().i(0).msg(5, "Profile", "Please register first.");
		}
		String email = c.s("email"), uname = c.s("uname"), phone = c.s("phone");
		List<User> held = new ArrayList<>();
		for (User o : users.values()) {
			if (o != u && !o.name.isEmpty() && (!email.isEmpty() && email.equalsIgnoreCase(o.email) || !phone.isEmpty() && phone.equals(o.phone))) {
				held.add(o);
			}
		}
		if (c.one && !update && !held.isEmpty()) {
			Bin b = new Bin().i(2).i(held.size()); // 001 Attributes: profiles held for this phone/e-mail, to restore
			held.forEach(o -> b.i(parse(o.uc)).s(o.name + " (" + o.email + ")"));
			return b;
		}
		for (User o : users.values()) {
			if (o != u && !email.isEmpty() && email.equalsIgnoreCase(o.email) && !o.name.isEmpty()) {
				return new Bin().i(0).msg(5, "Registration", "The e-mail " + email + " is already registered.");
			}
			if (o != u && !uname.isEmpty() && uname.equalsIgnoreCase(o.uname)) {
				Bin b = new Bin().i(0).msg(29, "Registration", "The user name " + uname + " is taken. Choose another:");
				String[] free = {uname + "1", uname + "_cc", uname + c.uc};
				b.i(free.length);
				for (String f : free) {
					b.s(f);
				}
				return b;
			}
		}
		u = users.computeIfAbsent(c.uc, User::new);
		u.email = email;
		u.name = c.s("name");
		u.phone = c.s("phone").isEmpty() ? u.phone : c.s("phone");
		u.age = c.i("age", 0);
		u.gender = c.s("sex");
		u.state = c.s("state");
		u.uname = uname.isEmpty() ? u.uname : uname;
		u.pass = c.s("pass").isEmpty() ? u.pass : c.s("pass");
		u.privacy = c.s("ma").isEmpty() ? u.privacy : c.s("ma");
		return update ? new Bin().i(1) : new Bin().i(1).s(u.uc);
	}

	private Bin signIn(Call c) {
		for (User u : users.values()) {
			if (!u.uname.isEmpty() && u.uname.equalsIgnoreCase(c.s("uname")) && u.pass.equals(c.s("pass"))) {
				c.headers.put("uc", u.uc);
				return new Bin().i(1).i(0).i(1).s(u.uc, u.uname, u.pass, u.name, u.phone, u.email, u.gender).i(u.age)
						.s(u.state, u.privacy);
			}
		}
		return new Bin().i(0).msg(5, "Sign In", "Wrong user name or password.");
	}

	private Bin forgotPassword(Call c) {
		boolean byName = c.i("stype", 1) == 1;
		for (User u : users.values()) {
			String key = byName ? u.uname : u.email;
			if (!key.isEmpty() && key.equalsIgnoreCase(c.s("svalue"))) {
				return new Bin().i(1).msg(5, "Password", "Your password has been sent to " + u.email + ".");
			}
		}
		return new Bin().i(0).msg(5, "Password", "No user with this " + (byName ? "user name." : "e-mail."));
	}

	/** Restore profile (001): the user by code, phone or e-mail. */
	private Bin loadProfile(Call c) {
		String id = c.s("uid");
		for (User u : users.values()) {
			if (!u.email.isEmpty() && (u.uc.equals(id) || id.equals(u.phone) || id.equalsIgnoreCase(u.email))) {
				c.headers.put("uc", u.uc);
				return new Bin().i(3).s(u.uc, u.name, u.phone, u.email, u.gender).i(u.age).s(u.state);
			}
		}
		return new Bin().i(0).msg(5, "Profile", "No profile found for " + id + ".");
	}

	/** Feedback: kept (once) and answered by a user message; 001 reads the user code, 002 a message block. */
	private Bin suggestion(Call c) {
		String[] f = {c.uc, c.s("suggsub"), c.s("suggdesc")};
		synchronized (feedback) {
			boolean known = false;
			for (String[] o : feedback) {
				known |= Arrays.equals(o, f);
			}
			if (!known) {
				feedback.add(f);
				inbox.computeIfAbsent(c.uc, k -> new CopyOnWriteArrayList<>())
						.add(new Message(0, null, "Feedback", "Thank you for your feedback on \"" + f[1] + "\". We read every message."));
			}
		}
		return c.one ? new Bin().s(c.uc) : new Bin().i(1).msg(5, "Feedback", "Thank you for your feedback.");
	}

	// ---- ads (DataOutputStream layout: the parts read them with DataInputStream) ----

	private byte[] ads(Call c) {
		String slot = c.s("sp_id").isEmpty() ? "33" : c.s("sp_id");
		int[] wh = c.size("res", 176, 208);
		List<String[]> list = new ArrayList<>();
		for (String[] a : all("ad")) {
			if (a[2].equals(slot)) {
				list.add(a);
			}
		}
		if (c.one && !list.isEmpty()) { // 001 keeps the last ad of a reply: one a request, the next each time
			int turn = adTurns.computeIfAbsent(c.uc + ":" + slot, k -> new AtomicInteger()).getAndIncrement();
			list = list.subList(turn % list.size(), turn % list.size() + 1);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(list.isEmpty() ? 0 : 1);
			out.writeInt(list.size());
			for (String[] a : list) {
				out.writeUTF(a[1]);
				out.writeUTF(a[7]);
				out.writeUTF(a[8]);
				out.writeUTF(a[9]);
				out.writeInt(parse(a[4]));
				out.writeInt(parse(a[3]));
				if (parse(a[3]) == 2) {
					out.writeUTF(a[10]);
				}
				byte[] img = PortalPng.plain("33".equals(slot) ? wh[0] : wh[0] * 3 / 4, "33".equals(slot) ? wh[1] / 4 : wh[1] / 5, rgb(a[6]), a[7]);
				out.writeInt(img.length);
				out.write(img);
				out.writeInt(parse(a[5]));
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- helpers ----

	private static Bin orElse(Bin first, Bin otherwise) {
		return first != null ? first : otherwise;
	}

	private List<String[]> all(String kind) {
		return portal.getOrDefault(kind, Collections.emptyList());
	}

	private String[] first(String kind) {
		return all(kind).get(0);
	}

	/** The record of this kind whose id (field 1) is `id`, or null. */
	private String[] find(String kind, int id) {
		for (String[] f : all(kind)) {
			if (parse(f[1]) == id) {
				return f;
			}
		}
		return null;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int rgb(String hex) {
		try {
			return Integer.parseInt(hex.trim(), 16);
		} catch (RuntimeException e) {
			return 0x607d8b;
		}
	}

	/** 001 and 002 URL-encode some values and send the rest raw (001's decoded only where they hold %XX). */
	private static String decode(String s, boolean raw) {
		if (raw && s.indexOf('%') < 0) {
			return s;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}
}
