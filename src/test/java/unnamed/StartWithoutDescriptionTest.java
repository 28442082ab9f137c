package unnamed;

import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The start from a jad without the optional MIDlet-Description. It boots a game of its own, so
 * Surefire runs each test class in a JVM of its own.
 */
public class StartWithoutDescriptionTest {
    @Test
    public void startsWithoutDescription() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("src/main/jad/rhythm.jad"), StandardCharsets.UTF_8);
        // Drops only the description line; every other attribute of the jad is kept as it is.
        lines.removeIf(line -> line.startsWith("MIDlet-Description:"));
        // The edited copy is written under target, so the jad in src/main is never changed.
        Path jad = Files.write(Paths.get("target/no-description.jad"), lines, StandardCharsets.UTF_8);
        Headless.main(new String[] {"--appclasspath", "target/classes", "unnamed.XMIDlet", "--propertiesjad", jad.toString()});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull("the game started", midlet);
        // XMIDlet is loaded through the running MIDlet's class loader, so gameScreen is the static
        // the emulator's game has set.
        assertNotNull("its canvas", midlet.getClass().getClassLoader().loadClass("unnamed.XMIDlet").getField("gameScreen").get(null));
    }
}
