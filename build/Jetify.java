// Rewrites the old support-library references of an AAR to AndroidX, in place (build tool, run by android.sh).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/**
 * Each command-line argument is the path of an AAR to rewrite in place; with no arguments nothing
 * happens.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        // One processor, built from the default config, is reused for every path.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String path : args) {
            File in = new File(path);
            File out = new File(path + ".jetified");
            // The result goes to a sibling file named path plus ".jetified", so input and output
            // are separate files; if transform2 throws, main stops before the move and the
            // original is left as it was.
            processor.transform2(Set.of(new FileMapping(in, out)), true, false);
            // REPLACE_EXISTING lets the output overwrite its input: for example, lib.aar.jetified
            // becomes lib.aar.
            Files.move(out.toPath(), in.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
