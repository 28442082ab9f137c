package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/**
 * Each job of the game driven as a player would, by keys, inside the MIDlet class loader.
 */
public class Steps {
    /**
     * Soft and arrow keys use negative codes. Digit keys are passed as 48 plus the digit, the MIDP
     * codes for '0' to '9'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    // ---- helpers ----

    static Object screen() throws Exception {
        return field(GameCanvas.class, null, "currentScreen");
    }

    /**
     * getDeclaredField finds only fields declared by type itself, so type must be the declaring
     * class. Owner is null for a static field, and setAccessible lets private fields be read.
     */
    static Object field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Field.set unboxes a wrapper such as Integer when the field is primitive.
     */
    static void setField(Class type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** One key press and release, a few frames apart, as on the phone. */
    static void key(int code) {
        // A press takes five frame intervals in all: three held and two after the release.
        hold(code, 3);
    }

    /** A key held for some frames. */
    static void hold(int code, int frames) {
        XMIDlet.gameScreen.keyPressed(code);
        sleep(frames * XMIDlet.frameInterval);
        XMIDlet.gameScreen.keyReleased(code);
        sleep(2 * XMIDlet.frameInterval);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The condition is checked before any wait, so one that already holds returns at once. It
     * polls every 10 ms, and fail ends the test with the text given.
     */
    static void await(String what, long ms, Condition c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Waits until the scene has switched and its fade has ended. */
    static void awaitScene(final int scene) throws Exception {
        await("scene " + scene, 15000, new Condition() {
            public boolean holds() {
                // The scene id alone is not enough: input waits until the fade is over and the
                // screen is ready.
                return GameCanvas.sceneId == scene && !GameCanvas.fading && GameCanvas.screenReady;
            }
        });
    }

    // ---- jobs ----

    /** Splash pictures, sound prompt (left soft key: sound on), intro, fade, press any key, menu. */
    public static void startUp() throws Exception {
        final DeviceDownloadScreen start = (DeviceDownloadScreen) screen();
        await("sound prompt", 20000, new Condition() {
            public boolean holds() {
                return start.screenState == 6 && !start.initDone;
            }
        });
        // Left soft answers the prompt with sound on, which sets the volume to 100.
        key(LEFT_SOFT);
        assertEquals(100, GameCanvas.volume);
        await("intro then press any key", 20000, new Condition() {
            public boolean holds() {
                return start.screenState == 1;
            }
        });
        assertTrue("the logo tune plays", GameCanvas.music.isPlaying());
        key(FIRE);
        await("main menu", 5000, new Condition() {
            public boolean holds() {
                return start.screenState == 2 && start.menuMode == 1;
            }
        });
    }

    /** The main menu, once it has slid in and stands still. */
    static DeviceDownloadScreen menu() throws Exception {
        awaitScene(14);
        final DeviceDownloadScreen menu = (DeviceDownloadScreen) screen();
        await("menu standing", 10000, new Condition() {
            public boolean holds() {
                return menu.screenState == 2 && menu.menuMode == 1 && menu.slideDirection == 0;
            }
        });
        return menu;
    }

    /** Moves the menu to an item with down (or up for the last one) and waits for the slide. */
    static DeviceDownloadScreen menuTo(int item) throws Exception {
        // && binds tighter than ||. The menu is reset when the scene is not 14, or when it is 14
        // with no fade and the menu state is not 2.
        if (GameCanvas.sceneId != 14 || !GameCanvas.fading && ((DeviceDownloadScreen) screen()).screenState != 2) {
            // a job left elsewhere by an earlier failure: start this one from the menu
            GameCanvas.changeScene(14);
        }
        final DeviceDownloadScreen menu = menu();
        while (menu.selectedIndex != item) {
            // From item 0, one press up wraps to item 9 instead of nine presses down.
            key(item == 9 && menu.selectedIndex == 0 ? UP : DOWN);
            await("menu slide", 5000, new Condition() {
                public boolean holds() {
                    return menu.slideDirection == 0;
                }
            });
        }
        return menu;
    }

    static void choose(int item) throws Exception {
        menuTo(item);
        key(FIRE);
    }

    /** All that the game and the host have printed (GameTest keeps it). */
    static String printed() throws Exception {
        // GameTest keeps the stream in the system properties. Every class loader in the JVM shares
        // them, so code in the MIDlet loader can read the stream.
        return ((java.io.ByteArrayOutputStream) System.getProperties().get("unnamed.printed")).toString("UTF-8");
    }

    static String printedSince(int mark) throws Exception {
        // mark is the length taken before an action, so only what was printed since then is
        // returned.
        return printed().substring(mark);
    }

    /** Up and down through the ten items, wrapping; fire chooses (the choices are the other jobs). */
    public static void mainMenu() throws Exception {
        DeviceDownloadScreen menu = menuTo(0);
        for (int i = 1; i <= 10; i++) {
            // i % 10 makes the tenth step go down from item 9 to item 0, which checks the wrap.
            menuTo(i % 10);
        }
        assertEquals(0, menu.selectedIndex);
        key(UP);
        menuTo(9);
        assertEquals(9, menu.selectedIndex);
        key(DOWN);
        menuTo(0);
    }

    /** Left and right change the volume by 10 within 0..100, the music follows; confirm returns. */
    public static void soundSettings() throws Exception {
        choose(5);
        awaitScene(8);
        // Thirty frames of left pin the volume at 0, whatever it was before.
        hold(LEFT, 30);
        assertEquals(0, GameCanvas.volume);
        // One short press must lift the volume off 0 in steps of 10 without reaching 100.
        key(RIGHT);
        int volume = GameCanvas.volume;
        assertTrue(volume > 0 && volume < 100 && volume % 10 == 0);
        hold(RIGHT, 30);
        assertEquals(100, GameCanvas.volume);
        key(FIRE);
        awaitScene(14);
        assertTrue(GameCanvas.music.isPlaying());
    }

    /** Help and About: the text paged, up and down turn the pages, back returns. */
    public static void helpAndAbout() throws Exception {
        choose(6);
        awaitScene(3);
        ModeScreen help = (ModeScreen) screen();
        assertEquals("---操作说明---", help.description);
        key(RIGHT_SOFT);
        choose(7);
        awaitScene(4);
        ModeScreen about = (ModeScreen) screen();
        assertEquals("---游戏关于---", about.description);
        assertTrue("the about text takes more than one page", about.pageCount > 0);
        key(DOWN);
        assertEquals(1, about.currentPage);
        key(DOWN);
        // With only two pages, the second down cannot move past page 1.
        assertEquals(about.pageCount > 1 ? 2 : 1, about.currentPage);
        key(UP);
        key(UP);
        assertEquals(0, about.currentPage);
        // Up on the first page stays there.
        key(UP);
        assertEquals(0, about.currentPage);
        key(RIGHT_SOFT);
        awaitScene(14);
    }

    static String networkText() throws Exception {
        return field(DeviceDownloadScreen.class, null, "networkStatusText").toString();
    }

    /** Rankings before any score is on the board: 联网中, cancel gives 联网失败; the timeout too. */
    public static void rankingsCancelAndTimeout() throws Exception {
        // This job runs before results() uploads a score, so the board is still empty here.
        final DeviceDownloadScreen menu = menuTo(4);
        key(FIRE);
        assertEquals(11, menu.screenState);
        assertEquals("联网中...", networkText());
        sleep(10 * XMIDlet.frameInterval);
        assertEquals("an empty board shows nothing", 11, menu.screenState);
        key(RIGHT_SOFT);
        await("back to the menu", 5000, new Condition() {
            public boolean holds() {
                return menu.screenState == 2;
            }
        });
        assertEquals("联网失败......", networkText());
        key(FIRE);
        assertEquals(11, menu.screenState);
        // Setting networkTimer brings the timeout within the 5 s wait below.
        setField(DeviceDownloadScreen.class, menu, "networkTimer", new Integer(1195));
        await("the timeout", 5000, new Condition() {
            public boolean holds() {
                return menu.screenState == 2;
            }
        });
        assertEquals("联网失败......", networkText());
    }

    /** The forum and more-games items hand their URLs to the host. */
    public static void forumAndMoreGames() throws Exception {
        // Only output after this mark is searched, so URLs printed by earlier jobs do not count.
        int mark = printed().length();
        choose(3);
        choose(2);
        sleep(500);
        String printed = printedSince(mark);
        assertTrue(printed, printed.indexOf("following URL: http://forum.example/forum") >= 0);
        assertTrue(printed, printed.indexOf("following URL: " + XMIDlet.qqLink) >= 0);
        assertEquals("http://gamecenter.example/more", XMIDlet.qqLink);
    }

    /** Five games, left and right wrap; the left soft key opens the download with brand and model. */
    public static void recommendedDownloads() throws Exception {
        final DeviceDownloadScreen menu = menuTo(8);
        key(FIRE);
        assertEquals(10, menu.screenState);
        assertEquals(0, menu.selectedItem);
        // There are five items. Left from 0 wraps to 4, and two rights go 4, 0, 1.
        key(LEFT);
        assertEquals(4, menu.selectedItem);
        key(RIGHT);
        key(RIGHT);
        assertEquals(1, menu.selectedItem);
        int mark = printed().length();
        key(LEFT_SOFT);
        sleep(300);
        String printed = printedSince(mark);
        // The download request carries item 1's resource id and the device's brand and model.
        assertTrue(printed, printed.indexOf("resId=MA2009050800001") >= 0 && printed.indexOf("brand=Nokia&series=N73") >= 0);
        key(RIGHT_SOFT);
        assertEquals(2, menu.screenState);
    }

    /** hideNotify pauses with the resume prompt; any key resumes. */
    public static void pauseAndResume() throws Exception {
        menuTo(0);
        XMIDlet.instance.pauseApp();
        // pauseApp is called directly, as the platform would call it, and the music must stop with
        // it.
        assertTrue(GameCanvas.paused);
        assertTrue(!GameCanvas.music.isPlaying());
        // 48 + 7 is the code of key 7; any key resumes.
        key(48 + 7);
        assertTrue(!GameCanvas.paused);
        assertTrue(GameCanvas.screenReady);
        assertTrue(GameCanvas.music.isPlaying());
    }

    /** The name form's OK or Back, as the player presses it. */
    static void nameCommand(javax.microedition.lcdui.Command command) {
        // Calls commandAction as the form would when the player presses the command.
        XMIDlet.gameScreen.commandAction(command, GameCanvas.nameForm);
    }

    static void awaitNameForm() throws Exception {
        await("the name form", 5000, new Condition() {
            public boolean holds() {
                return GameCanvas.nameForm != null && XMIDlet.display.getCurrent() == GameCanvas.nameForm;
            }
        });
    }

    /** First entry asks for a name (empty refused, Back gives 玩家); the figures; 0 renames; back. */
    public static void characterAttributes() throws Exception {
        // With no name set, the character item asks for one first.
        ResultScreen.playerName = null;
        choose(1);
        awaitNameForm();
        GameCanvas.nameField.setString("");
        nameCommand(GameCanvas.okCommand);
        // An empty name is refused: the prompt is put in the field and the form stays shown.
        assertEquals("请输入名称", GameCanvas.nameField.getString());
        assertTrue(XMIDlet.display.getCurrent() == GameCanvas.nameForm);
        nameCommand(GameCanvas.backCommand);
        assertEquals("玩家", ResultScreen.playerName);
        awaitScene(13);
        assertTrue(XMIDlet.display.getCurrent() == XMIDlet.gameScreen);
        assertTrue(screen() instanceof ResultScreen);
        // 48 is key 0, which asks for a new name from the character screen.
        key(48);
        awaitNameForm();
        GameCanvas.nameField.setString("小明");
        nameCommand(GameCanvas.okCommand);
        assertEquals("小明", ResultScreen.playerName);
        awaitScene(13);
        key(RIGHT_SOFT);
        awaitScene(14);
    }

    static ScoreScreen songs() throws Exception {
        awaitScene(9);
        final ScoreScreen songs = (ScoreScreen) screen();
        return songs;
    }

    static void songTo(final int song) throws Exception {
        final ScoreScreen songs = songs();
        // Each left raises startLevel by one, wrapping at 10, so at most nine presses reach any
        // song.
        while (GameCanvas.startLevel != song) {
            key(LEFT);
            await("the slide", 5000, new Condition() {
                public boolean holds() {
                    return songs.scrollDir == 0;
                }
            });
        }
    }

    /** Left and right through the ten songs, wrapping; back returns; confirm plays (next job). */
    public static void songSelection() throws Exception {
        choose(0);
        final ScoreScreen songs = songs();
        assertEquals(0, GameCanvas.level);
        int first = GameCanvas.startLevel;
        key(LEFT);
        await("the slide", 5000, new Condition() {
            public boolean holds() {
                return songs.scrollDir == 0;
            }
        });
        assertEquals((first + 1) % 10, GameCanvas.startLevel);
        assertEquals(GameCanvas.songDurations[GameCanvas.startLevel], songs.songDuration);
        for (int i = 0; i < 2; i++) {
            key(RIGHT);
            await("the slide", 5000, new Condition() {
                public boolean holds() {
                    return songs.scrollDir == 0;
                }
            });
        }
        // Example: first 0 goes to 1 on the left, then the two rights give 0 and 9, which is (0 +
        // 9) % 10.
        assertEquals((first + 9) % 10, GameCanvas.startLevel);
        key(RIGHT_SOFT);
        awaitScene(14);
    }

    static RhythmGameScreen game() throws Exception {
        awaitScene(6);
        return (RhythmGameScreen) screen();
    }

    static int gameState() throws Exception {
        return ((Integer) field(RhythmGameScreen.class, null, "screenState")).intValue();
    }

    /**
     * Plays the running song to its end or to the game menu: each note's key is pressed as it
     * reaches the line (the first one lateMs late), none when hit is false.
     */
    static void play(RhythmGameScreen game, boolean hit, int lateMs) throws Exception {
        // The note arrays belong to the game instance, while laneKeys is static.
        long[] times = (long[]) field(RhythmGameScreen.class, game, "noteTimes");
        byte[] lanes = (byte[]) field(RhythmGameScreen.class, game, "noteLanes");
        boolean[] done = (boolean[]) field(RhythmGameScreen.class, game, "noteHit");
        int[] laneKeys = (int[]) field(RhythmGameScreen.class, null, "laneKeys");
        int late = lateMs;
        long end = System.currentTimeMillis() + 60000;
        // Stops when the scene changes, when the game leaves state 1, or after 60 s.
        while (GameCanvas.sceneId == 6 && gameState() == 1 && System.currentTimeMillis() < end) {
            if (hit) {
                for (int l = 0; l < times.length; l++) {
                    // Only the earliest note not yet hit is looked at, skipping times of
                    // Long.MAX_VALUE. The break below stops after that note.
                    if (!done[l] && times[l] != Long.MAX_VALUE) {
                        // The key goes down once the note is within 15 ms of its time, plus late
                        // for the first note, and only after playTime has started.
                        if (game.playTime > 0 && times[l] + late - game.playTime <= 15) {
                            int code = 48 + laneKeys[lanes[l]];
                            XMIDlet.gameScreen.keyPressed(code);
                            long until = System.currentTimeMillis() + 200;
                            // Holds the key for up to 200 ms, until the game marks the note as
                            // hit.
                            while (!done[l] && System.currentTimeMillis() < until) {
                                sleep(5);
                            }
                            XMIDlet.gameScreen.keyReleased(code);
                            // Only the first note is pressed late, which makes it the single good.
                            late = 0;
                        }
                        break;
                    }
                }
            }
            sleep(5);
        }
    }

    /** Confirm plays the song: notes hit as perfect (one good), combo and score follow, energy fills, key 8 starts the ultimate, the end leads to the results. */
    public static void playSong() throws Exception {
        // Kept so that results() can check that experience and level rose; results() must follow
        // this job.
        levelBefore = ResultScreen.level;
        experienceBefore = ResultScreen.experience;
        choose(0);
        songTo(0);
        int plays = GameCanvas.pendingFrames;
        key(FIRE);
        final RhythmGameScreen game = game();
        // pendingFrames rises by one for each started song; inGameMenu and trialAndKeyMode count
        // on this.
        assertEquals(plays + 1, GameCanvas.pendingFrames);
        assertTrue(RhythmGameScreen.introMode);
        await("the music", 5000, new Condition() {
            public boolean holds() {
                return GameCanvas.music.isPlaying();
            }
        });
        // The ultimate is fired from a second thread because play blocks until the song ends.
        Thread ultimate = new Thread() {
            public void run() {
                try {
                    await("the ultimate ready", 60000, new Condition() {
                        public boolean holds() throws Exception {
                            return ((Boolean) field(RhythmGameScreen.class, game, "ultimatePending")).booleanValue();
                        }
                    });
                    // 56 is key 8. It is held until phase reads 2.
                    XMIDlet.gameScreen.keyPressed(56);
                    await("the ultimate", 1000, new Condition() {
                        public boolean holds() throws Exception {
                            return ((Byte) field(RhythmGameScreen.class, game, "phase")).byteValue() == 2;
                        }
                    });
                    XMIDlet.gameScreen.keyReleased(56);
                    // If either wait fails, the exception is dropped and ultimateCharge keeps its
                    // old value, so the check after the song reports it.
                    ultimateCharge = ((Integer) field(RhythmGameScreen.class, null, "ultimateCharge")).intValue();
                } catch (Exception e) {
                }
            }
        };
        ultimate.start();
        // The first note is pressed 220 ms late and all the others on time.
        play(game, true, 220);
        assertEquals(1, RhythmGameScreen.goodCount);
        assertEquals(0, RhythmGameScreen.missCount);
        int hits = RhythmGameScreen.perfectCount + RhythmGameScreen.goodCount;
        assertTrue(hits > 16);
        assertEquals(hits, RhythmGameScreen.maxCombo);
        // a good adds 10, each perfect 50, and each hit 2 per note already in the combo
        assertEquals(10 + 50 * (hits - 1) + hits * (hits - 1), RhythmGameScreen.score);
        // ultimateCharge is read on the other thread once the ultimate has begun.
        assertTrue("key 8 started the ultimate, as long as the level's combo", ultimateCharge > 0 && ultimateCharge <= ResultScreen.ultimateLength);
        awaitScene(7);
    }

    static int ultimateCharge;

    static int levelBefore, experienceBefore, uploaded;

    static int resultState() throws Exception {
        return ((Byte) field(GameScreen.class, null, "state")).byteValue();
    }

    static void awaitResultState(final int state) throws Exception {
        await("results state " + state, 5000, new Condition() {
            public boolean holds() throws Exception {
                return resultState() == state;
            }
        });
    }

    /** Counters count up (a key skips), experience and level rise, score text, upload and its place, the five-key message. */
    public static void results() throws Exception {
        awaitScene(7);
        GameScreen results = (GameScreen) screen();
        // One key skips the count-up, so the counters are final at once.
        key(FIRE);
        assertTrue(results.countDone);
        assertEquals(RhythmGameScreen.perfectCount, GameScreen.shownPerfect);
        assertEquals(RhythmGameScreen.goodCount, GameScreen.shownGood);
        assertEquals(RhythmGameScreen.maxCombo, GameScreen.shownCombo);
        assertEquals(RhythmGameScreen.score, GameScreen.points);
        assertEquals(ResultScreen.toExperience(GameScreen.points), GameScreen.bonus);
        // Either the level rose, or experience grew by exactly the bonus.
        assertTrue("experience rose", ResultScreen.level > levelBefore || ResultScreen.experience == experienceBefore + GameScreen.bonus);
        assertTrue("a level-up", ResultScreen.level > levelBefore);
        assertEquals("the title of levels 2 to 4", 0, ResultScreen.titleRow);
        // the character screen and back to these results, which no longer count
        key(LEFT_SOFT);
        awaitScene(13);
        key(RIGHT_SOFT);
        awaitScene(7);
        assertTrue(((GameScreen) screen()).countDone);
        key(RIGHT_SOFT);
        // Right soft moves on to state 3, where the song is marked done.
        awaitResultState(3);
        assertEquals(1, GameScreen.songDone[GameCanvas.startLevel]);
        results = (GameScreen) screen();
        assertTrue(results.resultLines[0].indexOf("" + RhythmGameScreen.score) >= 0);
        // Kept for rankingsBoard, which expects this score on the board.
        uploaded = RhythmGameScreen.score;
        key(LEFT_SOFT);
        awaitResultState(4);
        assertEquals("0", results.resultCode);
        StringBuffer reply = new StringBuffer();
        for (int i = 0; i < results.resultBody.length; i++) {
            reply.append(results.resultBody[i]);
        }
        assertTrue(reply.toString(), reply.toString().indexOf("第1名") >= 0);
        int mark = printed().length();
        key(LEFT_SOFT);
        sleep(300);
        assertTrue(printedSince(mark).indexOf("following URL: http://forum.example/page") >= 0);
        // all ten 3-key songs done: the five-key message, once
        for (int i = 0; i < 10; i++) {
            // Marks all ten songs done, so the next step shows the five-key message.
            GameScreen.songDone[i] = 1;
        }
        key(RIGHT_SOFT);
        awaitResultState(5);
        assertTrue(GameScreen.fiveKeyStarted);
        key(RIGHT_SOFT);
        awaitScene(9);
        key(RIGHT_SOFT);
        awaitScene(14);
    }

    /** Rankings: 联网中, then the board from the uploaded score; the challenge zone's URL; back. */
    public static void rankingsBoard() throws Exception {
        // Must follow results(): the score it uploaded is the only entry on the board.
        final DeviceDownloadScreen menu = menuTo(4);
        key(FIRE);
        await("the board", 5000, new Condition() {
            public boolean holds() {
                return menu.screenState == 8;
            }
        });
        String[][] rankings = (String[][]) field(DeviceDownloadScreen.class, menu, "rankings");
        assertEquals(1, rankings.length);
        assertEquals("" + uploaded, rankings[0][0]);
        assertEquals("玩家", rankings[0][1]);
        int mark = printed().length();
        key(LEFT_SOFT);
        sleep(300);
        assertTrue(printedSince(mark).indexOf("following URL: http://forum.example/challenge") >= 0);
        key(RIGHT_SOFT);
        assertEquals(2, menu.screenState);
    }

    static void gameMenuTo(RhythmGameScreen game, int item) throws Exception {
        while (((Integer) field(RhythmGameScreen.class, game, "menuCursor")).intValue() != item) {
            // Only down is pressed, and the cursor is read back after each press.
            key(DOWN);
        }
        key(FIRE);
    }

    /** Notes let pass are misses: combo 0, life falls to 0, game over opens the menu; quit confirms back to the songs. */
    public static void missesToGameOver() throws Exception {
        choose(0);
        songs();
        key(FIRE);
        RhythmGameScreen game = game();
        // No key is pressed, so every note passes as a miss until the game leaves state 1.
        play(game, false, 0);
        assertTrue(RhythmGameScreen.missCount > 10);
        assertEquals(0, RhythmGameScreen.perfectCount + RhythmGameScreen.goodCount);
        assertTrue("game over", ((Boolean) field(RhythmGameScreen.class, null, "fadeOut")).booleanValue());
        assertTrue(RhythmGameScreen.endRequested);
        assertEquals(3, gameState());
        // There are four items before the purchase and six after it in purchases().
        assertEquals("the song is not bought: four items", 4, ((Integer) field(RhythmGameScreen.class, game, "menuItemCount")).intValue());
        gameMenuTo(game, 3);
        assertEquals(15, gameState());
        key(LEFT_SOFT);
        awaitScene(9);
        key(RIGHT_SOFT);
        awaitScene(14);
    }

    /** The right soft key opens the game menu; sound and help return to it; replay after the trial ends in its dialog. */
    public static void inGameMenu() throws Exception {
        choose(0);
        songs();
        key(FIRE);
        RhythmGameScreen game = game();
        // A second of play before the game menu is opened.
        sleep(1000);
        key(RIGHT_SOFT);
        assertEquals(3, gameState());
        assertTrue(!GameCanvas.music.isPlaying());
        gameMenuTo(game, 1);
        awaitScene(8);
        key(FIRE);
        game = game();
        sleep(200);
        assertEquals("back in the game menu", 3, gameState());
        gameMenuTo(game, 2);
        awaitScene(3);
        key(RIGHT_SOFT);
        game = game();
        sleep(200);
        assertEquals(3, gameState());
        // Three songs have been started by now: in playSong, missesToGameOver and this job.
        assertTrue(GameCanvas.pendingFrames >= 3);
        gameMenuTo(game, 0);
        assertEquals("the trial is over", 16, gameState());
        key(FIRE);
        awaitScene(9);
    }

    /** After three plays: back from the songs and the start item lead to the key mode; 5 keys leads to its purchase; the count survives a restart. */
    public static void trialAndKeyMode() throws Exception {
        // inGameMenu leaves the song list open; otherwise the start item leads there.
        if (GameCanvas.sceneId != 9) {
            choose(0);
        }
        songs();
        key(RIGHT_SOFT);
        awaitScene(11);
        key(FIRE);
        awaitScene(9);
        assertEquals(0, GameCanvas.level);
        key(RIGHT_SOFT);
        awaitScene(11);
        key(DOWN);
        key(FIRE);
        awaitScene(12);
        assertEquals(4, BuyMenu.menuState);
        key(RIGHT_SOFT);
        awaitScene(11);
        key(RIGHT_SOFT);
        awaitScene(14);
        choose(0);
        awaitScene(11);
        int plays = GameCanvas.pendingFrames;
        // Clears the count and the session flag; loadGame must then restore both from the save, as
        // at a restart.
        GameCanvas.pendingFrames = 0;
        GameCanvas.sessionStarted = false;
        SaveManager.loadGame();
        assertEquals(plays, GameCanvas.pendingFrames);
        assertTrue(GameCanvas.sessionStarted);
    }

    static String sendStatus() throws Exception {
        return field(BuyMenu.class, null, "sendStatusText").toString();
    }

    static BuyMenu buyMenu() throws Exception {
        awaitScene(12);
        return (BuyMenu) screen();
    }

    /** Pages to the end of the purchase text and confirms. */
    static void confirmPurchase() throws Exception {
        // onLastPage is reached only by paging right, and the confirmation follows there.
        while (!BuyMenu.onLastPage) {
            key(RIGHT);
        }
        key(LEFT_SOFT);
        assertEquals(BuyMenu.STATE_CONFIRM, BuyMenu.menuState);
    }

    static void awaitSendStatus(final String text) throws Exception {
        await(text, 5000, new Condition() {
            public boolean holds() throws Exception {
                return sendStatus().equals(text);
            }
        });
    }

    /**
     * All songs after the trial: by SMS 发送失败, by Q-coin the refusal. Paid only by the test's own
     * onResult(true): then the skill and the double from the game menu, each by SMS, and back.
     */
    public static void purchases() throws Exception {
        if (GameCanvas.sceneId != 11) {
            choose(0);
        }
        awaitScene(11);
        key(UP);
        key(FIRE);
        songs();
        // The flags before the refused payment, which must leave them unchanged.
        short flags = BuyMenu.purchaseFlags;
        key(FIRE);
        BuyMenu buy = buyMenu();
        assertEquals(BuyMenu.STATE_BUY_ALL_SONGS, BuyMenu.menuState);
        confirmPurchase();
        key(LEFT_SOFT);
        awaitSendStatus("发送失败，任意键返回");
        key(FIRE);
        assertEquals(BuyMenu.STATE_BUY_ALL_SONGS, BuyMenu.menuState);
        confirmPurchase();
        // Down picks the second payment choice before confirming.
        key(DOWN);
        key(LEFT_SOFT);
        await("the Q-coin reply", 5000, new Condition() {
            public boolean holds() {
                return BuyMenu.menuState == 13;
            }
        });
        String[] reply = (String[]) field(BuyMenu.class, buy, "responseFields");
        assertTrue(!reply[0].equals("0"));
        assertEquals(flags, BuyMenu.purchaseFlags);
        key(RIGHT_SOFT);
        songs();
        // paid, by the test's own call: all songs
        key(FIRE);
        buy = buyMenu();
        // onResult(true) is called by the test itself, and only this call grants the purchase.
        buy.onResult(true);
        // Bits 2 to 11 must all be set. Bits 0 and 1 belong to the skill and the double, which are
        // checked below.
        assertEquals(0xFFC, BuyMenu.purchaseFlags & 0xFFC);
        key(RIGHT_SOFT);
        songs();
        // a bought song: the double's hint, then play
        key(FIRE);
        buyMenu();
        assertEquals(BuyMenu.STATE_BUY_DOUBLE_EXPERIENCE, BuyMenu.menuState);
        while (!BuyMenu.onLastPage) {
            key(RIGHT);
        }
        key(LEFT_SOFT);
        RhythmGameScreen game = game();
        sleep(1000);
        key(RIGHT_SOFT);
        assertEquals(6, ((Integer) field(RhythmGameScreen.class, game, "menuItemCount")).intValue());
        // the rush-sing skill by SMS: 发送失败; then paid by the test's own call
        gameMenuTo(game, 3);
        buy = buyMenu();
        assertEquals(BuyMenu.STATE_BUY_EXPERIENCE, BuyMenu.menuState);
        confirmPurchase();
        key(LEFT_SOFT);
        awaitSendStatus("发送失败，任意键返回");
        // After the failed send, the test's own onResult(true) sets bit 0.
        buy.onResult(true);
        assertEquals(1, BuyMenu.purchaseFlags & 1);
        key(FIRE);
        game = game();
        sleep(200);
        // the double: back without buying, then paid by the test's own call
        gameMenuTo(game, 4);
        buy = buyMenu();
        assertEquals(BuyMenu.STATE_BUY_DOUBLE_EXPERIENCE, BuyMenu.menuState);
        buy.onResult(true);
        assertEquals(2, BuyMenu.purchaseFlags & 2);
        // With the double bought, bonusStage reads 2.
        assertEquals(2, ResultScreen.bonusStage);
        key(RIGHT_SOFT);
        game = game();
        sleep(200);
        gameMenuTo(game, 5);
        assertEquals(15, gameState());
        key(LEFT_SOFT);
        awaitScene(9);
    }

    /** The name, progress, purchases and trial count survive a restart (the start's loadGame). */
    public static void saving() throws Exception {
        // Saves first; the fields are then reset to start values, and loadGame must restore each
        // one.
        SaveManager.saveGame();
        String name = ResultScreen.playerName;
        int level = ResultScreen.level;
        int experience = ResultScreen.experience;
        short flags = BuyMenu.purchaseFlags;
        int plays = GameCanvas.pendingFrames;
        ResultScreen.playerName = null;
        ResultScreen.level = 1;
        ResultScreen.experience = 0;
        ResultScreen.bonusStage = 1;
        BuyMenu.purchaseFlags = 0;
        GameCanvas.pendingFrames = 0;
        GameCanvas.sessionStarted = false;
        // A new array, so the check below reads what loadGame wrote.
        GameScreen.songDone = new byte[10];
        SaveManager.loadGame();
        assertEquals(name, ResultScreen.playerName);
        assertEquals(level, ResultScreen.level);
        assertEquals(experience, ResultScreen.experience);
        assertEquals(flags, BuyMenu.purchaseFlags);
        // bonusStage follows bit 1 of the loaded flags: 2 with the double, 1 without.
        assertEquals("the double holds after a restart", (flags & 2) != 0 ? 2 : 1, ResultScreen.bonusStage);
        assertEquals(plays, GameCanvas.pendingFrames);
        assertTrue(GameCanvas.sessionStarted);
        assertEquals(1, GameScreen.songDone[0]);
    }

    /** Exit: no returns to the menu, yes ends the MIDlet. */
    public static void exit() throws Exception {
        final DeviceDownloadScreen menu = menuTo(9);
        key(FIRE);
        // Right soft answers no and returns to the menu.
        assertEquals(7, menu.screenState);
        key(RIGHT_SOFT);
        assertEquals(2, menu.screenState);
        assertTrue("the logo tune plays on", GameCanvas.music.isPlaying());
        key(FIRE);
        assertEquals(7, menu.screenState);
        // Pressed without a release. Yes ends the MIDlet and sets gameScreen to null, so key()
        // would throw on its keyReleased call.
        XMIDlet.gameScreen.keyPressed(LEFT_SOFT);
        await("the end of the MIDlet", 5000, new Condition() {
            public boolean holds() {
                return XMIDlet.quitting && XMIDlet.gameScreen == null;
            }
        });
    }
}
