/*
 * Runs the end-of-round results screen as a small state machine kept in the static state field.
 * State 1 tallies the round, 3 shows the score text with an upload offer, 4 shows the upload
 * reply, 5 shows the all-songs-done notice, and 0 draws help text. update is called once per
 * frame: it handles keys for the current state, counts the shown tallies one step per call toward
 * RhythmGameScreen's totals, and runs computeStats once to add experience and levels in
 * ResultScreen. paint2 draws the current state, a(boolean) receives the upload reply, and images
 * loaded by loadImages are dropped by release.
 */
package unnamed;

import QQForum.InfoListener;
import QQForum.QQForumClient;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements InfoListener, Layout {
    /**
     * Sets the canvas flags, loads the images and starts in state 1, the tally view. When
     * GameCanvas.returnToMenu is already set, countDone starts true and update skips the count-up,
     * so the menu key works at once.
     */
    public GameScreen() {
        this.countDone = false;
        GameCanvas.inputEnabled = true;
        GameCanvas.paintEnabled = true;
        GameCanvas.screenReady = true;
        GameCanvas.frameCounter = 0;
        
        FontHolder.setOffset(0, 5);
        
        this.loadImages();
        
        this.isDialogActive = false;
        this.scrollY = 0;
		// State codes used by update and paint2: 0 help, 1 tally, 3 score text, 4 upload reply, 5
		// all-songs-done notice; paint2 has no case for 2.
		GameScreen.state = 1;
		
		if(GameCanvas.returnToMenu)
        {
        	this.countDone = true;
        }
    }
    
    /**
     * Order each frame: the dialog check may end the call, then the per-state keys, then the menu
     * and score keys once counting is done, then the tally count-up, and last the one-time
     * computeStats.
     */
    public final void update() {
        if (this.isInputBlocked()) {
            return;
        }
        // Each case returns right after acting on a key, so a press handled here never reaches the
        // countDone block below. Presses a case does not handle in states 3 to 5 still fall
        // through to that block.
        switch (GameScreen.state) {
            case 3: {
        		// Moves the text down one line (font height plus 3) per press, and only while
        		// scrollY is negative.
        		if ((GameCanvas.isPressed(4096) || GameCanvas.isPressed(16384)) && this.scrollY < 0) {
                    this.scrollY += FontHolder.font.getHeight() + 3;
                }
                if (!GameCanvas.isPressed(8192) && GameCanvas.isPressed(32768)) {
                }
                // Leaving the score text: while fiveKeyStarted is false and all ten songs are
                // marked done, switch to the notice (state 5) and save the flag so the notice is
                // not offered again; otherwise go to scene 9.
                if (GameCanvas.isPressed(131072)) {
                    if (this.allSongsDone() && !GameScreen.fiveKeyStarted) {
                        GameScreen.state = 5;
                        GameScreen.fiveKeyStarted = true;
                        SaveManager.saveGame();
                    }
                    else {
                        GameCanvas.changeScene(9);
                    }
                    return;
                }
                if (GameCanvas.isPressed(65536)) {
                    int leftKey = -6;
                    int rightKey = -7;
                    if (GameCanvas.kind == 3 || GameCanvas.kind == 4) {
                        leftKey = 21;
                        rightKey = 22;
                    }
                    // The uploaded score is the round score times ResultScreen.bonusStage, the
                    // same product that computeStats stores in points; for example 1500 × 2 =
                    // 3000.
                    final int score = RhythmGameScreen.score * ResultScreen.bonusStage;
                    // Marks the request as ours so a(boolean) only consumes a reply that
                    // follows this upload.
                    this.uploadPending = true;
                    // Every value is sent as a decimal string. The song name is picked by
                    // startLevel, and the song count is songNames.length, which is 12. This screen
                    // is passed as the listener, so the reply arrives in a(boolean).
                    QQForumClient.uploadScore(new StringBuffer().append("").append(score).toString(), new StringBuffer().append("").append(GameCanvas.startLevel).toString(), GameScreen.songNames[GameCanvas.startLevel], new StringBuffer().append("").append(GameScreen.songNames.length).toString(), GameCanvas.rowCount, GameCanvas.gridSize, this);
                    return;
                }
                break;
            }
            case 4: {
                if (GameCanvas.isPressed(131072)) {
                    if (this.allSongsDone() && !GameScreen.fiveKeyStarted) {
                        GameScreen.state = 5;
                        GameScreen.fiveKeyStarted = true;
                        SaveManager.saveGame();
                    }
                    else {
                        GameCanvas.changeScene(9);
                    }
                    return;
                }
                if (GameCanvas.isPressed(65536)) {
                	// On the reply screen the right-hand key opens the forum page for the same
                	// rowCount and gridSize that the upload used.
                	XMIDlet.forum.showPage(GameCanvas.rowCount, GameCanvas.gridSize);
                    return;
                }
                break;
            }
            case 5: {
                if (GameCanvas.isPressed(131072)) {
                    GameCanvas.changeScene(9);
                    return;
                }
                break;
            }
        }
        // countDone is true only once every tally has caught up, so the menu key (65536) and the
        // score-text key (131072) act only after the count-up ends.
        if (this.countDone) {
            if (GameCanvas.isPressed(65536)) {
                // Setting returnToMenu also stops the count-up below, and it makes the next
                // GameScreen start with countDone already true.
                GameCanvas.changeScene(13);
                GameCanvas.menuIndex = 7;
                GameCanvas.returnToMenu = true;
            }
            else {
                if (GameCanvas.isPressed(131072)) {
                    int score = RhythmGameScreen.score * ResultScreen.bonusStage;
                    // Puts the multiplied score in place of the XXX placeholder, stores the result
                    // back in scoreTemplate, and wraps it at 200 px for drawResultLines.
                    this.scoreTemplate = FontHolder.replaceFirst(this.scoreTemplate, "XXX", new StringBuffer().append("").append(score).toString());
                    this.resultLines = GameCanvas.wrapText(this.scoreTemplate, 200);
                    GameScreen.state = 3;
                    // A song is marked done in songDone, which allSongsDone checks, only when
                    // GameCanvas.level is 0.
                    if (GameCanvas.level == 0) {
                        GameScreen.songDone[GameCanvas.startLevel] = 1;
                        SaveManager.saveGame();
                    }
                }
            }
        }
        else if (GameCanvas.isPressed(-1)) {
            // The shown tallies jump to the real values, so the count-up has nothing left to do.
            GameScreen.shownPerfect = RhythmGameScreen.perfectCount;
            GameScreen.shownGood = RhythmGameScreen.goodCount;
            GameScreen.shownMiss = RhythmGameScreen.missCount;
            GameScreen.shownCombo = RhythmGameScreen.maxCombo;
            GameScreen.shownScore = RhythmGameScreen.score;
            this.countDone = true;
        }
        // Reset on every frame. Any tally still below its target sets countDone back to false, so
        // it stays true only on a frame where all five tallies have caught up.
        this.countDone = true;
        if (!GameCanvas.returnToMenu) {
            // Hit rate in whole percent, truncated. For example perfect 30, good 10 and miss 10
            // give 40 × 100 / 50 = 80. When all three counts are zero, percent keeps its old value
            // and no division by zero happens.
            if (RhythmGameScreen.perfectCount + RhythmGameScreen.goodCount + RhythmGameScreen.missCount != 0) {
                GameScreen.percent = (RhythmGameScreen.perfectCount + RhythmGameScreen.goodCount) * 100 / (RhythmGameScreen.perfectCount + RhythmGameScreen.goodCount + RhythmGameScreen.missCount);
            }
            // Each tally rises by one per update, and all five rise in parallel. A target of 40
            // therefore takes 40 frames, and the largest target decides when counting ends.
            if (GameScreen.shownPerfect < RhythmGameScreen.perfectCount) {
                ++GameScreen.shownPerfect;
                this.countDone = false;
            }
            if (GameScreen.shownGood < RhythmGameScreen.goodCount) {
                ++GameScreen.shownGood;
                this.countDone = false;
            }
            if (GameScreen.shownMiss < RhythmGameScreen.missCount) {
                ++GameScreen.shownMiss;
                this.countDone = false;
            }
            if (GameScreen.shownCombo < RhythmGameScreen.maxCombo) {
                ++GameScreen.shownCombo;
                this.countDone = false;
            }
            if (GameScreen.shownScore < RhythmGameScreen.score) {
                ++GameScreen.shownScore;
                this.countDone = false;
            }
        }
        // statsComputed is static and the constructor does not reset it, so experience is awarded
        // at most once while the flag stays true.
        if (!GameScreen.statsComputed) {
            computeStats();
            GameScreen.statsComputed = true;
        }
    }
    
    /**
     * Reads only indices 0 to 9 of songDone, and a single zero entry makes the result false.
     */
    private boolean allSongsDone() {
        for (int i = 0; i < 10; ++i) {
            if (GameScreen.songDone[i] == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * A true result makes update skip the frame. While the dialog is up without confirmPending,
     * only key 131072 acts (it leaves to scene 9) and input stays blocked. With confirmPending,
     * 65536 calls idleStep(0), 131072 leaves, and the rest of update still runs.
     */
    public boolean isInputBlocked() {
        if (this.isDialogActive) {
            if (GameScreen.confirmPending) {
                if (GameCanvas.isPressed(65536)) {
                    GameCanvas.idleStep(0);
                }
                else if (GameCanvas.isPressed(131072)) {
                    GameCanvas.changeScene(9);
                }
                return false;
            }
            if (GameCanvas.isPressed(131072)) {
                GameCanvas.changeScene(9);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Turns the round score into experience and levels, picks the title row, records the best
     * values and saves.
     */
    public static void computeStats() {
        GameScreen.points = RhythmGameScreen.score;
        // Points must be multiplied before toExperience because the bonus is derived from the
        // multiplied value.
        GameScreen.points *= ResultScreen.bonusStage;
        GameScreen.bonus = ResultScreen.toExperience(GameScreen.points);
        ResultScreen.experience += GameScreen.bonus;
        // Spends experience on as many level-ups as it covers. For example, with experience 150
        // and costs of 100 and then 200, one level is gained and 50 is left. levelUpCost must
        // return a positive value or this loop cannot end.
        while (ResultScreen.experience >= ResultScreen.levelUpCost(ResultScreen.level)) {
            ResultScreen.experience -= ResultScreen.levelUpCost(ResultScreen.level);
            ++ResultScreen.level;
            ResultScreen.currentLevel = ResultScreen.level;
        }
        ResultScreen.ultimateLength = ResultScreen.getUltimateLength();
        // Level bands map to title rows: 2–4 → 0, 5–8 → 1, 9–13 → 2, 14–19 → 3, 20–26 → 4, and 27
        // or more → 5. These match the six frames of title.png. A level below 2 gives -1, which
        // makes drawGame show the level image instead.
        if (ResultScreen.level < 2) {
            ResultScreen.titleRow = -1;
        }
        else if (ResultScreen.level >= 2 && ResultScreen.level < 5) {
            ResultScreen.titleRow = 0;
        }
        else if (ResultScreen.level >= 5 && ResultScreen.level < 9) {
            ResultScreen.titleRow = 1;
        }
        else if (ResultScreen.level >= 9 && ResultScreen.level < 14) {
            ResultScreen.titleRow = 2;
        }
        else if (ResultScreen.level >= 14 && ResultScreen.level < 20) {
            ResultScreen.titleRow = 3;
        }
        else if (ResultScreen.level >= 20 && ResultScreen.level < 27) {
            ResultScreen.titleRow = 4;
        }
        else {
            ResultScreen.titleRow = 5;
        }
        
        // bestScore ends up holding the largest max combo so far and pointsCap the largest points,
        // both persisted by the save that follows.
        GameScreen.bestScore = getLevelValue(1);
        GameScreen.pointsCap = getLevelValue(2);
        
        SaveManager.saveGame();
    }
    
    /**
     * Returns the larger of the stored best and this round's value without storing it. which == 1
     * compares with maxCombo, and any other value compares with points. For example, a stored 50
     * and a combo of 80 return 80.
     */
    public static int getLevelValue(final int which) {
        int bestScore = GameScreen.bestScore;
        int pointsCap = GameScreen.pointsCap;
        if (which == 1) {
            if (bestScore < RhythmGameScreen.maxCombo) {
                bestScore = RhythmGameScreen.maxCombo;
            }
            return bestScore;
        }
        if (pointsCap < GameScreen.points) {
            pointsCap = GameScreen.points;
        }
        return pointsCap;
    }
    
    public void drawHelp(final Graphics graphics) {
        graphics.setFont(Layout.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        int i = 0;
        // The clip confines the help lines to a band starting at y 30 with one row per line, so
        // lines moved up by a negative scrollY are cut off above it.
        graphics.setClip(0, 30, 240, this.helpLines.length * (Layout.fontHeight + 3));
        while (i < this.helpLines.length) {
            FontHolder.drawOutlinedTextAnchored(graphics, this.helpLines[i], 5, 30 + i * (Layout.fontHeight + 3) + this.scrollY, 0, 16777215, 0);
            ++i;
        }
        graphics.setClip(0, 0, 240, 320);
        FontHolder.drawOutlinedTextAnchored(graphics, "温馨提示", 120, 5, 0, 16777215, 17);
        // The prompt sits one empty row below the last help line and scrolls along with the lines.
        FontHolder.drawOutlinedTextAnchored(graphics, "任意键继续...", 120, 30 + (i + 1) * (Layout.fontHeight + 3) + this.scrollY, 2440878, 16777215, 17);
    }
    
    /**
     * Dispatches drawing on state; state 2 and any other value draw nothing.
     */
    public final void paint2(final Graphics graphics) {
        switch (GameScreen.state) {
            case 0: {
                this.drawHelp(graphics);
                break;
            }
            case 1: {
                this.drawGame(graphics);
                break;
            }
            case 3: {
                this.drawResultLines(graphics);
                break;
            }
            case 4: {
                this.drawRankScreen(graphics);
                break;
            }
            case 5: {
                this.drawFiveKeyDone(graphics);
                break;
            }
        }
    }
    
    private void drawFiveKeyDone(final Graphics graphics) {
        GameCanvas.clearScreen(0);
        graphics.setColor(16777215);
        final String[] lines = GameCanvas.wrapText(this.fiveKeyDoneText, 210);
        // Centres the lines plus one empty leading slot. For example, font height 14 and 3 lines
        // give a step of 16 and top = (320 − 64) >> 1 = 128, with lines at 144, 160 and 176.
        final int top = (320 - (lines.length + 1) * (graphics.getFont().getHeight() + 2)) >> 1;
        for (int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], (240 - graphics.getFont().stringWidth(lines[i])) >> 1, top + (i + 1) * (graphics.getFont().getHeight() + 2), 0);
        }
        GameCanvas.drawSoftKeys(graphics, "返回", "");
    }
    
    /**
     * Uses the same centring as drawFiveKeyDone, with resultTitle in slot 0 at top and the body
     * lines in slots 1 to n.
     */
    private void drawRankScreen(final Graphics graphics) {
        GameCanvas.clearScreen(0);
        graphics.setColor(16777215);
        final int x = (240 - graphics.getFont().stringWidth(this.resultTitle)) >> 1;
        final int top = (320 - (this.resultBody.length + 1) * (graphics.getFont().getHeight() + 2)) >> 1;
        graphics.drawString(this.resultTitle, x, top, 0);
        for (int i = 0; i < this.resultBody.length; ++i) {
            graphics.drawString(this.resultBody[i], (240 - graphics.getFont().stringWidth(this.resultBody[i])) >> 1, top + (i + 1) * (graphics.getFont().getHeight() + 2), 0);
        }
        GameCanvas.drawSoftKeys(graphics, "返回", "进入挑战专区");
    }
    
    /**
     * Draws seven digit rows at x 110, 24 px apart: perfect, good, miss, max combo, percent, score
     * and bonus. An eighth row below them holds the title or level frame. Nothing is drawn while
     * the dialog is active.
     */
    public void drawGame(final Graphics graphics) {
        String digits = null;
        if (!this.isDialogActive) {
            graphics.drawImage(this.background, 0, 0, 0);
            int x = 110;
            int y = 83 - GameScreen.digitHeight;
            final int rowHeight = 24;
            for (int j = 0; j < 7; ++j) {
                digits = null;
                switch (j) {
                    case 0: {
                        digits = String.valueOf(GameScreen.shownPerfect);
                        break;
                    }
                    case 1: {
                        digits = String.valueOf(GameScreen.shownGood);
                        break;
                    }
                    case 2: {
                        digits = String.valueOf(GameScreen.shownMiss);
                        break;
                    }
                    case 3: {
                        digits = String.valueOf(GameScreen.shownCombo);
                        break;
                    }
                    case 4: {
                        digits = String.valueOf(GameScreen.percent);
                        break;
                    }
                    case 5: {
                    	// During the count-up the climbing shownScore is shown; once countDone is
                    	// true the multiplied points replace it.
                    	digits = String.valueOf(this.countDone ? GameScreen.points : GameScreen.shownScore);
                        break;
                    }
                    case 6: {
                        digits = String.valueOf(GameScreen.bonus);
                        break;
                    }           
                }
                GraphicsUtil.drawDigits(graphics, this.digitImage, digits, x, y + rowHeight * j, GameScreen.digitWidth, 0);
            }
            
            // Title row -1 (level below 2) draws frame 1 of the two-frame level image instead of a
            // title frame.
            if (ResultScreen.titleRow == -1) {
                GraphicsUtil.drawTile(graphics, GameScreen.levelImage, x, y + rowHeight * 7, 1, this.levelWidth, this.levelFrameHeight);
            }
            else {
                GraphicsUtil.drawTile(graphics, this.titleImage, x, y + rowHeight * 7, ResultScreen.titleRow, this.titleWidth, this.titleFrameHeight);
            }

            // Draws frame 2 of the three-frame banner 5 px from the left and bottom edges.
            GraphicsUtil.drawTile(graphics, this.bannerImage, 5, 315 - this.bannerFrameHeight, 2, this.bannerWidth, this.bannerFrameHeight);
            GameCanvas.drawButtons(graphics, -1, 2);
        }
    }
    
    /**
     * Loads the results images from three packs and derives frame sizes from how each strip is
     * split, then wraps the help text.
     */
    public void loadImages() {
        ResourcePack menuPak = new ResourcePack("/pak_240/menu.pak");
        ResourcePack playPak = new ResourcePack("/pak_240/play.pak");
        ResourcePack peoplePak = new ResourcePack("/pak_240/people.pak");

        this.background = menuPak.getImage("/countscore.png");
        this.digitImage = playPak.getImage("/scorenumber.png");
        // The digit strip holds ten equal glyphs side by side, so each glyph is a tenth of the
        // width.
        GameScreen.digitWidth = this.digitImage.getWidth() / 10;
        GameScreen.digitHeight = this.digitImage.getHeight();
        this.titleImage = peoplePak.getImage("/title.png");
        this.titleWidth = this.titleImage.getWidth();
        this.titleFrameHeight = this.titleImage.getHeight() / 6;
        
        this.bannerImage = menuPak.getImage("/othertitle.png");
        this.bannerWidth = this.bannerImage.getWidth();
        this.bannerFrameHeight = this.bannerImage.getHeight() / 3;
        // The wrap width is the 240 px screen minus half of GameCanvas.timerA.
        this.helpLines = FontHolder.wrapText("如果您的手机在游戏中没有音乐或是不能正常进行游戏，请把<软件提示声>或<警告音>设置为<开>。若不能解决请与游戏提供商联系。", 240 - (GameCanvas.timerA >> 1));
        
        //最下面 难度显示
        GameScreen.levelImage = peoplePak.getImage("/level.png");
        this.levelWidth = GameScreen.levelImage.getWidth();
        // The level image has two frames stacked vertically, so each frame is half the height.
        this.levelFrameHeight = GameScreen.levelImage.getHeight() >> 1;
        
        menuPak = null;
        playPak = null;
        peoplePak = null;
    }
    
    /**
     * Drops every image reference set by loadImages; drawing afterwards needs loadImages to run
     * again.
     */
    public void release() {
        this.background = null;
        this.digitImage = null;
        this.titleImage = null;
        this.bannerImage = null;
        GameScreen.levelImage=null;
        GameCanvas.clearArray(this.helpLines);
    }
    
    private void drawResultLines(final Graphics graphics) {
        GameCanvas.clearScreen(0);
        graphics.setColor(16777215);
        for (int i = 0; i < this.resultLines.length; ++i) {
            final int x = (240 - graphics.getFont().stringWidth(this.resultLines[i])) >> 1;
            // The width of one "国" is used as the line step, so row i sits at (i + 1) times that
            // width; a 12 px glyph gives 12, 24, 36.
            final int y = i * graphics.getFont().stringWidth("国") + graphics.getFont().stringWidth("国");
            FontHolder.drawOutlinedText(graphics, this.resultLines[i], x, y, 0, 15724544);
        }
        GameCanvas.drawSoftKeys(graphics, "取消", "免费上传");
    }
    
    /**
     * Handles the upload reply. lastResult records the outcome as "true" or "false" appended to a
     * fixed prefix. Either path that handles a reply moves to state 4.
     */
    public void a(final boolean success) {
        GameScreen.lastResult = "上次返回";
        if (success) {
            GameScreen.lastResult = new StringBuffer().append(GameScreen.lastResult).append("true").toString();
            // A success is consumed only after an upload from this screen; without uploadPending
            // it changes nothing except lastResult.
            if (this.uploadPending) {
                this.uploadPending = false;
                final String[] result = XMIDlet.forum.getResult();
                this.resultCode = result[0];
                // getResult gives a code in element 0 and message text in element 1; the text is
                // wrapped at 200 px for drawRankScreen.
                this.resultBody = GameCanvas.wrapText(result[1], 200);
                // Only the codes -1, 0 and empty choose a title; any other code keeps the previous
                // title, which is empty before the first.
                if (this.resultCode.equals("-1")) {
                    this.resultTitle = this.uploadingText;
                }
                if (this.resultCode.equals("0")) {
                    this.resultTitle = this.noRankText;
                }
                if (this.resultCode.equals("")) {
                    this.resultTitle = this.uploadFailedText;
                }
                GameScreen.state = 4;
            }
        }
        else {
            GameScreen.lastResult = new StringBuffer().append(GameScreen.lastResult).append("false").toString();
            // On failure the fixed text serves as both code and title, and the body is emptied so
            // drawRankScreen shows the title alone.
            this.resultCode = "上传失败！";
            this.resultTitle = this.resultCode;
            this.resultBody = new String[0];
            GameScreen.state = 4;
        }
    }
    
    /**
     * Values shown during the count-up, each climbing toward its RhythmGameScreen counterpart.
     */
    public static int shownPerfect;
    public static int shownGood;
    public static int shownMiss;
    public static int shownCombo;
    public static int percent;
    public static int shownScore;
    /**
     * True once every tally has caught up; it gates the menu and score-text keys and switches the
     * score row to points.
     */
    public boolean countDone;
    public static boolean statsComputed;
    private boolean isDialogActive;
    private static boolean confirmPending = false;
    public static int points;
    public static int bonus;
    private int scrollY = 0;
    private static byte state;
    String scoreTemplate = "您现在的积分为：XXX\n你可以免费上传QQ游戏积分参与排名，与本游戏的其他玩家和QQ好友进行挑战，还有机会赢取游戏奖励，进入游戏论坛查看更多详细PK战况！";
    String[] resultLines;
    /**
     * One done flag per song for indices 0 to 9, set when a song is finished at level 0 and saved
     * by SaveManager.
     */
    public static byte[] songDone = new byte[10];
    /**
     * Set when the all-songs-done notice is entered and saved, so later exits from the score text
     * go to scene 9.
     */
    public static boolean fiveKeyStarted = false;
    String resultCode;
    String resultTitle = "";
    String[] resultBody;
    private String noRankText = "";
    private String uploadFailedText = "很遗憾，上传失败";
    private String uploadingText = "请等待，上传中...";
    /**
     * Holds 12 names indexed by GameCanvas.startLevel for the upload; its length is sent as the
     * song count.
     */
    public static String[] songNames = {"为你写诗", "大海", "蝴蝶泉边",
            "稻香", "有没有人曾告诉你", "光辉岁月",
            "隐形的翅膀", "宁夏 ", "江南", "挪威的森林",
            "珊瑚海", "广岛之恋"};
    /**
     * Filled from getLevelValue(1), so it holds the best max combo rather than a score.
     */
    public static int bestScore = 0;
    /**
     * Filled from getLevelValue(2), the largest points value seen.
     */
    public static int pointsCap = 0;
    String fiveKeyDoneText = "非常棒！恭喜您已经完成3键模式所有歌曲，游戏通关！\n还有更刺激的5键模式等着您，挑战更高的积分吧！";
    Image background;
    Image digitImage;
    private static int digitWidth;
    private static int digitHeight;
    Image titleImage;
    int titleWidth;
    int titleFrameHeight;
    Image bannerImage;
    int bannerWidth;
    int bannerFrameHeight;
    static Image levelImage;
    int levelWidth;
    int levelFrameHeight;
    String[] helpLines;
    /**
     * Set just before uploadScore and cleared when a(boolean) consumes a successful reply.
     */
    boolean uploadPending;
    public static String lastResult = "";
}
