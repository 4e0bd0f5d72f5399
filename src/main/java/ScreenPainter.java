/*
 * Draws every screen of a racing game that is not the race itself, on a fixed 176 by 208 canvas:
 * menus, settings, help and about pages, loading and splash screens, and three result tables. It
 * also turns display strings into the chosen language. The constructor reads the language list and
 * logo images. loadTexts must then run with langCode set, because until it fills texts, translate
 * hands back each key unchanged. Each paint method reads the shared owner canvas and its race;
 * menus share selectedIndex as the highlighted row and frame as the arrow animation phase. Menus
 * draw every item in beige and then redraw the selected one in red, while result, help and about
 * screens draw their rows first and then cover the top and bottom with black bands.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font.getFont arguments are MIDP face, style and size: face 0 is system and 32 monospace, style 1
 * is bold, size 8 is small and size 0 medium. Draw anchors 20, 24, 17 and 3 are TOP|LEFT,
 * TOP|RIGHT, TOP|HCENTER and HCENTER|VCENTER, so 24 right-aligns text at x and 17 centres it on x.
 */
final class ScreenPainter {

    /**
     * Set once in the constructor; every paint method reaches race data, player name, load
     * progress and key bindings through it.
     */
    RaceCanvas owner;

    /**
     * Fixed at 176 by 208 in the constructor rather than read from the device, and several methods
     * also use the literals 176 and 208 directly, so the two must change together.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * One cursor shared by every menu: its meaning depends on which paint method runs.
     * paintLanguageMenu uses it as an index into langNames, so it must stay below langCount there.
     */
    int selectedIndex;

    /**
     * Loaded from /logo.png in the constructor and replaced by /sp.png when paintSplash sees load
     * step 4. paintStartup always draws it, and paintSplash draws it only when dbLogoImage is
     * null.
     */
    Image logoImage;
    /**
     * Left null when /dblogo.png cannot be loaded; paintSplash tests for that null to choose which
     * logo to draw.
     */
    Image dbLogoImage;
    Image headerImage;
    /**
     * Never assigned in this class, yet most screens call titleBar.getHeight(), so it must be set
     * before any of them is painted.
     */
    Image titleBar;
    Image cursorImage;

    /**
     * Vertical offset of the help and about text; 53 is the resting position, and paintHelp
     * derives the scrollbar thumb from 53 minus this value.
     */
    int scrollY = 53;
    /**
     * Built once on the first paintHelp call and kept afterwards.
     */
    String[] gameDesc;
    String[] aboutLines;

    /**
     * Picks the resource /texts.<langCode>.txt in loadTexts, so it has to be set before that call.
     */
    String langCode;

    /**
     * Up to eight entries from languages.txt, each "display name,code" as paintLanguageMenu reads
     * it.
     */
    String[] langNames;
    /**
     * Starts at 1 and is overwritten by loadLanguages with the number of '~'-terminated entries it
     * read.
     */
    byte langCount = 1;

    /**
     * Row table filled by loadTexts; each row is a "key*value" pair, and the row index counts the
     * '~' separators seen before it.
     */
    String[] texts = new String[400];
    /**
     * Holds the separator count from loadTexts; translate searches only rows below this number.
     */
    byte textCount;

    /**
     * When true, paintKeySettings shows a prompt line under the box for the selected row.
     */
    boolean waitingForKey = false;

    /**
     * Baseline of the first result row; rows step 13 pixels. With 80, rows 0 to 7 fall at y 80 to
     * 171 and stay visible, while rows 8 and 9 at y 184 and 197 land under the footer band filled
     * from y 183.
     */
    int listY = 80;

    /**
     * Static, so it keeps counting across instances; paintRaceResults raises it by one per row
     * until it equals the racer count, then it stays there.
     */
    static int drawCounter = 0;
    /**
     * Arrow animation phase, kept between 0 and 3 by drawSelectorArrow, which advances it once per
     * call.
     */
    int frame = 0;

    /**
     * Each resource load sits in its own try, so a missing language list or logo is printed and
     * the remaining loads still run.
     */
    public ScreenPainter(RaceCanvas canvas) {
        owner = canvas;
        screenWidth = 176;
        screenHeight = 208;
        Font.getFont(32, 0, 8);

        try {
            // Allocated before loadLanguages because that method writes straight into it. A ninth
            // entry would throw out of loadLanguages, which catches only IOException, and land in
            // the catch below, leaving eight names and langCount at 8.
            langNames = new String[8];
            loadLanguages();
        }
        catch (Exception ex) {
            System.out.println((new StringBuffer()).append("got").append(ex).toString());
        }

        try {
            logoImage = Image.createImage("/logo.png");
        }
        catch (Exception ex) {
            System.out.println((new StringBuffer()).append("error in startScreens").append(ex).toString());
        }

        try {
            dbLogoImage = Image.createImage("/dblogo.png");
        }
        catch (Exception ex) {
            // The null is the signal paintSplash uses to fall back to logoImage.
            dbLogoImage = null;
        }
    }

