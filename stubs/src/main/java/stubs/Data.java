/*
 * Stand-in data for the score server stand-in (the real service's database can't be had): teams, players with
 * career figures, series with points tables or result texts, matches with ball-by-ball innings, polls, quizzes,
 * messages, general alerts, tickers and ads, read from the plain-text data file `stubs/scores.txt`
 * (stubs/src/main/resources/stubs/scores.txt; its head describes every record kind).
 *
 * Everything about a match that a screen shows (batting and bowling lines, extras, totals, fall of wickets,
 * per-over runs and wickets, commentary, highlights, alerts, status text) is computed by card() from the balls
 * shown so far; a live match shows one ball more on each advance() (the protocols call it once per score poll).
 * What users send (poll votes, quiz entries, seen messages) is kept on the poll/quiz/message objects.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {

	/** Classpath copy of the data file; a file of this name under stubs/src/main/resources is read first. */
	public static final String RESOURCE = "/stubs/scores.txt";

	public final List<Team> teams = new ArrayList<>();
	public final List<Player> players = new ArrayList<>();
	public final List<Series> series = new ArrayList<>();
	public final List<Match> matches = new ArrayList<>();
	public final List<Poll> polls = new ArrayList<>();
	public final List<Quiz> quizzes = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<GeneralAlert> generalAlerts = new ArrayList<>();
	public final List<Message> userMessages = new ArrayList<>();
	public final List<Ad> ads = new ArrayList<>();
	/** The app version the server offers (null: none), with the title and text of the offer box. */
	public String updateVersion, updateTitle, updateText;

	private static Data shared;

	/** The data every protocol of one JVM shares (loaded once). */
	public static synchronized Data get() {
		if (shared == null) {
			shared = load();
		}
		return shared;
	}

	/**
	 * Reads the data file: system property `stubs.data` if set, else stubs/src/main/resources/stubs/scores.txt
	 * from the working directory or its parent (tests run in a module directory), else the classpath copy.
	 */
	public static Data load() {
		String base = "stubs/src/main/resources" + RESOURCE;
		for (String path : new String[] {System.getProperty("stubs.data"), base, "../" + base}) {
			if (path != null && new File(path).isFile()) {
				try (InputStream in = new FileInputStream(path)) {
					return parse(in);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		try (InputStream in = Data.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				throw new IllegalStateException("data file " + RESOURCE + " not found");
			}
			return parse(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static Data parse(InputStream in) throws IOException {
		Data d = new Data();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null; ) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				d.record(line.split("\\|", -1));
			}
		}
		// the file's days stand relative to the day of its live matches, which is the day the stand-in starts (UTC)
		long day = 24 * 60 * 60 * 1000L, shift = 0;
		for (Match m : d.matches) {
			if ("live".equals(m.fileState)) {
				shift = System.currentTimeMillis() / day * day - m.start / day * day;
				break;
			}
		}
		for (Match m : d.matches) {
			m.start += shift;
		}
		return d;
	}

	private void record(String[] f) {
		switch (f[0]) {
		case "team":
			teams.add(new Team(f[1], f[2]));
			break;
		case "player":
			Player p = new Player(f, team(f[3]));
			players.add(p);
			p.team.squad.add(p);
			break;
		case "series":
			series.add(new Series(i(f[1]), f[2], "table".equals(f[3]), f[4]));
			break;
		case "points":
			series(i(f[1])).table.add(new PointsRow(f, team(f[3])));
			break;
		case "match":
			Match m = new Match(f, series(i(f[2])), team(f[4]), team(f[5]));
			matches.add(m);
			m.series.matches.add(m);
			break;
		case "innings":
			Innings in = new Innings(i(f[2]), team(f[3]), team(f[4]));
			for (String id : f[5].split(",")) {
				in.order.add(player(i(id)));
			}
			match(i(f[1])).innings.add(in);
			break;
		case "over":
			Match om = match(i(f[1]));
			Over o = new Over(i(f[3]), player(i(f[4])));
			for (String t : f[5].trim().split("\\s+")) {
				o.balls.add(new Ball(t, this));
			}
			om.innings.get(i(f[2]) - 1).overs.add(o);
			om.total += o.balls.size();
			break;
		case "poll":
			polls.add(new Poll(i(f[1]), match(i(f[2])), f[3], f[4], f[5].split(";")));
			break;
		case "quiz":
			quizzes.add(new Quiz(i(f[1]), match(i(f[2])), f[3], f[4], f[5].split(";"), i(f[6])));
			break;
		case "message":
			messages.add(new Message(i(f[1]), match(i(f[2])), f[3], f[4]));
			break;
		case "galert":
			generalAlerts.add(new GeneralAlert(i(f[1]), i(f[2]), f[3], f[4],
					f[5].isEmpty() ? new String[0] : f[5].split(";"), f[6].isEmpty() ? 0 : i(f[6])));
			break;
		case "umessage":
			userMessages.add(new Message(i(f[1]), null, f[2], f[3]));
			break;
		case "ticker":
			match(i(f[1])).ticker = f[2];
			break;
		case "ad":
			ads.add(new Ad(f));
			break;
		case "update":
			updateVersion = f[1];
			updateTitle = f[2];
			updateText = f[3].replace("{version}", f[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown record " + String.join("|", f));
		}
	}

	// ---- look-ups: null when unknown ----

	/** A team by flag code or by name (case-insensitive). */
	public Team team(String codeOrName) {
		for (Team t : teams) {
			if (t.code.equalsIgnoreCase(codeOrName) || t.name.equalsIgnoreCase(codeOrName)) {
				return t;
			}
		}
		return null;
	}

	public Player player(int id) {
		for (Player p : players) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Series series(int id) {
		for (Series s : series) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	public Match match(int id) {
		for (Match m : matches) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** Matches in the given state ("live", "done", "fixture"), in file order. */
	public List<Match> matches(String state) {
		List<Match> l = new ArrayList<>();
		for (Match m : matches) {
			if (m.state().equals(state)) {
				l.add(m);
			}
		}
		return l;
	}

	public Poll poll(int id) {
		for (Poll p : polls) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	public Quiz quiz(int id) {
		for (Quiz q : quizzes) {
			if (q.id == id) {
				return q;
			}
		}
		return null;
	}

	public Message message(int id) {
		for (Message m : messages) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/** The ad of this size ("small"/"large") for the match, else the one for any match (match 0). */
	public Ad ad(String size, int matchId) {
		Ad any = null;
		for (Ad a : ads) {
			if (a.size.equals(size) && a.matchId == matchId) {
				return a;
			}
			if (a.size.equals(size) && a.matchId == 0 && any == null) {
				any = a;
			}
		}
		return any;
	}

	/** True when version a (dotted numbers, e.g. "1.0.0") is older than b. */
	public static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length && x[k].matches("\\d+") ? i(x[k]) : 0, q = k < y.length && y[k].matches("\\d+") ? i(y[k]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}

	static int i(String s) {
		return Integer.parseInt(s.trim());
	}

	// ---- the model ----

	public static final class Team {
		public final String code;
		public final String name;
		public final List<Player> squad = new ArrayList<>();

		Team(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}

	/** A player with career figures as the data file gives them (strings: "-" where none). */
	public static final class Player {
		public final int id;
		public final String name;
		public final Team team;
		public final String role, battingStyle, bowlingStyle;
		public final String matches, innings, notOuts, runs, highest, battingAverage, battingStrikeRate, hundreds, fifties;
		public final String overs, wickets, bowlingAverage, economy, bowlingStrikeRate, bestBowling;

		Player(String[] f, Team team) {
			id = i(f[1]);
			name = f[2];
			this.team = team;
			role = f[4];
			battingStyle = f[5];
			bowlingStyle = f[6];
			matches = f[7];
			innings = f[8];
			notOuts = f[9];
			runs = f[10];
			highest = f[11];
			battingAverage = f[12];
			battingStrikeRate = f[13];
			hundreds = f[14];
			fifties = f[15];
			overs = f[16];
			wickets = f[17];
			bowlingAverage = f[18];
			economy = f[19];
			bowlingStrikeRate = f[20];
			bestBowling = f[21];
		}

		/** Short name for tight screens: "A Mehta". */
		public String shortName() {
			int sp = name.indexOf(' ');
			return sp < 0 ? name : name.charAt(0) + name.substring(sp);
		}
	}

	public static final class Series {
		public final int id;
		public final String name;
		/** true: the series shows a points table; false: its result text. */
		public final boolean hasTable;
		public final String resultText;
		public final List<PointsRow> table = new ArrayList<>();
		public final List<Match> matches = new ArrayList<>();

		Series(int id, String name, boolean hasTable, String resultText) {
			this.id = id;
			this.name = name;
			this.hasTable = hasTable;
			this.resultText = resultText;
		}

		/** The points-table groups in file order, each with its rows. */
		public Map<String, List<PointsRow>> groups() {
			Map<String, List<PointsRow>> g = new LinkedHashMap<>();
			for (PointsRow r : table) {
				g.computeIfAbsent(r.group, k -> new ArrayList<>()).add(r);
			}
			return g;
		}
	}

	public static final class PointsRow {
		public final String group;
		public final Team team;
		public final int played, won, lost, tied, noResult, points;
		public final String netRunRate;

		PointsRow(String[] f, Team team) {
			group = f[2];
			this.team = team;
			played = i(f[4]);
			won = i(f[5]);
			lost = i(f[6]);
			tied = i(f[7]);
			noResult = i(f[8]);
			points = i(f[9]);
			netRunRate = f[10];
		}
	}

	public static final class Match {
		public final int id;
		public final Series series;
		public final String title;
		public final Team teamA, teamB;
		/** "T20", "ODI", "Test". */
		public final String type;
		public final int oversLimit;
		public final String venue;
		/** Start time, ms since the epoch (UTC), moved by whole days as parse() says. */
		public long start;
		public final String toss;
		/** State in the file: "live", "done" or "fixture"; see state() for the state now. */
		public final String fileState;
		private final String result;
		public final String playerOfMatch;
		public final List<Innings> innings = new ArrayList<>();
		/** Ticker text for the live screen, {score} = score now; null when none. */
		public String ticker;
		/** Balls (deliveries, extras included) in the file, over all innings. */
		int total;
		/** Balls shown so far. */
		private int shown;

		Match(String[] f, Series series, Team a, Team b) {
			id = i(f[1]);
			this.series = series;
			title = f[3];
			teamA = a;
			teamB = b;
			type = f[6];
			oversLimit = i(f[7]);
			venue = f[8];
			start = utc(f[9]);
			toss = f[10];
			fileState = f[11];
			shown = "live".equals(fileState) ? i(f[12]) : Integer.MAX_VALUE;
			result = f[13];
			playerOfMatch = f[14];
		}

		/** "live" while balls are left to show, then "done"; "fixture" for a match with no balls. */
		public synchronized String state() {
			if ("fixture".equals(fileState)) {
				return "fixture";
			}
			return shown < total ? "live" : "done";
		}

		public boolean live() {
			return "live".equals(state());
		}

		/** Shows one ball more of a live match (one call per score poll). */
		public synchronized void advance() {
			if (shown < total) {
				shown++;
			}
		}

		public synchronized int shown() {
			return Math.min(shown, total);
		}

		/** The match as it stands now. */
		public Card card() {
			return new Card(this, shown());
		}

		/** The team by either code or name if it plays in this match, else null. */
		public Team side(String codeOrName) {
			for (Team t : new Team[] {teamA, teamB}) {
				if (t.code.equalsIgnoreCase(codeOrName.trim()) || t.name.equalsIgnoreCase(codeOrName.trim())) {
					return t;
				}
			}
			return null;
		}

		/** Result text: from the file if given, else computed from the innings when done; "" otherwise. */
		public String result() {
			if (!result.isEmpty() || !"done".equals(state())) {
				return result;
			}
			Card c = card();
			if (c.innings.size() < 2) {
				return "";
			}
			InningsCard one = c.innings.get(0), two = c.innings.get(1);
			if (two.runs > one.runs) {
				return two.innings.batting.name + " won by " + plural(10 - two.wickets, "wicket");
			}
			if (two.runs < one.runs) {
				return one.innings.batting.name + " won by " + plural(one.runs - two.runs, "run");
			}
			return "Match tied";
		}

		/** Start date and time in the given zone, e.g. "Thu 10 Dec 19:00". */
		public String startText(TimeZone zone, String pattern) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
			f.setTimeZone(zone);
			return f.format(start);
		}
	}

	public static final class Innings {
		/** 1-based. */
		public final int number;
		public final Team batting, bowling;
		public final List<Player> order = new ArrayList<>();
		public final List<Over> overs = new ArrayList<>();

		Innings(int number, Team batting, Team bowling) {
			this.number = number;
			this.batting = batting;
			this.bowling = bowling;
		}
	}

	public static final class Over {
		/** 1-based. */
		public final int number;
		public final Player bowler;
		public final List<Ball> balls = new ArrayList<>();

		Over(int number, Player bowler) {
			this.number = number;
			this.bowler = bowler;
		}
	}

	/** One delivery: runs off the bat, extras of one kind, maybe the striker's wicket. */
	public static final class Ball {
		public final String token;
		public final int bat;
		public final int extras;
		/** "", "wd", "nb", "lb" or "b". */
		public final String extraKind;
		/** "", "b" bowled, "l" lbw, "c" caught, "st" stumped, "r" run out, "hw" hit wicket. */
		public final String out;
		public final Player fielder;

		Ball(String t, Data d) {
			token = t;
			String how = "", kind = "";
			int b = 0, x = 0;
			Player f = null;
			if (t.startsWith("W")) {
				int colon = t.indexOf(':');
				how = colon < 0 ? t.substring(1) : t.substring(1, colon);
				f = colon < 0 ? null : d.player(i(t.substring(colon + 1)));
				if ("hw".equals(how) || "b".equals(how) || "l".equals(how)) {
					f = null;
				}
			} else if (t.startsWith("nb")) {
				kind = "nb";
				x = 1;
				b = t.length() > 2 ? i(t.substring(2)) : 0;
			} else if (t.matches("\\d+(wd|lb|b)")) {
				kind = t.replaceAll("\\d", "");
				x = i(t.replaceAll("\\D", ""));
			} else {
				b = i(t);
			}
			bat = b;
			extras = x;
			extraKind = kind;
			out = how;
			fielder = f;
		}

		public boolean legal() {
			return !"wd".equals(extraKind) && !"nb".equals(extraKind);
		}

		public int runs() {
			return bat + extras;
		}

		/** Runs the batsmen ran (they change ends on an odd number). */
		int ran() {
			return "wd".equals(extraKind) || "nb".equals(extraKind) ? runs() - 1 : runs();
		}
	}

	public static final class Poll {
		public final int id;
		public final Match match;
		public final String title, question;
		public final String[] options;
		/** Client key → chosen option (1-based). */
		public final Map<String, Integer> votes = new ConcurrentHashMap<>();

		Poll(int id, Match match, String title, String question, String[] options) {
			this.id = id;
			this.match = match;
			this.title = title;
			this.question = question;
			this.options = options;
		}

		/** Votes per option, index 0 = option 1. */
		public int[] tally() {
			int[] t = new int[options.length];
			for (int v : votes.values()) {
				t[v - 1]++;
			}
			return t;
		}
	}

	public static final class Quiz {
		public final int id;
		public final Match match;
		public final String title, question;
		public final String[] options;
		/** 1-based. */
		public final int right;
		/** Client key → {option, name, phone, e-mail}. */
		public final Map<String, String[]> entries = new ConcurrentHashMap<>();

		Quiz(int id, Match match, String title, String question, String[] options, int right) {
			this.id = id;
			this.match = match;
			this.title = title;
			this.question = question;
			this.options = options;
			this.right = right;
		}
	}

	/** A message for a match's viewers (match null: a user message for everyone). */
	public static final class Message {
		public final int id;
		public final Match match;
		public final String title, text;
		/** Client keys that have fetched it. */
		public final Set<String> seenBy = ConcurrentHashMap.newKeySet();

		Message(int id, Match match, String title, String text) {
			this.id = id;
			this.match = match;
			this.title = title;
			this.text = text;
		}
	}

	/** A general (not match-bound) alert: info, poll, quiz, open quiz or comment request. */
	public static final class GeneralAlert {
		public final int id, mode;
		public final String title, text;
		public final String[] options;
		/** 1-based right option of a quiz; 0 = none. */
		public final int right;
		/** Client key → the reply sent (option number or text). */
		public final Map<String, String> replies = new ConcurrentHashMap<>();
		public final Set<String> seenBy = ConcurrentHashMap.newKeySet();

		GeneralAlert(int id, int mode, String title, String text, String[] options, int right) {
			this.id = id;
			this.mode = mode;
			this.title = title;
			this.text = text;
			this.options = options;
			this.right = right;
		}
	}

	public static final class Ad {
		public final int id;
		/** 0 = any match. */
		public final int matchId;
		/** "small" or "large". */
		public final String size;
		public final int width, height, colour;
		public final String title, text, target;

		Ad(String[] f) {
			id = i(f[1]);
			matchId = i(f[2]);
			size = f[3];
			width = i(f[4]);
			height = i(f[5]);
			colour = Integer.parseInt(f[6], 16);
			title = f[7];
			text = f[8];
			target = f[9];
		}
	}

	// ---- the match as it stands after a number of balls ----

	/** A computed scorecard: innings so far, alerts (events) and commentary, newest last. */
	public static final class Card {
		public final Match match;
		public final List<InningsCard> innings = new ArrayList<>();
		/** The action protocol's alerts (parts 003-005): wicket 1, fifty 2, hundred 3. */
		public final List<Event> events = new ArrayList<>();
		/** The portal's alerts (parts 001, 002): every wicket 1, six 2, fifty or hundred 3 and four 4. */
		public final List<Event> alerts = new ArrayList<>();

		Card(Match m, int balls) {
			match = m;
			for (Innings in : m.innings) {
				if (balls <= 0 && !innings.isEmpty()) {
					break;
				}
				InningsCard ic = new InningsCard(in);
				innings.add(ic);
				for (Over o : in.overs) {
					for (Ball b : o.balls) {
						if (balls-- <= 0) {
							return;
						}
						ic.play(o, b, events, alerts);
					}
				}
			}
		}

		/** The innings in progress (the last one started); null before the first ball. */
		public InningsCard current() {
			return innings.isEmpty() ? null : innings.get(innings.size() - 1);
		}

		/** Status line: the result when done, the chase or the score while live, the start time before. */
		public String status() {
			String r = match.result();
			if (!r.isEmpty()) {
				return r;
			}
			InningsCard c = current();
			if (c == null || c.balls == 0 && innings.size() == 1) {
				return match.toss.isEmpty() ? match.title + ", " + match.venue : match.toss;
			}
			if (innings.size() > 1) {
				int need = innings.get(0).runs + 1 - c.runs;
				int left = match.oversLimit * 6 - c.balls;
				return c.innings.batting.name + " need " + plural(need, "run") + " from " + plural(left, "ball");
			}
			return c.innings.batting.name + " " + c.score() + " (" + c.overs() + " ov)";
		}

		/** The ticker text with {score} filled in, or null. */
		public String ticker() {
			InningsCard c = current();
			return match.ticker == null ? null
					: match.ticker.replace("{score}", c == null ? "yet to start" : c.innings.batting.code + " " + c.score());
		}
	}

	public static final class InningsCard {
		public final Innings innings;
		/** Batsmen who have come in, in batting order. */
		public final List<BatLine> batting = new ArrayList<>();
		/** Bowlers in the order they came on. */
		public final List<BowlLine> bowling = new ArrayList<>();
		public int wides, noBalls, legByes, byes;
		public int runs, wickets, balls;
		/** Per over: {runs, wickets}. */
		public final List<int[]> perOver = new ArrayList<>();
		/** Fall of wickets: "1-23 (A Mehta, 3.4 ov)". */
		public final List<String> fallOfWickets = new ArrayList<>();
		/** Ball-by-ball commentary, oldest first: "3.4 Kerr to Mehta, FOUR". */
		public final List<String> commentary = new ArrayList<>();
		/** Fours, sixes and wickets, as commentary lines. */
		public final List<String> highlights = new ArrayList<>();
		/** The batsmen at the crease (striker first); null when none. */
		public BatLine striker, nonStriker;
		/** Bowler of the over in progress (or the last one) and of the over before. */
		public BowlLine bowler, previousBowler;
		private int next;
		private int legalInOver, overRuns;
		private Over over;

		InningsCard(Innings in) {
			innings = in;
			striker = in.order.isEmpty() ? null : comeIn();
			nonStriker = in.order.size() < 2 ? null : comeIn();
		}

		private BatLine comeIn() {
			BatLine l = new BatLine(innings.order.get(next++));
			batting.add(l);
			return l;
		}

		private BowlLine bowlLine(Player p) {
			for (BowlLine l : bowling) {
				if (l.player == p) {
					return l;
				}
			}
			BowlLine l = new BowlLine(p);
			bowling.add(l);
			return l;
		}

		void play(Over o, Ball b, List<Event> events, List<Event> alerts) {
			if (o != over) {
				over = o;
				legalInOver = 0;
				overRuns = 0;
				previousBowler = bowler;
				bowler = bowlLine(o.bowler);
				perOver.add(new int[2]);
			}
			int[] po = perOver.get(perOver.size() - 1);
			String label = (o.number - 1) + "." + (legalInOver + (b.legal() ? 1 : 0));
			BatLine s = striker;
			runs += b.runs();
			po[0] += b.runs();
			overRuns += b.runs();
			int before = s.runs;
			s.runs += b.bat;
			s.fours += b.bat == 4 ? 1 : 0;
			s.sixes += b.bat == 6 ? 1 : 0;
			if (!"wd".equals(b.extraKind)) {
				s.balls++;
			}
			switch (b.extraKind) {
			case "wd": wides += b.extras; bowler.wides += b.extras; bowler.runs += b.extras; break;
			case "nb": noBalls += b.extras; bowler.noBalls += b.extras; bowler.runs += b.extras; break;
			case "lb": legByes += b.extras; break;
			case "b": byes += b.extras; break;
			default: break;
			}
			bowler.runs += b.bat;
			if (b.legal()) {
				balls++;
				bowler.balls++;
				legalInOver++;
			}
			String text = label + " " + o.bowler.name.substring(o.bowler.name.lastIndexOf(' ') + 1) + " to "
					+ s.player.name.substring(s.player.name.lastIndexOf(' ') + 1) + ", " + describe(b);
			if (!b.out.isEmpty()) {
				wickets++;
				po[1]++;
				s.out = true;
				s.dismissal = dismissal(b, o.bowler);
				if (!"r".equals(b.out)) {
					bowler.wickets++;
				}
				fallOfWickets.add(wickets + "-" + runs + " (" + s.player.shortName() + ", " + overs() + " ov)");
				text += " " + s.player.name + " " + s.dismissal + " " + s.runs + "(" + s.balls + ")";
				events.add(new Event(1, "Wicket", this, s, label));
				alerts.add(events.get(events.size() - 1));
				striker = next < innings.order.size() && wickets < 10 ? comeIn() : null;
			} else {
				if (b.bat == 4 || b.bat == 6) {
					alerts.add(new Event(b.bat == 4 ? 4 : 2, b.bat == 4 ? "Four" : "Six", this, s, label));
				}
				int milestone = before < 50 && s.runs >= 50 ? (s.runs >= 100 ? 3 : 2) : before < 100 && s.runs >= 100 ? 3 : 0;
				if (milestone > 0) {
					events.add(new Event(milestone, milestone == 2 ? "Fifty" : "Hundred", this, s, label));
					alerts.add(new Event(3, milestone == 2 ? "Fifty" : "Hundred", this, s, label));
				}
				if (b.ran() % 2 == 1) {
					swap();
				}
			}
			commentary.add(text);
			if (b.bat == 4 || b.bat == 6 || !b.out.isEmpty()) {
				highlights.add(text);
			}
			if (legalInOver == 6) {
				if (overRuns == 0) {
					bowler.maidens++;
				}
				swap();
			}
		}

		private void swap() {
			BatLine t = striker;
			striker = nonStriker;
			nonStriker = t;
		}

		private static String describe(Ball b) {
			if (!b.out.isEmpty()) {
				return "OUT!";
			}
			switch (b.extraKind) {
			case "wd": return b.extras == 1 ? "wide" : b.extras + " wides";
			case "nb": return "no ball" + (b.bat > 0 ? ", " + plural(b.bat, "run") : "");
			case "lb": return plural(b.extras, "leg bye");
			case "b": return plural(b.extras, "bye");
			default: return b.bat == 4 ? "FOUR" : b.bat == 6 ? "SIX" : b.bat == 0 ? "no run" : plural(b.bat, "run");
			}
		}

		private static String dismissal(Ball b, Player bowler) {
			String f = b.fielder == null ? "" : b.fielder.name.substring(b.fielder.name.lastIndexOf(' ') + 1);
			String bw = bowler.name.substring(bowler.name.lastIndexOf(' ') + 1);
			switch (b.out) {
			case "b": return "b " + bw;
			case "l": return "lbw b " + bw;
			case "c": return b.fielder == bowler ? "c & b " + bw : "c " + f + " b " + bw;
			case "st": return "st " + f + " b " + bw;
			case "r": return "run out (" + f + ")";
			default: return "hit wicket b " + bw;
			}
		}

		public int extras() {
			return wides + noBalls + legByes + byes;
		}

		/** "123/4". */
		public String score() {
			return runs + "/" + wickets;
		}

		/** Overs bowled: "12.3". */
		public String overs() {
			return balls / 6 + "." + balls % 6;
		}

		/** Run rate, two decimals. */
		public String runRate() {
			return balls == 0 ? "0.00" : two(runs * 6.0 / balls);
		}
	}

	public static final class BatLine {
		public final Player player;
		public int runs, balls, fours, sixes;
		public boolean out;
		/** "not out" until out, then "c X b Y" etc. */
		public String dismissal = "not out";

		BatLine(Player p) {
			player = p;
		}

		public String strikeRate() {
			return balls == 0 ? "0.00" : two(runs * 100.0 / balls);
		}
	}

	public static final class BowlLine {
		public final Player player;
		public int balls, maidens, runs, wickets, wides, noBalls;

		BowlLine(Player p) {
			player = p;
		}

		public String overs() {
			return balls / 6 + (balls % 6 == 0 ? "" : "." + balls % 6);
		}

		public String economy() {
			return balls == 0 ? "0.00" : two(runs * 6.0 / balls);
		}
	}

	/** An alert event: type (Card.events 1 wicket, 2 fifty, 3 hundred; Card.alerts see there), title, the batsman's figures then. */
	public static final class Event {
		public final int type;
		public final InningsCard innings;
		public final Player batsman;
		public final int runs, balls, fours, sixes;
		public final String title, strikeRate, dismissal, ball;

		Event(int type, String title, InningsCard in, BatLine l, String ball) {
			this.type = type;
			this.title = title;
			innings = in;
			batsman = l.player;
			runs = l.runs;
			balls = l.balls;
			fours = l.fours;
			sixes = l.sixes;
			strikeRate = l.strikeRate();
			dismissal = l.dismissal;
			this.ball = ball;
		}
	}

	// ---- helpers ----

	public static String two(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	public static String plural(int n, String word) {
		return n + " " + word + (n == 1 ? "" : "s");
	}

	static long utc(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date " + s, e);
		}
	}
}
