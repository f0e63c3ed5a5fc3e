/*
 * Stand-in for the score server's "action" protocol of parts 003, 004 and 005 (POST to .../action with a
 * jc=N&... body, not URL-encoded). Every reply is computed from stubs.Data and the request: text replies in
 * ASCII whose every field and record ends with its delimiter, PNG bodies for jc 11, 12, 18, 22, 24, and the
 * headers the parts read (userkey/ivu until registered, upc, tckr, newReq, newGAlert, newUMessage, alert,
 * alertCount, poll, quiz, msg, GAlert, UMessage, isError).
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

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

public final class ActionProtocol {

	private static ActionProtocol shared;

	private final Data data;
	private final AtomicInteger keys = new AtomicInteger(1000);
	/** Client key → the app version (`ver`) it sent; clients already offered the update. */
	private final Map<String, String> versions = new ConcurrentHashMap<>();
	private final Set<String> offered = ConcurrentHashMap.newKeySet();
	/** The alertCount last sent per match and client key ("1:1001" = count). */
	private final Map<String, Integer> alertsSent = new ConcurrentHashMap<>();

	public ActionProtocol(Data data) {
		this.data = data;
	}

	/** The protocol over the shared data (one per JVM, as the data). */
	public static synchronized ActionProtocol get() {
		if (shared == null) {
			shared = new ActionProtocol(Data.get());
		}
		return shared;
	}

	/** One call: the body's fields (first occurrence of a name wins), the client's key, the reply being built. */
	private final class Call {
		final Map<String, String> p = new LinkedHashMap<>();
		final String key;
		final Map<String, String> headers = new LinkedHashMap<>();

		Call(Request req) {
			for (String pair : req.text().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.putIfAbsent(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
			String k = known(p.get("ivu")) ? p.get("ivu") : known(p.get("uc")) ? p.get("uc")
					: known(p.get("userkey")) ? p.get("userkey") : null;
			key = k != null ? k : Integer.toString(keys.incrementAndGet());
			if (!known(p.get("ivu"))) {
				headers.put("userkey", key);
			}
			headers.put("ivu", key);
			if (known(p.get("ver"))) {
				versions.put(key, p.get("ver"));
			}
		}

		String s(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		int n(String name) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		Reply text(String body) {
			return reply(body.replaceAll("[^\\x20-\\x7e]", "?").getBytes(StandardCharsets.US_ASCII));
		}

		Reply reply(byte[] body) {
			Reply r = new Reply(200, body);
			headers.forEach((k, v) -> r.header(k, v.replaceAll("[^\\x20-\\x7e]", "?")));
			return r;
		}

		/** A text the screen shows as "not available": isError: Y makes the client show the body in a box. */
		Reply error(String body) {
			headers.put("isError", "Y");
			return text(body);
		}
	}

	private static boolean known(String v) {
		return v != null && !v.isEmpty() && !"null".equals(v) && !"-1".equals(v);
	}

	public Reply handle(Request req) {
		int q = req.path.indexOf("jc_uc=104_");
		if (q >= 0) {
			return new Reply(200, ("Cricket Companion " + (data.updateVersion == null ? "" : data.updateVersion)
					+ " download page for user " + req.path.substring(q + 10).replaceAll("[^\\w-]", "")).getBytes(StandardCharsets.US_ASCII));
		}
		Call c = new Call(req);
		switch (c.n("jc")) {
		case 10: return liveMatches(c);
		case 1: return liveScore(c);
		case 7: case 9: return innings(c);
		case 26: return squad(c);
		case 21: return profile(c);
		case 3: return graph(c);
		case 8: return recent(c);
		case 16: return tours(c);
		case 15: return tour(c);
		case 2: return calendar(c);
		case 11: case 12: return ad(c, c.n("jc") == 11 ? "small" : "large");
		case 18: return poll(c);
		case 19: return pollAnswer(c);
		case 24: return quiz(c);
		case 29: return quizAnswer(c);
		case 22: return message(c);
		case 30: return generalAlert(c);
		case 31: case 32: case 33: case 34: return generalAlertReply(c);
		case 17: return userMessage(c);
		default: return c.error("Unknown request.");
		}
	}

	// ---- lists ----

	/**
	 * jc=10: {matchId^teamA^teamB^status^0 (graphs) / 1 (none)^#}, or N. A client that sent an older `ver` than
	 * the data's update version gets, once, header alert = 12%title%text% (Update/Cancel box).
	 */
	private Reply liveMatches(Call c) {
		StringBuilder b = new StringBuilder();
		for (Match m : data.matches("live")) {
			Card card = m.card();
			b.append(fields("^", m.id, m.teamA.name, m.teamB.name, card.status(), card.innings.isEmpty() ? 1 : 0)).append('#');
		}
		String ver = versions.get(c.key);
		if (b.length() > 0 && data.updateVersion != null && ver != null && Data.older(ver, data.updateVersion)
				&& offered.add(c.key)) {
			c.headers.put("alert", spec(12, data.updateTitle, data.updateText));
		}
		return c.text(b.length() == 0 ? "N" : b.toString());
	}

	/** jc=8: {date^matchId^teamA^teamB^result^#}, newest first, or N. */
	private Reply recent(Call c) {
		StringBuilder b = new StringBuilder();
		for (Match m : byStart(data.matches("done"), true)) {
			b.append(fields("^", day(m, TimeZone.getTimeZone("UTC")), m.id, m.teamA.code, m.teamB.code, m.result())).append('#');
		}
		return c.text(b.length() == 0 ? "N" : b.toString());
	}

	/** jc=16: {tourId^groupCount (0 = result text)^name^#}. */
	private Reply tours(Call c) {
		StringBuilder b = new StringBuilder();
		for (Series s : data.series) {
			b.append(fields("^", s.id, s.hasTable ? s.groups().size() : 0, s.name)).append('#');
		}
		return c.text(b.length() == 0 ? "N" : b.toString());
	}

	/** jc=15: {date^id^teamA^teamB^status^venue^#}~ then the result text or {group@{team$P$W$L$T$Pt$NR$%}@#}~. */
	private Reply tour(Call c) {
		Series s = data.series(c.n("tourid"));
		if (s == null) {
			return c.text("~Tour not available.~");
		}
		StringBuilder b = new StringBuilder();
		for (Match m : byStart(s.matches, false)) {
			b.append(fields("^", day(m, TimeZone.getTimeZone("UTC")), m.id, m.teamA.code, m.teamB.code,
					status(m, TimeZone.getTimeZone("UTC")), m.venue)).append('#');
		}
		b.append('~');
		if (!s.hasTable) {
			b.append(clean(s.resultText.length() < 5 ? "Result not available." : s.resultText));
		} else {
			s.groups().forEach((group, rows) -> {
				b.append(clean(group)).append('@');
				for (Data.PointsRow r : rows) {
					b.append(fields("$", r.team.code, r.played, r.won, r.lost, r.tied, r.points, r.noResult)).append('%');
				}
				b.append("@#");
			});
		}
		return c.text(b.append('~').toString());
	}

	/** jc=2: coming and live matches, times in zone tz: {date^teamA^teamB^detail^status^#}, or N. */
	private Reply calendar(Call c) {
		TimeZone tz = TimeZone.getTimeZone(c.s("tz").isEmpty() ? "UTC" : c.s("tz"));
		List<Match> l = data.matches("live");
		l.addAll(data.matches("fixture"));
		StringBuilder b = new StringBuilder();
		for (Match m : byStart(l, false)) {
			String detail = m.title + ", " + m.venue + ", " + m.startText(tz, "HH:mm z");
			b.append(fields("^", day(m, tz), m.teamA.code, m.teamB.code, detail, m.live() ? "Live" : "Upcoming")).append('#');
		}
		return c.text(b.length() == 0 ? "N" : b.toString());
	}

	// ---- one match ----

	/** jc=1: 40 @-fields of the score now (the match moves on one ball a poll), with the live headers. */
	private Reply liveScore(Call c) {
		Match m = data.match(c.n("mi"));
		if (m == null || m.innings.isEmpty()) {
			return c.text("N");
		}
		m.advance();
		Card card = m.card();
		InningsCard in = card.current();
		List<Object> f = new ArrayList<>();
		f.add(m.teamA.name);
		f.add(m.teamB.name);
		f.add(in.innings.batting.code);
		f.add(in.innings.bowling.code);
		f.add(in.runs);
		f.add(in.wickets);
		f.add(in.overs());
		f.add(in.runRate());
		batsman(f, in.striker, "*");
		batsman(f, in.nonStriker, "");
		boolean live = m.live();
		bowler(f, live ? in.bowler : null);
		bowler(f, live ? in.previousBowler : null);
		f.add(m.teamA.name);
		f.add(m.teamB.name);
		c.headers.put("upc", Integer.toString(m.shown()));
		if (card.ticker() != null) {
			c.headers.put("tckr", card.ticker());
		}
		String req = newRequest(c, m);
		if (req != null) {
			c.headers.put("newReq", req);
		} else {
			alert(c, card);
			if (generalAlertFor(c) != null) {
				c.headers.put("newGAlert", "G");
			} else if (userMessageFor(c) != null) {
				c.headers.put("newUMessage", "U");
			}
		}
		return c.text(fields("@", f.toArray()));
	}

	private static void batsman(List<Object> f, BatLine l, String mark) {
		if (l == null) {
			f.addAll(Arrays.asList("", "", 0, 0, 0, 0, "0.00"));
		} else {
			f.addAll(Arrays.asList(l.player.name, mark, l.runs, l.balls, l.fours, l.sixes, l.strikeRate()));
		}
	}

	private static void bowler(List<Object> f, BowlLine l) {
		if (l == null) {
			f.addAll(Arrays.asList("", "", "", "", "", "", "", ""));
		} else {
			f.addAll(Arrays.asList(l.player.name, l.overs(), l.maidens, l.runs, l.wickets, l.economy(), l.wides, l.noBalls));
		}
	}

	/** P, Q or M while the match's poll, quiz or message is unanswered by this client (ids it stored count). */
	private String newRequest(Call c, Match m) {
		for (Poll p : data.polls) {
			if (p.match == m && !p.votes.containsKey(c.key) && p.id != c.n("pid")) {
				return "P";
			}
		}
		for (Quiz q : data.quizzes) {
			if (q.match == m && !q.entries.containsKey(c.key) && q.id != c.n("qid")) {
				return "Q";
			}
		}
		for (Message g : data.messages) {
			if (g.match == m && !g.seenBy.contains(c.key) && g.id != c.n("mid")) {
				return "M";
			}
		}
		return null;
	}

	/**
	 * The next alert (wicket 1, fifty 2, hundred 3) this client has not had: alc = alerts it has had of this
	 * match (-1 = the alertCount this server sent it last; none yet: it gets the latest); alertCount = alerts had
	 * after this one.
	 */
	private void alert(Call c, Card card) {
		List<Event> ev = card.events;
		int had = c.n("alc") >= 0 ? c.n("alc") : alertsSent.getOrDefault(card.match.id + ":" + c.key, -1);
		int i = had < 0 ? ev.size() - 1 : had;
		if (i < 0 || i >= ev.size()) {
			return;
		}
		Event e = ev.get(i);
		String spec = e.type == 1
				? spec(1, e.title, e.batsman.name, e.runs, e.balls, e.dismissal, e.fours, e.sixes, e.strikeRate)
				: spec(e.type, e.title, e.batsman.name, e.runs, e.balls, e.fours, e.sixes, e.strikeRate);
		c.headers.put("alert", spec);
		c.headers.put("alertCount", Integer.toString(i + 1));
		alertsSent.put(card.match.id + ":" + c.key, i + 1);
	}

	/** jc=7 / jc=9: {code~batting~extras~total~bowlCode~bowling~#}. */
	private Reply innings(Call c) {
		Match m = data.match(c.n("mi"));
		Card card = m == null ? null : m.card();
		if (card == null || card.innings.isEmpty()) {
			return c.error("Scorecard not available.");
		}
		StringBuilder b = new StringBuilder();
		for (InningsCard in : card.innings) {
			b.append(clean(in.innings.batting.code)).append('~');
			for (BatLine l : in.batting) {
				b.append(fields("@", l.player.name, l.dismissal, l.runs, l.balls, l.fours, l.sixes, l.strikeRate())).append('$');
			}
			b.append('~').append(fields("$", in.wides, in.noBalls, in.legByes, in.byes, in.extras())).append('~');
			b.append(fields("$", in.innings.batting.code, in.runs, in.wickets, in.overs())).append('~');
			b.append(clean(in.innings.bowling.code)).append('~');
			for (BowlLine l : in.bowling) {
				b.append(fields("@", l.player.name, l.overs(), l.maidens, l.runs, l.wickets, l.economy(), l.wides, l.noBalls)).append('$');
			}
			b.append("~#");
		}
		return c.text(b.toString());
	}

	/** jc=26: {playerId%name%#} of team tn (name or code) in match mi. */
	private Reply squad(Call c) {
		Match m = data.match(c.n("mi"));
		Team t = m == null ? null : m.side(c.s("tn"));
		if (t == null) {
			return c.error("Squad not available.");
		}
		List<Player> players = t.squad;
		for (Data.Innings in : m.innings) {
			if (in.batting == t) {
				players = in.order;
			}
		}
		StringBuilder b = new StringBuilder();
		for (Player p : players) {
			b.append(fields("%", p.id, p.name)).append('#');
		}
		return c.text(b.toString());
	}

	/** jc=21: name%team%role%Inns%NO%Runs%100%50%Avg%HS%Overs%Wkts%BowlAvg%SR%Best% of the first pid. */
	private Reply profile(Call c) {
		Player p = data.player(c.n("pid"));
		if (p == null) {
			return c.error("Player not available%%-%-%-%-%-%-%-%-%-%-%-%-%-%");
		}
		return c.text(fields("%", p.name, p.team.name, p.role, p.innings, p.notOuts, p.runs, p.hundreds, p.fifties,
				p.battingAverage, p.highest, p.overs, p.wickets, p.bowlingAverage, p.battingStrikeRate, p.bestBowling));
	}

	/** jc=3: oversLimit#maxRunsInAnOver#{runs@wkts@ per over, code@caption@}#, or A. */
	private Reply graph(Call c) {
		Match m = data.match(c.n("mi"));
		Card card = m == null ? null : m.card();
		if (card == null || card.innings.isEmpty()) {
			return c.text("A");
		}
		int max = 0;
		StringBuilder series = new StringBuilder();
		for (InningsCard in : card.innings) {
			for (int[] o : in.perOver) {
				series.append(o[0]).append('@').append(o[1]).append('@');
				max = Math.max(max, o[0]);
			}
			series.append(fields("@", in.innings.batting.code,
					in.innings.batting.name + " " + in.score() + " (" + in.overs() + " ov)")).append('#');
		}
		return c.text(m.oversLimit + "#" + max + "#" + series);
	}

	/** jc=11 / jc=12: the small / large ad of match mi as a PNG (empty when there is none). */
	private Reply ad(Call c, String size) {
		Data.Ad a = data.ad(size, c.n("mi"));
		return c.reply(a == null ? new byte[0] : png(a.width, a.height, a.colour));
	}

	// ---- polls, quizzes, messages, general alerts ----

	private static String options(String question, String[] options) {
		StringBuilder b = new StringBuilder(question);
		for (int i = 0; i < options.length; i++) {
			b.append('~').append(i + 1).append(". ").append(options[i]);
		}
		return b.toString();
	}

	/** jc=18: header poll = 9%title%question and options%pollId%, PNG body. */
	private Reply poll(Call c) {
		Poll p = null;
		for (Poll q : data.polls) {
			if (q.match != null && q.match.id == c.n("mi") && !q.votes.containsKey(c.key) && p == null) {
				p = q;
			}
		}
		p = p != null ? p : data.poll(c.n("qi"));
		if (p == null) {
			c.headers.put("poll", "5%Poll%No poll is open for this match.%");
			return c.reply(new byte[0]);
		}
		c.headers.put("poll", spec(9, p.title, options(p.question, p.options), p.id));
		return c.reply(png(64, 32, 0x2e7d32));
	}

	/** jc=19: records option ua for poll qi; header poll = 10%title%option share lines%pollId%Y%. */
	private Reply pollAnswer(Call c) {
		Poll p = data.poll(c.n("qi"));
		int ua = c.n("ua");
		if (p == null) {
			c.headers.put("poll", "5%Poll%Poll not available.%");
		} else if (ua < 1 || ua > p.options.length) {
			c.headers.put("poll", spec(5, p.title, "Please reply with an option number from 1 to " + p.options.length + "."));
		} else {
			p.votes.put(c.key, ua);
			c.headers.put("poll", spec(10, p.title + " result", shares(p.options, p.tally()), p.id, "Y"));
		}
		return c.text("");
	}

	/** "India 67~Australia 33": each option's share in per cent (the client adds "%"). */
	private static String shares(String[] options, int[] tally) {
		int total = 0;
		for (int t : tally) {
			total += t;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < options.length; i++) {
			b.append(i == 0 ? "" : "~").append(options[i]).append(' ').append(total == 0 ? 0 : Math.round(tally[i] * 100f / total));
		}
		return b.toString();
	}

	/** jc=24: header quiz = 11%title%question and options%quizId%, PNG body. */
	private Reply quiz(Call c) {
		Quiz z = null;
		for (Quiz q : data.quizzes) {
			if (q.match != null && q.match.id == c.n("mi") && !q.entries.containsKey(c.key) && z == null) {
				z = q;
			}
		}
		z = z != null ? z : data.quiz(c.n("qi"));
		if (z == null) {
			c.headers.put("quiz", "5%Quiz%No quiz is open for this match.%");
			return c.reply(new byte[0]);
		}
		c.headers.put("quiz", spec(11, z.title, options(z.question, z.options), z.id));
		return c.reply(png(64, 32, 0x1565c0));
	}

	/** jc=29: records answer ua with un/no/email for quiz qi; header quiz = 14%title%right or wrong%quizId%Y%. */
	private Reply quizAnswer(Call c) {
		Quiz z = data.quiz(c.n("qi"));
		int ua = c.n("ua");
		if (z == null) {
			c.headers.put("quiz", "5%Quiz%Quiz not available.%");
		} else if (ua < 1 || ua > z.options.length) {
			c.headers.put("quiz", spec(5, z.title, "Please reply with an option number from 1 to " + z.options.length + "."));
		} else {
			z.entries.put(c.key, new String[] {Integer.toString(ua), c.s("un"), c.s("no"), c.s("email")});
			String name = c.s("un").isEmpty() ? "" : ", " + c.s("un");
			String text = ua == z.right ? "Right answer" + name + "! " + z.options[ua - 1] + " is correct."
					: "Sorry" + name + ", the right answer is " + z.right + ". " + z.options[z.right - 1] + ".";
			c.headers.put("quiz", spec(14, z.title, text, z.id, "Y"));
		}
		return c.text("");
	}

	/** jc=22: header msg = 13%title%text%msgId%, PNG body; the client has seen it. */
	private Reply message(Call c) {
		Message g = null;
		for (Message q : data.messages) {
			if (q.match != null && q.match.id == c.n("mi") && !q.seenBy.contains(c.key) && g == null) {
				g = q;
			}
		}
		g = g != null ? g : data.message(c.n("qi"));
		if (g == null) {
			c.headers.put("msg", "5%Message%No message for this match.%");
			return c.reply(new byte[0]);
		}
		g.seenBy.add(c.key);
		c.headers.put("msg", spec(13, g.title, g.text, g.id));
		return c.reply(png(64, 32, 0xef6c00));
	}

	/** The general alert this client has not answered (an info alert: not seen), or null. */
	private GeneralAlert generalAlertFor(Call c) {
		for (GeneralAlert a : data.generalAlerts) {
			boolean done = a.mode == 7 ? a.seenBy.contains(c.key) : a.replies.containsKey(c.key);
			if (!done && a.id != c.n("aid")) {
				return a;
			}
		}
		return null;
	}

	private Message userMessageFor(Call c) {
		for (Message m : data.userMessages) {
			if (!m.seenBy.contains(c.key)) {
				return m;
			}
		}
		return null;
	}

	/** jc=30 (003): header GAlert = mode%title%text and options%alertId%. */
	private Reply generalAlert(Call c) {
		GeneralAlert a = generalAlertFor(c);
		if (a == null) {
			c.headers.put("GAlert", "5%Alert%No new alert.%");
		} else {
			a.seenBy.add(c.key);
			c.headers.put("GAlert", spec(a.mode, a.title, options(a.text, a.options), a.id));
		}
		return c.text("");
	}

	/** jc=31 poll, 32 quiz, 33 open quiz, 34 comment reply (003) to alert qi: recorded; header GAlert. */
	private Reply generalAlertReply(Call c) {
		GeneralAlert a = null;
		for (GeneralAlert g : data.generalAlerts) {
			if (g.id == c.n("qi")) {
				a = g;
			}
		}
		if (a == null || c.s("ua").isEmpty()) {
			c.headers.put("GAlert", a == null ? "5%Alert%Alert not available.%" : "5%" + clean(a.title) + "%Please send an answer.%");
			return c.text("");
		}
		a.replies.put(c.key, c.s("ua"));
		if (c.n("jc") == 31 && a.options.length > 0) {
			int[] tally = new int[a.options.length];
			for (String r : a.replies.values()) {
				int o = r.matches("\\d+") ? Integer.parseInt(r) : 0;
				if (o >= 1 && o <= tally.length) {
					tally[o - 1]++;
				}
			}
			c.headers.put("GAlert", spec(21, a.title + " result", shares(a.options, tally), a.id, "Y"));
		} else if (c.n("jc") == 32 && a.right > 0) {
			boolean right = c.s("ua").equals(Integer.toString(a.right));
			c.headers.put("GAlert", spec(18, a.title, right ? "Right answer!"
					: "Sorry, the right answer is " + a.right + ". " + a.options[a.right - 1] + "."));
		} else {
			c.headers.put("GAlert", spec(18, a.title, "Thank you, your answer has been received."));
		}
		return c.text("");
	}

	/** jc=17 (003): header UMessage = 5%title%text% of the user message not yet seen. */
	private Reply userMessage(Call c) {
		Message m = userMessageFor(c);
		if (m == null) {
			c.headers.put("UMessage", "5%Message%No new message.%");
		} else {
			m.seenBy.add(c.key);
			c.headers.put("UMessage", spec(5, m.title, m.text));
		}
		return c.reply(new byte[0]);
	}

	// ---- helpers ----

	/** Each value followed by the delimiter, with delimiter characters taken out of the values. */
	static String fields(String delim, Object... values) {
		StringBuilder b = new StringBuilder();
		for (Object v : values) {
			b.append(clean(String.valueOf(v))).append(delim);
		}
		return b.toString();
	}

	/** A box spec for a header: each value followed by '%'; '~' stays (the client makes it a new line). */
	static String spec(Object... values) {
		StringBuilder b = new StringBuilder();
		for (Object v : values) {
			b.append(String.valueOf(v).replaceAll("[%\\p{Cntrl}]", " ").trim()).append('%');
		}
		return b.toString();
	}

	/** A value without the protocol's delimiters (# ^ @ $ % ~) or control characters. */
	static String clean(String s) {
		return s.replaceAll("[#^@$%~\\p{Cntrl}]", " ").trim();
	}

	private static List<Match> byStart(List<Match> l, boolean newestFirst) {
		List<Match> s = new ArrayList<>(l);
		s.sort(newestFirst ? Comparator.comparingLong((Match m) -> m.start).reversed() : Comparator.comparingLong((Match m) -> m.start));
		return s;
	}

	private static String day(Match m, TimeZone tz) {
		return m.startText(tz, "dd MMM");
	}

	/** Result when done, status while live, start time (in tz) before. */
	private static String status(Match m, TimeZone tz) {
		return "fixture".equals(m.state()) ? "Starts " + m.startText(tz, "EEE dd MMM HH:mm z") : m.card().status();
	}

	/** A plain PNG (java.awt.image + ImageIO) of the size and colour, framed one pixel darker. */
	static byte[] png(int width, int height, int rgb) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1;
				img.setRGB(x, y, edge ? (rgb >> 1) & 0x7f7f7f : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
