package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game in MicroEmulator inside this JVM and runs each job's steps (class Steps) in the
 * MIDlet class loader, where they see the game's own static state. The jobs run in name order on
 * one running game, as a player goes from one to the next; exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * What the game and the host print, for the URLs handed to the host. The steps run in another
     * class loader, so they find it among the system properties.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static ClassLoader loader;

    @BeforeClass
    public static void boot() throws Exception {
        // Guards against booting the emulator a second time in the same JVM.
        if (loader != null) {
            return;
        }
        // Placed in the system properties before booting, because the MIDlet's class loader cannot
        // reach this class's static field.
        System.getProperties().put("unnamed.printed", printed);
        // Output is copied into printed as UTF-8 with autoflush, so steps see text as soon as it
        // is printed.
        System.setOut(new PrintStream(new TeeStream(System.out, printed), true, "UTF-8"));
        System.setErr(new PrintStream(new TeeStream(System.err, printed), true, "UTF-8"));
        Headless.main(new String[] {"--appclasspath", "target/classes", "--appclasspath", "target/test-classes",
                "unnamed.XMIDlet", "--propertiesjad", "src/main/jad/rhythm.jad"});
        // Steps must load through the running MIDlet's loader to share the game's static state.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    private static void run(String step) throws Throwable {
        run("unnamed.Steps", step);
    }

    private static void run(String steps, String step) throws Throwable {
        try {
            // Steps are loaded by name through that loader, not referenced directly, so they bind
            // to the game's own classes.
            loader.loadClass(steps).getMethod(step).invoke(null);
        } catch (InvocationTargetException e) {
            // Rethrows the step's own failure, so JUnit reports it instead of the reflection
            // wrapper.
            throw e.getCause();
        }
    }

    /** Copies what is printed to the console and keeps it for the steps. */
    static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Synchronized per stream, so each byte reaches both targets before the next byte is
         * written.
         */
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }

    /**
     * NAME_ASCENDING runs these in name order. The two-digit numbers fix the sequence, and each
     * job starts from the state the previous one left.
     */
    @Test public void job01StartUp() throws Throwable { run("startUp"); }
    @Test public void job02MainMenu() throws Throwable { run("mainMenu"); }
    @Test public void job03SoundSettings() throws Throwable { run("soundSettings"); }
    @Test public void job04HelpAndAbout() throws Throwable { run("helpAndAbout"); }
    @Test public void job05RankingsCancelAndTimeout() throws Throwable { run("rankingsCancelAndTimeout"); }
    @Test public void job06ForumAndMoreGames() throws Throwable { run("forumAndMoreGames"); }
    @Test public void job07RecommendedDownloads() throws Throwable { run("recommendedDownloads"); }
    @Test public void job08PauseAndResume() throws Throwable { run("pauseAndResume"); }
    @Test public void job09CharacterAttributes() throws Throwable { run("characterAttributes"); }
    @Test public void job10SongSelection() throws Throwable { run("songSelection"); }
    @Test public void job11PlaySong() throws Throwable { run("playSong"); }
    @Test public void job12Results() throws Throwable { run("results"); }
    @Test public void job13RankingsBoard() throws Throwable { run("rankingsBoard"); }
    @Test public void job14MissesToGameOver() throws Throwable { run("missesToGameOver"); }
    @Test public void job15InGameMenu() throws Throwable { run("inGameMenu"); }
    @Test public void job16TrialAndKeyMode() throws Throwable { run("trialAndKeyMode"); }
    @Test public void job17Purchases() throws Throwable { run("purchases"); }
    @Test public void job18Saving() throws Throwable { run("saving"); }
    @Test public void job19Exit() throws Throwable { run("exit"); }

    /**
     * Rules live in a different class, so its name is given explicitly, and it uses the same
     * loader.
     */
    @Test public void rulePakIndexAndLzss() throws Throwable { run("unnamed.Rules", "pakIndexAndLzss"); }
    @Test public void ruleTextWrapping() throws Throwable { run("unnamed.Rules", "textWrapping"); }
    @Test public void ruleLaneSlope() throws Throwable { run("unnamed.Rules", "laneSlope"); }
    @Test public void ruleExperienceAndLevelUp() throws Throwable { run("unnamed.Rules", "experienceAndLevelUp"); }
    @Test public void rulePurchaseBits() throws Throwable { run("unnamed.Rules", "purchaseBits"); }
    @Test public void ruleRankingsSplit() throws Throwable { run("unnamed.Rules", "rankingsSplit"); }
}