    /**
     * Shows the finishing table with one row per racer: a rank number, a name, and a status column
     * that reads crashed, laps still to go, or finish time.
     */
    public final void paintRaceResults(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));

        // The row count follows racers.length. The status column always reads racers[i], even on
        // the row that shows the player's own name from playerCar.
        for (int i = 0; i < owner.race.race.racers.length; i++) {
            // position is 1-based; subtracting 1 matches it against the 0-based row.
            if ((owner.race.race.playerCar.position - 1) == i) {
                g.setColor(255, 255, 255);
                g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(owner.race.race.playerCar.name).toString(), 14, listY + 13 * i, 20);
            }
            else {
                g.setColor(255, 253, 0);
                g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(owner.race.race.racers[i].name).toString(), 14, listY + 13 * i, 20);
            }

            // Crash status wins over lap count. Otherwise 3 is the lap total: lapsDone 1 prints
            // "+2" and a unit suffix, and only three or more laps show the formatted finish time.
            if (owner.race.race.racers[i].crashed) {
                // Anchor 24 right-aligns the status text so it ends at x 150 whatever its length.
                g.drawString(translate("\u78B0\u649E"), 150, listY + 13 * i, 24);
            }
            else if (owner.race.race.racers[i].lapsDone < 3) {
                g.drawString((new StringBuffer()).append("+").append(3 - owner.race.race.racers[i].lapsDone).append(" \u5708").toString(), 150, listY + 13 * i, 24);
            }
            else {
                g.drawString((new StringBuffer()).append("").append(RaceGame.formatTime(owner.race.race.racers[i].finishTime)).toString(), 150, listY + 13 * i, 24);
            }

            // Stops counting once it reaches the racer count, so repeated paints leave it at that
            // value.
            if (drawCounter < owner.race.race.racers.length) {
                drawCounter++;
            }
        }

        // Painted after the rows so any row shifted above y 78 or below y 183 by a changed listY
        // is hidden under black bands.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 78);
        g.fillRect(0, 183, screenWidth, 27);

        g.setColor(255, 255, 255);
        // A white strip the height of the title image goes under it first, so transparent parts of
        // the image show white rather than the black screen.
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        // Grey frame around the list area, drawn after the bands so the bands do not cut it.
        g.drawRoundRect(10, 52, 157, 137, 10, 10);

        g.setColor(255, 0, 0);
        // Red rounded banner from y 38 to 53 with a lilac outline; the heading text goes on top of
        // it.
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setColor(255, 255, 255);
        // Bold small font for the heading and column labels, drawn last so nothing covers them.
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6210\u7EE9"), screenWidth / 2, 40, 17);

        g.drawString(translate("\u540D\u5B57"), 24, 60, 20);
        g.drawString(translate("\u65F6\u95F4"), 140, 60, 24);
    }

    /**
     * Timed-race results: like paintRaceResults but always ten rows, with the player's row named
     * from owner.playerName and an extra score column. racers and RankingTable.scores therefore
     * each need at least ten entries.
     */
    public final void paintTimedResults(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));

        for (int i = 0; i < 10; i++) {
            // Same 1-based to 0-based match as in paintRaceResults, so playerCar.position 1
            // highlights row 0.
            if ((owner.race.race.playerCar.position - 1) == i) {
                g.setColor(255, 255, 255);
                g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(owner.playerName).toString(), 14, listY + 13 * i, 20);
            }
            else {
                g.setColor(255, 253, 0);
                g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(owner.race.race.racers[i].name).toString(), 14, listY + 13 * i, 20);
            }

            if (owner.race.race.racers[i].crashed) {
                // The status column moves left to x 135 to leave room for the score column that
                // starts at x 150.
                g.drawString(translate("\u78B0\u649E"), 135, listY + 13 * i, 24);
            }
            else if (owner.race.race.racers[i].lapsDone < 3) {
                g.drawString((new StringBuffer()).append("+").append(3 - owner.race.race.racers[i].lapsDone).append(" \u5708").toString(), 135, listY + 13 * i, 24);
            }
            else {
                g.drawString((new StringBuffer()).append("").append(RaceGame.formatTime(owner.race.race.racers[i].finishTime)).toString(), 135, listY + 13 * i, 24);
            }

            // The score is left-aligned at x 150, just right of the time that ends at x 135.
            g.drawString((new StringBuffer()).append("").append(RankingTable.scores[i]).toString(), 150, listY + 13 * i, 20);
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 78);
        g.fillRect(0, 183, screenWidth, 27);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 52, 157, 137, 10, 10);

        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6210\u7EE9"), screenWidth / 2, 40, 17);

        g.drawString(translate("\u540D\u5B57"), 24, 60, 20);
        // Column labels are right-aligned at 125 and 165 so they sit over the time and score
        // columns.
        g.drawString(translate("\u65F6\u95F4"), 125, 60, 24);
        g.drawString(translate("\u5206\u6570"), 165, 60, 24);

        g.setColor(200, 200, 200);
        g.setFont(Font.getFont(0, 1, 8));
        // Drawn after the footer band so the return prompt stays visible on the black area at the
        // bottom.
        g.drawString(translate("\u6309OK\u952E\u8FD4\u56DE"), screenWidth / 2, 192, 17);
    }

    /**
     * Championship standings built from RankingTable.entries, with the player spliced in at
     * owner.race.playerRow.
     */
    public final void paintChampionResults(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));

        // rIndex advances only on rows the player does not take, so the player is spliced in at
        // row playerRow and the ranking entries shift down. With playerRow 2, rows 0-1 show
        // entries 0-1, row 2 shows the player, and rows 3-9 show entries 2-8. When playerRow is
        // outside 0..9, entries 0-9 are shown, so RankingTable.entries needs ten items.
        for (int i = 0, rIndex = 0; i < 10; i++) {
            if (owner.race.playerRow == i) {
                g.setColor(255, 255, 255);
                g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(owner.playerName).toString(), 20, listY + 13 * i, 20);
                // On the player's row the score column shows owner.race.playerRank instead of a
                // ranking entry's score.
                g.drawString((new StringBuffer()).append("").append(owner.race.playerRank).toString(), 130, listY + 13 * i, 20);
            }
            else {
                g.setColor(255, 253, 0);
                g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(RankingTable.entries[rIndex].name).toString(), 20, listY + 13 * i, 20);
                g.drawString((new StringBuffer()).append("").append(RankingTable.entries[rIndex].score).toString(), 130, listY + 13 * i, 20);
                // Advanced only after a ranking entry is drawn, which is what shifts the later
                // entries down past the player's row.
                rIndex++;
            }
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 78);
        g.fillRect(0, 183, screenWidth, 27);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 52, 157, 137, 10, 10);

        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 1, 8));
        // raceNumber 200 to 205 name the six tracks in paintLoading, so tracks 200 to 204 get the
        // first title and 205 or above gets the second.
        g.drawString(translate((owner.race.raceNumber < 205) ? "\u9526\u6807\u8D5B" : "\u6700\u7EC8\u6210\u7EE9"), screenWidth / 2, 40, 17);

        g.drawString(translate("\u540D\u5B57"), 24, 60, 20);
        g.drawString(translate("\u5206\u6570"), 160, 60, 24);

        g.setColor(200, 200, 200);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6309OK\u952E\u8FD4\u56DE"), screenWidth / 2, 192, 17);
    }

    /**
     * Track preview picked by selectedIndex 0 to 5, in the same order as raceNumber 200 to 205 in
     * paintLoading. Each case draws the name, a small map image and four stat lines built from
     * translated labels and fixed figures. Any other index leaves just the background and the
     * arrow markers.
     */
    public final void paintTrackInfo(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The background image is drawn before the switch, so every case draws over it.
        g.drawImage(owner.race.backImage, 0, 25, 20);

        g.setColor(255, 255, 0);
        g.setFont(owner.race.smallFont);
        // Drawn with the race's small font before the switch changes fonts, so the markers keep
        // that font in every case.
        g.drawString("<      >", screenWidth / 2, 190, 17);

        switch (selectedIndex) {
            case 0:
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("\u4E0A\u6D77"), screenWidth / 2, 5, 17);
                g.drawImage(owner.race.mini200Image, screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                // Each stat line is label, " : ", a fixed figure and a translated unit; the first
                // line appends one more translated word after the unit.
                g.drawString((new StringBuffer()).append(translate("\u957F\u5EA6")).append(" : ").append("3 ").append(translate("\u5343\u7C73")).append(" ").append(translate("\u692D\u5706")).toString(), screenWidth / 2, 110, 17);
                g.drawString((new StringBuffer()).append(translate("\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("287 ").append(translate("\u7C73")).toString(), screenWidth / 2, 125, 17);
                g.drawString((new StringBuffer()).append(translate("\u975E\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("438 ").append(translate("\u7C73")).toString(), screenWidth / 2, 140, 17);
                g.drawString((new StringBuffer()).append(translate("\u5BBD\u5EA6")).append(" : ").append("8-17 ").append(translate("\u7C73")).toString(), screenWidth / 2, 155, 17);
                // Each case returns straight away, since nothing is drawn after the switch.
                return;

            case 1:
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("\u8499\u7279\u5229\u5C14"), screenWidth / 2, 5, 17);
                g.drawImage(owner.race.mini201Image, screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString((new StringBuffer()).append(translate("\u957F\u5EA6")).append(" : ").append("1.5 ").append(translate("\u5343\u7C73")).append(" ").append(translate("\u692D\u5706")).toString(), screenWidth / 2, 110, 17);
                g.drawString((new StringBuffer()).append(translate("\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("357 ").append(translate("\u7C73")).toString(), screenWidth / 2, 125, 17);
                g.drawString((new StringBuffer()).append(translate("\u975E\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("179 ").append(translate("\u7C73")).toString(), screenWidth / 2, 140, 17);
                g.drawString((new StringBuffer()).append(translate("\u5BBD\u5EA6")).append(" : ").append("10-21 ").append(translate("\u7C73")).toString(), screenWidth / 2, 155, 17);
                return;

            case 2:
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("\u5370\u7B2C\u5B89\u90A3"), screenWidth / 2, 5, 17);
                g.drawImage(owner.race.mini202Image, screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString((new StringBuffer()).append(translate("\u957F\u5EA6")).append(" : ").append("2.5 ").append(translate("\u5343\u7C73")).append(" ").append(translate("\u692D\u5706")).toString(), screenWidth / 2, 110, 17);
                g.drawString((new StringBuffer()).append(translate("\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("247 ").append(translate("\u7C73")).toString(), screenWidth / 2, 125, 17);
                g.drawString((new StringBuffer()).append(translate("\u975E\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("361 ").append(translate("\u7C73")).toString(), screenWidth / 2, 140, 17);
                g.drawString((new StringBuffer()).append(translate("\u5BBD\u5EA6")).append(" : ").append("6-15 ").append(translate("\u7C73")).toString(), screenWidth / 2, 155, 17);
                return;

            case 3:
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("\u970D\u6839\u6D77\u59C6"), screenWidth / 2, 5, 17);
                g.drawImage(owner.race.mini203Image, screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString((new StringBuffer()).append(translate("\u957F\u5EA6")).append(" : ").append("2 ").append(translate("\u5343\u7C73")).append(" ").append(translate("\u692D\u5706")).toString(), screenWidth / 2, 110, 17);
                g.drawString((new StringBuffer()).append(translate("\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("393 ").append(translate("\u7C73")).toString(), screenWidth / 2, 125, 17);
                g.drawString((new StringBuffer()).append(translate("\u975E\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("315 ").append(translate("\u7C73")).toString(), screenWidth / 2, 140, 17);
                g.drawString((new StringBuffer()).append(translate("\u5BBD\u5EA6")).append(" : ").append("12-19 ").append(translate("\u7C73")).toString(), screenWidth / 2, 155, 17);
                return;

            case 4:
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("\u5E03\u8FBE\u4F69\u65AF"), screenWidth / 2, 5, 17);
                g.drawImage(owner.race.mini204Image, screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString((new StringBuffer()).append(translate("\u957F\u5EA6")).append(" : ").append("1.5 ").append(translate("\u5343\u7C73")).append(" ").append(translate("\u692D\u5706")).toString(), screenWidth / 2, 110, 17);
                g.drawString((new StringBuffer()).append(translate("\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("417 ").append(translate("\u7C73")).toString(), screenWidth / 2, 125, 17);
                g.drawString((new StringBuffer()).append(translate("\u975E\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("195 ").append(translate("\u7C73")).toString(), screenWidth / 2, 140, 17);
                g.drawString((new StringBuffer()).append(translate("\u5BBD\u5EA6")).append(" : ").append("12-23 ").append(translate("\u7C73")).toString(), screenWidth / 2, 155, 17);
                return;

            case 5:
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("\u5DF4\u585E\u7f57\u90A3"), screenWidth / 2, 5, 17);
                g.drawImage(owner.race.mini205Image, screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString((new StringBuffer()).append(translate("\u957F\u5EA6")).append(" : ").append("2.5 ").append(translate("\u5343\u7C73")).append(" ").append(translate("\u692D\u5706")).toString(), screenWidth / 2, 110, 17);
                g.drawString((new StringBuffer()).append(translate("\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("358 ").append(translate("\u7C73")).toString(), screenWidth / 2, 125, 17);
                g.drawString((new StringBuffer()).append(translate("\u975E\u7EC8\u70B9\u76F4\u9053")).append(" : ").append("472 ").append(translate("\u7C73")).toString(), screenWidth / 2, 140, 17);
                g.drawString((new StringBuffer()).append(translate("\u5BBD\u5EA6")).append(" : ").append("15-25 ").append(translate("\u7C73")).toString(), screenWidth / 2, 155, 17);
                return;
        }
    }

    // Draws the animated selection marker: frames 0-1 show the left half of the sprite, 2-3 the right half.
    private void drawSelectorArrow(Graphics g, int x, int y) {
        // The clip is 10 by 8 pixels at x+3. In phases 2 and 3 the sprite is drawn 10 pixels
        // further left, so the clip shows its columns 10 to 19 instead of 0 to 9. Each half shows
        // for two calls, and frame 4 wraps back to 0.
        switch (frame) {
            case 0:
            case 1:
                g.setClip(x + 3, y, 10, 8);
                g.setClip(x + 3, y, 10, 8);
                g.drawImage(owner.race.bulletImage, x + 3, y, 20);
                frame++;
                break;

            case 2:
            case 3:
                g.setClip(x + 3, y, 10, 8);
                g.setClip(x + 3, y, 10, 8);
                g.drawImage(owner.race.bulletImage, (x + 3) - 10, y, 20);
                frame++;
                break;

            default:
                break;
        }

        if (frame > 3) {
            frame = 0;
        }

        // Restores the full-screen clip. Without it, every later draw in the same paint would be
        // cut down to the 10 by 8 arrow box.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Reads the language list; entries are separated by '~'.
    private void loadLanguages() {
        // Reads one byte at a time and appends it as a one-character String. A '~' closes the
        // current entry, and text after the last '~' is dropped. A missing resource gives a null
        // stream and a NullPointerException that this catch does not take, so it reaches the
        // constructor's catch with langCount still 1.
        int idx = 0;
        try {
            InputStream is = getClass().getResourceAsStream("/languages.txt");
            String current = "";
            byte data[] = new byte[1];
            do {
                if (is.read(data) == -1) {
                    break;
                }
                if ((new String(data)).equals("~")) {
                    langNames[idx] = current;
                    current = "";
                    idx++;
                    // Updated after every entry, so it ends equal to the number of entries stored.
                    langCount = (byte) idx;
                }
                else {
                    current = (new StringBuffer()).append(current).append(new String(data)).toString();
                }
            } while (true);
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            System.out.println((new StringBuffer()).append("hererer").append(e).toString());
        }
    }

    /**
     * Loading screen: a heading, the name of the track being loaded, and a progress bar 120 pixels
     * wide.
     */
    public final void paintLoading(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);

        g.setColor(207, 12, 0);
        g.drawRoundRect(10, 60, 157, 143, 10, 10);

        g.setColor(255, 0, 0);

        g.setColor(255, 255, 255);
        // The white track of the bar; the filled part is drawn over it further down.
        g.fillRect(28, 170, 120, 10);

        g.setColor(255, 204, 51);
        g.setFont(owner.race.largeFont);
        g.drawString(translate("\u52A0\u8F7D\u8D5B\u9053"), screenWidth / 2, 100, 17);
        g.setFont(owner.race.smallFont);

        // Only raceNumber 200 to 205 print a track name; any other value leaves the line blank.
        if (owner.race.raceNumber == 200) {
            g.drawString(translate("\u4E0A\u6D77"), screenWidth / 2, 115, 17);
        }
        else if (owner.race.raceNumber == 201) {
            g.drawString(translate("\u8499\u7279\u5229\u5C14"), screenWidth / 2, 115, 17);
        }
        else if (owner.race.raceNumber == 202) {
            g.drawString(translate("\u5370\u7B2C\u5B89\u90A3"), screenWidth / 2, 115, 17);
        }
        else if (owner.race.raceNumber == 203) {
            g.drawString(translate("\u970D\u6839\u6D77\u59C6"), screenWidth / 2, 115, 17);
        }
        else if (owner.race.raceNumber == 204) {
            g.drawString(translate("\u5E03\u8FBE\u4F69\u65AF"), screenWidth / 2, 115, 17);
        }
        else if (owner.race.raceNumber == 205) {
            g.drawString(translate("\u5DF4\u585E\u7f57\u90A3"), screenWidth / 2, 115, 17);
        }

        // Uses the colour set for the heading. The division runs before the multiplication, so
        // with loadStepCount 6 each step adds 20 pixels and step 3 fills 60.
        g.fillRect(28, 170, 120 / owner.loadStepCount * owner.loadTrackStep, 10);

        g.setColor(252, 255, 0);
        // A yellow and a blue rectangle, one pixel apart, frame the bar after it is filled so the
        // fill cannot cover the border.
        g.drawRect(28, 170, 120, 10);
        g.setColor(0, 0, 255);
        g.drawRect(27, 169, 122, 12);
    }

    /**
     * White splash screen showing dbLogoImage at a fixed spot when it loaded, else logoImage
     * centred.
     */
    public final void paintSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 0, 0);

        g.setColor(255, 255, 255);
        g.fillRect(28, 170, 120, 10);

        // Runs on every paint while owner.loadStep stays at 4, loading /sp.png into logoImage each
        // time. That image only shows when dbLogoImage is null.
        if (owner.loadStep == 4) {
            try {
                logoImage = Image.createImage("/sp.png");
            }
            catch (Exception e) {
                System.out.println((new StringBuffer()).append("logoImage: ").append(e.toString()).toString());
            }
        }

        if (dbLogoImage != null) {
            g.drawImage(dbLogoImage, 22, 90, 20);
        }
        else {
            // Anchor 3 centres the image both ways on the screen centre, here x 88 and y 104.
            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
        }
    }

    /**
     * Blue screen with logoImage at a fixed position; if paintSplash already swapped in /sp.png,
     * that image is the one drawn here.
     */
    public final void paintStartup(Graphics g) {
        g.setColor(66, 66, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, 40, 82, 20);
    }

    /**
     * Paints only a 30-pixel white strip with headerImage and a confirm prompt, plus a red 2-pixel
     * line at y 35. The rest of the screen is left as it was, so this overlays whatever was
     * painted before it.
     */
    public final void paintConfirmBar(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, 30);

        g.setColor(234, 9, 53);
        g.fillRect(0, 35, screenWidth, 2);

        g.drawImage(headerImage, 0, 0, 20);
        g.setColor(0, 0, 0);

        g.setFont(Font.getFont(0, 0, 8));
        g.drawString(translate("\u6309OK\u952E\u786E\u5B9A"), screenWidth / 2, 3, 17);
    }

    /**
     * Main menu with items 18 pixels apart starting at y 65, and the selected item in red beside
     * the arrow.
     */
    public final void paintMainMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u4E3B\u83DC\u5355"), screenWidth / 2, 40, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 60, 157, 143, 10, 10);

        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 253, 232);
        // With no paused race and no saved name the menu has six items. Otherwise a seventh item
        // appears at index 1, so a given selectedIndex names different items in the two layouts.
        // This test must match the one below that picks the highlight.
        if (!owner.race.racePaused && (owner.saveName == null || owner.saveName.equals(""))) {
            g.drawString(translate("\u65B0\u6E38\u620F"), 25, 65, 20);
            g.drawString(translate("\u5E2E\u52A9"), 25, 83, 20);
            g.drawString(translate("\u79EF\u5206\u699C"), 25, 101, 20);
            g.drawString(translate("\u8BBE\u7F6E"), 25, 119, 20);
            g.drawString(translate("\u5173\u4E8E"), 25, 137, 20);
            g.drawString(translate("\u9000\u51FA"), 25, 155, 20);
        }
        else {
            g.drawString(translate("\u65B0\u6E38\u620F"), 25, 65, 20);
            g.drawString(translate("\u7EE7\u7EED\u6E38\u620F"), 25, 83, 20);
            g.drawString(translate("\u5E2E\u52A9"), 25, 101, 20);
            g.drawString(translate("\u79EF\u5206\u699C"), 25, 119, 20);
            g.drawString(translate("\u8BBE\u7F6E"), 25, 137, 20);
            g.drawString(translate("\u5173\u4E8E"), 25, 155, 20);
            g.drawString(translate("\u9000\u51FA"), 25, 173, 20);
        }

        // Same test as above, so the highlight uses the item order that was just drawn.
        // selectedIndex 1, for example, highlights the second item in whichever layout is showing.
        if (!owner.race.racePaused && (owner.saveName == null || owner.saveName.equals(""))) {
            switch (selectedIndex) {
                case 0:
                    drawSelectorArrow(g, 10, 65);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u65B0\u6E38\u620F"), 25, 65, 20);
                    break;

                case 1:
                    drawSelectorArrow(g, 10, 83);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u5E2E\u52A9"), 25, 83, 20);
                    break;

                case 2:
                    drawSelectorArrow(g, 10, 101);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u79EF\u5206\u699C"), 25, 101, 20);
                    break;

                case 3:
                    drawSelectorArrow(g, 10, 119);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u8BBE\u7F6E"), 25, 119, 20);
                    break;

                case 4:
                    drawSelectorArrow(g, 10, 137);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u5173\u4E8E"), 25, 137, 20);
                    break;

                case 5:
                    drawSelectorArrow(g, 10, 155);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u9000\u51FA"), 25, 155, 20);
                    break;
            }
        }
        else {
            switch (selectedIndex) {
                case 0:
                    drawSelectorArrow(g, 10, 65);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u65B0\u6E38\u620F"), 25, 65, 20);
                    break;

                case 1:
                    drawSelectorArrow(g, 10, 83);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u7EE7\u7EED\u6E38\u620F"), 25, 83, 20);
                    break;

                case 2:
                    drawSelectorArrow(g, 10, 101);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u5E2E\u52A9"), 25, 101, 20);
                    break;

                case 3:
                    drawSelectorArrow(g, 10, 119);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u79EF\u5206\u699C"), 25, 119, 20);
                    break;

                case 4:
                    drawSelectorArrow(g, 10, 137);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u8BBE\u7F6E"), 25, 137, 20);
                    break;

                case 5:
                    drawSelectorArrow(g, 10, 155);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u5173\u4E8E"), 25, 155, 20);
                    break;

                case 6:
                    drawSelectorArrow(g, 10, 173);
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u9000\u51FA"), 25, 173, 20);
                    break;
            }
        }
    }

    /**
     * Race-mode menu with three items at y 65, 83 and 101; selectedIndex 0 to 2 picks the
     * highlighted one, and other values highlight nothing.
     */
    public final void paintModeMenu(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u9009\u62E9\u6BD4\u8D5B\u5F62\u5F0F"), screenWidth / 2, 40, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 60, 157, 143, 10, 10);

        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 253, 232);
        g.drawString(translate("\u8BA1\u65F6\u8D5B"), 25, 65, 20);
        g.drawString(translate("\u9526\u6807\u8D5B"), 25, 83, 20);
        g.drawString(translate("\u4E3B\u83DC\u5355"), 25, 101, 20);

        switch (selectedIndex) {
            case 0:
                drawSelectorArrow(g, 10, 65);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u8BA1\u65F6\u8D5B"), 25, 65, 20);
                break;

            case 1:
                drawSelectorArrow(g, 10, 83);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u9526\u6807\u8D5B"), 25, 83, 20);
                break;

            case 2:
                drawSelectorArrow(g, 10, 101);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u4E3B\u83DC\u5355"), 25, 101, 20);
                break;
        }
    }

    /**
     * Exit confirmation: a two-line question and two choices centred at half of
     * owner.race.screenWidth.
     */
    public final void paintExitConfirm(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u786E\u8BA4\u9000\u51FA"), screenWidth / 2, 40, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 60, 157, 143, 10, 10);

        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 253, 232);
        g.drawString(translate("\u4F60\u771F\u7684\u786E\u8BA4"), 60, 65, 20);
        g.drawString(translate(" \u8981\u9000\u51FA\u6E38\u620F\u5417?"), 45, 83, 20);
        // Centred on owner.race.screenWidth rather than this class's screenWidth, so the choices
        // follow the race's width value.
        g.drawString(translate("\u662F"), owner.race.screenWidth >> 1, 119, 17);
        g.drawString(translate("\u5426"), owner.race.screenWidth >> 1, 137, 17);

        switch (selectedIndex) {
            case 0:
                // The arrow sits 35 pixels left of the centred choice; index 0 marks the first
                // choice and 1 the second.
                drawSelectorArrow(g, (owner.race.screenWidth >> 1) - 35, 119);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u662F"), owner.race.screenWidth >> 1, 119, 17);
                break;

            case 1:
                drawSelectorArrow(g, (owner.race.screenWidth >> 1) - 35, 137);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u5426"), owner.race.screenWidth >> 1, 137, 17);
                break;
        }
    }

    public final void paintHelp(Graphics g) {
        if (gameDesc == null) {
            // Twenty slots hold seventeen lines; the unused slots stay null, and the drawing loop
            // stops at the first null.
            gameDesc = new String[20];
            gameDesc[0] = "==\u6E38\u620F\u63CF\u8FF0==";
            gameDesc[1] = "\u8D85\u9177\u7684\u8D5B\u9053,\u8D85\u70AB\u7684\u8D5B";
            gameDesc[2] = "\u8F66,\u7B80\u5355\u4F18\u79C0\u7684\u64CD\u4F5C,";
            gameDesc[3] = "\u7ED9\u4F602007\u5E74\u7EDD\u5BF9\u723D\u5FEB";
            gameDesc[4] = "\u7684\u6025\u901F\u4F53\u9A8C.\u60F3\u6210\u4E3A\u8D5B";
            gameDesc[5] = "\u8F66\u754C\u5F53\u4E4B\u65E0\u6127\u7684\u9876\u5C16";
            gameDesc[6] = "\u8D5B\u8F66\u624B\u4E48?\u6765\u5427,\u9A7E\u9A76";
            gameDesc[7] = "\u98DE\u8F66\u5728\u660E\u6717\u5929\u7A7A\u4E0B,\u98CE";
            gameDesc[8] = "\u9A70\u7535\u63A3\u5929\u9A6C\u884C\u7A7A\u4E00\u756A!";
            gameDesc[9] = "==\u64CD\u4F5C\u8BF4\u660E==";
            gameDesc[10] = "\u5DE6\u65B9\u5411\u952E/4: \u65B9\u5411\u5DE6";
            gameDesc[11] = "\u53F3\u65B9\u5411\u952E/6: \u65B9\u5411\u53F3";
            gameDesc[12] = "\u4E0A\u65B9\u5411\u952E/2: \u52A0\u901F";
            gameDesc[13] = "\u4E0B\u65B9\u5411\u952E/8: \u51CF\u901F";
            gameDesc[14] = "OK\u952E: \u786E\u5B9A/\u8FD4\u56DE";
            gameDesc[15] = "\u5DE6\u8F6F\u952E: \u6E38\u620F\u4E2D\u8FD4\u56DE";
            gameDesc[16] = "\u4E3B\u83DC\u5355";
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        // At the resting scrollY of 53 the last line, index 16, falls at y 312, below the screen.
        // Lowering scrollY moves the text up to bring later lines into the window.
        for (int idx = 0, off = 0; idx < gameDesc.length && gameDesc[idx] != null; ) {
            g.drawString(gameDesc[idx], 24, scrollY + 16 * off + 3, 20);
            off++;
            idx++;
        }

        g.setColor(217, 217, 217);
        // Scrollbar track at x 170; the thumb is drawn on top of it.
        g.fillRect(170, 45, 2, 183);
        g.setColor(255, 0, 0);
        // The thumb moves one pixel per pixel scrolled: at scrollY 53 it sits at y 54, and at
        // scrollY 13 at y 94.
        g.fillRect(170, 45 + (53 - scrollY) + 9, 2, 8);

        g.setColor(0, 0, 0);
        // Bands drawn after the text so lines scrolled above y 45 or below y 183 are covered.
        g.fillRect(0, 0, 176, 45);
        g.fillRect(0, 183, 176, 30);
        g.setColor(121, 121, 121);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6309OK\u952E\u8FD4\u56DE"), screenWidth / 2, 188, 17);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);
        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 137, 10, 10);
        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);
        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);
        g.setColor(255, 255, 255);
        g.drawString(translate("\u5E2E\u52A9"), screenWidth / 2, 40, 17);
    }

    /**
     * About page: fixed text lines drawn like paintHelp, with the same bands and header on top.
     */
    public final void paintAbout(Graphics g) {
        if (aboutLines == null) {
            aboutLines = new String[10];
            aboutLines[0] = "\u6E38\u620F\u540D\u79F0:";
            aboutLines[1] = "\u5370\u7B2C\u72C2\u98D9";
            // The version comes from the MIDlet-Version property of the running application.
            aboutLines[2] = (new StringBuffer()).append("\u7248\u672C\u53F7: V").append(owner.midlet.getAppProperty("MIDlet-Version")).toString();
            aboutLines[3] = "\u5F00\u53D1\u5546: Example Games";
            aboutLines[4] = "\u5BA2\u670D\u7535\u8BDD:";
            aboutLines[5] = "000-00000000";
            aboutLines[6] = "E-mail: ";
            aboutLines[7] = "service@games.example";
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        // scrollY is shared with paintHelp; a value of exactly 80 is put back to the resting 53
        // before drawing, and any other value is kept.
        if (scrollY == 80) {
            scrollY = 53;
        }

        // Eight lines from scrollY+2 at 16-pixel steps: at rest they run from y 55 to 167, all
        // inside the window that ends at y 183.
        for (int idx = 0, off = 0; idx < aboutLines.length && aboutLines[idx] != null; ) {
            g.drawString(aboutLines[idx], 18, scrollY + 16 * off + 2, 20);
            off++;
            idx++;
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 45);
        g.fillRect(0, 183, 176, 30);
        g.setColor(121, 121, 121);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6309OK\u952E\u8FD4\u56DE"), screenWidth / 2, 188, 17);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);
        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 137, 10, 10);
        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);
        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);
        g.setColor(255, 255, 255);
        g.drawString(translate("\u5173\u4E8E"), screenWidth / 2, 40, 17);
    }

    /**
     * High-score table of ten slots read from ScoreStore; each row shows its slot number, name and
     * score.
     */
    public final void paintHighScores(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 52, 157, 140, 10, 10);

        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 38, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u79EF\u5206\u699C"), screenWidth / 2, 40, 17);

        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        try {
            String name;
            int i = 0;
            do {
                if (i >= 10) {
                    break;
                }
                // "XXX" marks an empty slot
                if (!(name = ScoreStore.getName(i)).equals("XXX")) {
                    // An empty slot leaves its row blank, but numbering still follows the slot
                    // index, so slot 3 always shows as "4." even when slot 2 is empty.
                    int score = ScoreStore.getScore(i);
                    g.setColor(255, 253, 0);
                    g.drawString((new StringBuffer()).append("").append(i + 1).append(". ").append(name).toString(), 14, 60 + 13 * i, 20);
                    g.drawString((new StringBuffer()).append("").append(score).toString(), 150, 60 + 13 * i, 24);
                }
                i++;
            } while (true);
        }
        catch (Exception e) {
            System.out.println((new StringBuffer()).append("herer").append(e).toString());
        }

        g.setColor(121, 121, 121);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6309OK\u952E\u8FD4\u56DE"), screenWidth / 2, 195, 17);
    }

    /**
     * Settings menu of five items. Only the sound and difficulty rows show a current value, and
     * the arrow sits at x 20 with the text at x 35.
     */
    public final void paintSettings(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);

        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 42, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 42, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.drawString(translate("\u8BBE\u7F6E"), screenWidth / 2, 45, 17);
        // Chooses between two text keys on soundOn and translates the one chosen; the result is
        // reused for the plain row and for the red highlighted copy.
        String s = translate(owner.race.soundOn ? "\u5F00" : "\u5173");
        translate(owner.race.paused ? "\u5F00" : "\u5173");
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 253, 232);
        g.drawString((new StringBuffer()).append(translate("\u58F0\u97F3")).append(" ").append(s).toString(), 35, 65, 20);
        // The difficulty value is itself passed through translate, so owner.race.difficulty must
        // hold a text key for it to appear translated.
        g.drawString((new StringBuffer()).append(translate("\u96BE\u5EA6")).append(" ").append(translate(owner.race.difficulty)).toString(), 35, 83, 20);
        g.drawString(translate("\u8BED\u8A00"), 35, 101, 20);
        g.drawString(translate("\u6309\u952E\u8BBE\u7F6E"), 35, 119, 20);
        g.drawString(translate("\u56DE\u4E3B\u83DC\u5355"), 35, 137, 20);

        switch (selectedIndex) {
            case 0:
                drawSelectorArrow(g, 20, 65);
                g.setColor(255, 0, 0);
                g.drawString((new StringBuffer()).append(translate("\u58F0\u97F3")).append(" ").append(s).toString(), 35, 65, 20);
                break;

            case 1:
                drawSelectorArrow(g, 20, 83);
                g.setColor(255, 0, 0);
                g.drawString((new StringBuffer()).append(translate("\u96BE\u5EA6")).append(" ").append(translate(owner.race.difficulty)).toString(), 35, 83, 20);
                break;

            case 2:
                drawSelectorArrow(g, 20, 101);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u8BED\u8A00"), 35, 101, 20);
                break;

            case 3:
                drawSelectorArrow(g, 20, 119);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u6309\u952E\u8BBE\u7F6E"), 35, 119, 20);
                break;

            case 4:
                drawSelectorArrow(g, 20, 137);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u56DE\u4E3B\u83DC\u5355"), 35, 137, 20);
                break;
        }
    }

    /**
     * Difficulty choice of three items laid out like the settings menu.
     */
    public final void paintDifficulty(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);

        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 42, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 42, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.drawString(translate("\u96BE\u5EA6"), screenWidth / 2, 45, 17);
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 253, 232);
        g.drawString(translate("\u7B80\u5355"), 35, 65, 20);
        g.drawString(translate("\u4E2D\u7B49"), 35, 83, 20);
        g.drawString(translate("\u56F0\u96BE"), 35, 101, 20);

        switch (selectedIndex) {
            case 0:
                drawSelectorArrow(g, 20, 65);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u7B80\u5355"), 35, 65, 20);
                break;

            case 1:
                drawSelectorArrow(g, 20, 83);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u4E2D\u7B49"), 35, 83, 20);
                break;

            case 2:
                drawSelectorArrow(g, 20, 101);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u56F0\u96BE"), 35, 101, 20);
                break;
        }
    }

    /**
     * Sound choice of two items, with the arrow at x 10 as in the main menu.
     */
    public final void paintSound(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);

        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 0, 0);
        g.fillRoundRect(0, 42, screenWidth, 15, 20, 20);

        g.setColor(200, 182, 236);
        g.drawRoundRect(0, 42, screenWidth, 15, 20, 20);

        g.setColor(255, 255, 255);
        g.drawString(translate("\u58F0\u97F3"), screenWidth / 2, 45, 17);
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 253, 232);
        g.drawString(translate("\u58F0\u97F3 \u5F00"), 25, 65, 20);
        g.drawString(translate("\u58F0\u97F3 \u5173"), 25, 83, 20);

        switch (selectedIndex) {
            case 0:
                drawSelectorArrow(g, 10, 65);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u58F0\u97F3 \u5F00"), 25, 65, 20);
                break;

            case 1:
                drawSelectorArrow(g, 10, 83);
                g.setColor(255, 0, 0);
                g.drawString(translate("\u58F0\u97F3 \u5173"), 25, 83, 20);
                break;
        }
    }

    /**
     * The whole body sits in a try, so a bad entry prints a message and leaves the frame partly
     * drawn instead of stopping the paint.
     */
    public final void paintLanguageMenu(Graphics g) {
        try {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, titleBar.getHeight());
            g.drawImage(titleBar, screenWidth / 2, 0, 17);

            g.setColor(121, 121, 121);
            g.drawRoundRect(10, 45, 157, 153, 10, 10);

            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(255, 0, 0);
            g.fillRoundRect(0, 42, screenWidth, 15, 20, 20);

            g.setColor(200, 182, 236);
            g.drawRoundRect(0, 42, screenWidth, 15, 20, 20);

            g.setColor(255, 255, 255);
            g.drawString(translate("\u8BED\u8A00"), screenWidth / 2, 45, 17);
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(255, 253, 232);

            // Each language entry is "display name,code"; only the name is shown.
            int ypos = 70;
            // Rows are 20 pixels apart from y 70. An entry with no comma makes indexOf return -1,
            // and the substring call then throws into the catch below.
            for (byte langIndex = 0; langIndex < langCount; ypos += 20, langIndex++) {
                g.drawString(langNames[langIndex].substring(0, langNames[langIndex].indexOf(',')), 25, ypos, 20);
            }

            // The arrow lines up with the list rows: selectedIndex 2 gives y 110, the third row.
            drawSelectorArrow(g, 10, 70 + 20 * selectedIndex);
            g.setColor(255, 0, 0);
            g.drawString(langNames[selectedIndex].substring(0, langNames[selectedIndex].indexOf(',')), 25, 70 + 20 * selectedIndex, 20);
        }
        catch (Exception e) {
            System.out.println((new StringBuffer()).append("Lang Menu ").append(e).toString());
        }
    }

    /**
     * Name entry screen: a white field showing InputField.text, then cursorImage, and a red marker
     * at InputField.cursorX and cursorY.
     */
    public final void paintNameInput(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);

        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u8F93\u5165\u540D\u5B57"), 53, 51, 20);
        // Size 0 is medium, so the typed name is larger than the small text on other screens.
        g.setFont(Font.getFont(0, 0, 0));
        g.setColor(255, 253, 232);
        g.setColor(255, 255, 255);
        g.fillRect(20, 70, 136, 20);
        g.setColor(0, 0, 0);
        g.drawString(InputField.text, 21, 72, 20);

        g.drawImage(cursorImage, 6, 100, 20);

        g.setColor(255, 0, 0);
        // A 13-pixel square and a 15-pixel square offset by one pixel together make a frame two
        // pixels thick.
        g.drawRect(InputField.cursorX, InputField.cursorY, 13, 13);
        g.drawRect(InputField.cursorX - 1, InputField.cursorY - 1, 15, 15);
    }

    /**
     * Message screen with two translated text lines and a return prompt; unlike the menus it has
     * no red banner.
     */
    public final void paintSaveError(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBar.getHeight());
        g.drawImage(titleBar, screenWidth / 2, 0, 17);

        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);

        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);
        g.drawString(translate("\u5BF9\u4E0D\u8D77!\u6CA1\u6709\u4FDD\u5B58"), 14, 53, 20);
        g.drawString((new StringBuffer()).append(translate("\u8BB0\u5F55,\u4E0D\u80FD\u7EE7\u7EED.")).append(".").toString(), 14, 66, 20);
        g.drawString("  ", 14, 79, 20);

        g.setColor(121, 121, 121);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString(translate("\u6309OK\u952E\u8FD4\u56DE"), screenWidth / 2, 183, 17);
    }

    /**
     * Lists the four key bindings through owner.keyName and a return row, and redraws the selected
     * row in red. There is no arrow on this screen. The whole body is in a try, so a failing
     * keyName call prints a message and ends the frame early.
     */
    public final void paintKeySettings(Graphics g) {
        try {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, titleBar.getHeight());
            g.drawImage(titleBar, screenWidth / 2, 0, 17);

            g.setColor(121, 121, 121);
            g.drawRoundRect(10, 45, 157, 138, 10, 10);

            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(255, 0, 0);
            g.fillRoundRect(0, 42, screenWidth, 15, 20, 20);

            g.setColor(200, 182, 236);
            g.drawRoundRect(0, 42, screenWidth, 15, 20, 20);

            g.setColor(255, 255, 255);
            g.drawString(translate("\u6309\u952E\u8BBE\u7F6E"), screenWidth / 2, 45, 17);
            g.setFont(Font.getFont(0, 0, 8));
            g.setColor(255, 253, 232);
            g.drawString((new StringBuffer()).append(translate("\u65B9\u5411\u5DE6")).append(": ").append(owner.keyName(owner.keyActionLeft)).toString(), 14, 60, 20);
            g.drawString((new StringBuffer()).append(translate("\u65B9\u5411\u53F3")).append(": ").append(owner.keyName(owner.keyActionRight)).toString(), 14, 73, 20);
            g.drawString((new StringBuffer()).append(translate("\u52A0\u901F")).append(": ").append(owner.keyName(owner.keyActionUp)).toString(), 14, 86, 20);
            g.drawString((new StringBuffer()).append(translate("\u51CF\u901F")).append(": ").append(owner.keyName(owner.keyActionDown)).toString(), 14, 99, 20);
            g.drawString(translate("\u8FD4\u56DE\u8BBE\u7F6E"), 14, 112, 20);
            g.setFont(Font.getFont(0, 0, 8));

            switch (selectedIndex) {
                case 0:
                    g.setColor(255, 0, 0);
                    g.drawString((new StringBuffer()).append(translate("\u65B9\u5411\u5DE6")).append(": ").append(owner.keyName(owner.keyActionLeft)).toString(), 14, 60, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(Font.getFont(0, 1, 8));
                        // Prompt strings are English keys passed through translate, so a text
                        // table can supply a localised line; without a matching row they show as
                        // written.
                        g.drawString(translate("Press key for Left Key"), 88, 187, 17);
                    }
                    break;

                case 1:
                    g.setColor(255, 0, 0);
                    g.drawString((new StringBuffer()).append(translate("\u65B9\u5411\u53F3")).append(": ").append(owner.keyName(owner.keyActionRight)).toString(), 14, 73, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(Font.getFont(0, 1, 8));
                        g.drawString(translate("Press key for Right Key"), 88, 187, 17);
                    }
                    break;

                case 2:
                    g.setColor(255, 0, 0);
                    g.drawString((new StringBuffer()).append(translate("\u52A0\u901F")).append(": ").append(owner.keyName(owner.keyActionUp)).toString(), 14, 86, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(Font.getFont(0, 1, 8));
                        g.drawString(translate("Press key for Accelerate"), 88, 187, 17);
                    }
                    break;

                case 3:
                    g.setColor(255, 0, 0);
                    g.drawString((new StringBuffer()).append(translate("\u51CF\u901F")).append(": ").append(owner.keyName(owner.keyActionDown)).toString(), 14, 99, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(Font.getFont(0, 1, 8));
                        g.drawString(translate("Press key for Brake"), 88, 187, 17);
                    }
                    break;

                case 4:
                    g.setColor(255, 0, 0);
                    g.drawString(translate("\u8FD4\u56DE\u8BBE\u7F6E"), 14, 112, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(Font.getFont(0, 1, 8));
                        g.drawString(translate("One or More Keys Blank"), 88, 187, 17);
                    }
                    break;
            }
        }
        catch (Exception e) {
            System.out.println((new StringBuffer()).append("in strtscr ").append(e).append("  ").append(0).toString());
        }
    }

    // Loads the text table for langCode. The first byte selects the encoding ('A' = ISO8859_1, 'B' = UTF-8);
    // entries are separated by '~' and the table ends at "|||".
    public final void loadTexts() {
        // Reads at most 2000 bytes in one read call, so only text inside that buffer is parsed.
        // Bytes the file does not fill stay zero, and only the "|||" marker stops them from being
        // decoded and appended to the last row.
        int rowCntr = 0;
        String text = "";

        try {
            InputStream strm = getClass().getResourceAsStream((new StringBuffer()).append("/texts.").append(langCode).append(".txt").toString());
            DataInputStream dis = new DataInputStream(strm);
            byte data[] = new byte[2000];

            try {
                dis.read(data);
            }
            catch (Exception e) {
                System.out.println((new StringBuffer()).append("startScreen readDirectory 2 ").append(e).toString());
            }

            // When the first byte is neither marker, text stays empty, the loop below ends at
            // once, and textCount becomes 0, so translate returns every key unchanged.
            if (data[0] == 'A') {
                // The marker byte becomes a space; parsing starts at index 1 anyway, so it never
                // lands in a row.
                data[0] = 32;
                text = new String(data, "ISO8859_1");
            }
            else if (data[0] == 'B') {
                data[0] = 32;
                text = new String(data, "UTF-8");
            }

            strm.close();

            try {
                // Each row starts as "" because appending a null String to a StringBuffer writes
                // "null"; the same reset happens after every '~'.
                texts[0] = "";
                int i = 1;
                do {
                    // For example "Ba*x~c*y~|||" gives rows "a*x", "c*y" and "", with rowCntr 2,
                    // so translate searches the first two rows.
                    if (i >= text.length() || (text.charAt(i) == '|' && text.charAt(i + 1) == '|' && text.charAt(i + 2) == '|')) {
                        break;
                    }

                    if (text.charAt(i) == '~') {
                        rowCntr++;
                        texts[rowCntr] = "";
                    }
                    else {
                        texts[rowCntr] = (new StringBuffer()).append(texts[rowCntr]).append(text.charAt(i)).toString();
                    }
                    i++;
                } while (true);
            }
            catch (Exception e) {
                System.out.println((new StringBuffer()).append("1 ").append(e).toString());
            }
        }
        catch (IOException e1) {
            e1.printStackTrace();
            System.out.println(e1);
        }
        // Set after parsing even when an exception cut it short, so it counts only the separators
        // parsed before the failure.
        textCount = (byte) rowCntr;
    }

    // Looks up a "key*value" entry for the given key; returns the key itself when none matches.
    public final String translate(String s) {
        // Linear search over rows 0 to textCount-1, run on every call and so on every string each
        // paint draws. A row "Go*Start" makes translate("Go") return "Start", using only the first
        // '*'.
        try {
            int i = 0;
            do {
                if (i >= textCount) {
                    break;
                }
                // A row with no '*' makes substring throw. The catch then ends the search and
                // returns s, so rows after it are never reached. A null s takes the same path and
                // comes back as null.
                if (s.equals(texts[i].substring(0, texts[i].indexOf('*')))) {
                    return texts[i].substring(texts[i].indexOf('*') + 1, texts[i].length());
                }
                i++;
            } while (true);
        }
        catch (Exception e) {
            System.out.println((new StringBuffer()).append("herer").append(e).toString());
        }
        return s;
    }

}
