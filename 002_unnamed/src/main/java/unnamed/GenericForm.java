/*
 * Shows four rows for the match kept by saveMatch: each team's name, then each team's wagon
 * wheels. The selected row picks the team by parity (even rows team1, odd rows team2) and whether
 * the squad screen gets the cache form as its next step (rows 2 and 3 only). paintImage builds the
 * rows and, once, the scroller, but only when a repaint is flagged. Back leaves for the alert form
 * and asks it for a fresh live update of the same match.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.rennevan.autumn.main.AppController;

/**
 * Squads of the open match: choose a team to see its squad (jc 26) and a player's profile,
 * or a team's wagon wheels (a player of the squad, then jc 4). Back returns to the live scorecard.
 */
public final class GenericForm extends BaseScreen {

    private String team1 = "";
    private String team2 = "";
    private String league = "";
    private String score = "";
    private ListScroller scroller = null;
    private int selected = 0;

    public GenericForm() {
        title = "Squads";
    }

    /**
     * Keeps the teams, league and score of the match being opened.
     */
    public final void saveMatch(String team1, String team2, String league, String score) {
        this.team1 = team1 == null ? "" : team1;
        this.team2 = team2 == null ? "" : team2;
        this.league = league == null ? "" : league;
        this.score = score == null ? "" : score;
        // A null scroller makes paintImage build a new one for this match, and the selection goes
        // back to the first row.
        scroller = null;
        selected = 0;
    }

    private Vector rows() {
        Vector rows = new Vector();
        rows.addElement(team1);
        rows.addElement(team2);
        rows.addElement(team1 + " wagon wheels");
        rows.addElement(team2 + " wagon wheels");
        return rows;
    }

    public final void showSoftKeys() {
        AppController.getInstance().canvas.setSoftKeys("Select", "Back", true);
    }

    protected final void onKeyPressed(int keyCode) {
        // Keys are dropped while a dialog is open or before the first paint has built the
        // scroller, which moveSelection needs.
        if (AppController.getInstance().canvas.dialogOpen || scroller == null) {
            return;
        }
        int action = getOwner().getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            onCommand("Select");
            return;
        }
        selected = InfoScreen.moveSelection(action, selected, scroller);
        needsRepaint = true;
        getOwner().refresh();
    }

    protected final void onCommand(String cmd) {
        AppController app = AppController.getInstance();
        if (cmd.equals("Select")) {
            SquadScreen squad = app.getSquadForm();
            // Rows 2 and 3 are the wagon wheel rows; only they give the squad screen the cache
            // form as subScreen, while rows 0 and 1 set it to null.
            squad.subScreen = selected >= 2 ? (BaseScreen) app.getCacheForm() : null;
            // selected % 2 maps rows 0 and 2 to team1 and rows 1 and 3 to team2, so row 3 asks for
            // team2's squad with subScreen set.
            RequestSender.requestSquadsList(squad, selected % 2 == 0 ? team1 : team2, CurrentMatchesScreen.matchId);
        } else if (cmd.equals("Back")) {
            app.canvas.setScreen(app.getAlertForm());
            RequestSender.requestLiveUpdate(app.getAlertForm(), CurrentMatchesScreen.matchId, 0L);
        } else {
            app.canvas.handleCommand(cmd);
        }
    }

    protected final Image paintImage(Graphics g) {
        if (needsRepaint) {
            Vector rows = rows();
            if (scroller == null) {
                // The visible row count is the content height divided by the row height; the list
                // always holds four rows.
                scroller = new ListScroller(rows.size(), getContentHeight(), getContentHeight() / InfoScreen.rowHeight());
            }
            InfoScreen.drawRows(g, rows, scroller, selected);
            // The league and score line is drawn in the last row's space, over whatever row is
            // there.
            if (league.length() > 0) {
                g.setColor(0x3b5998);
                g.setFont(AppController.getInstance().getPlainFont());
                TextUtil.drawText(league + " " + score, 3, getContentHeight() - InfoScreen.rowHeight(), g);
            }
            needsRepaint = false;
        }
        return AppController.getInstance().canvas.backBuffer;
    }

    /**
     * Left empty: the content comes from the back buffer paintImage returns.
     */
    public final void paint(Graphics g) {
    }
}
