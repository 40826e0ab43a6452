/*
 * Rewrites the classes of one jar so that their references to four support-library fragment types
 * point at the AndroidX types instead, and writes every other non-directory entry out unchanged.
 * Each entry is read fully into memory, and class files go through an ASM reader, a remapper and a
 * writer. Every entry, changed or not, is written under the output directory at its own path
 * inside the jar, and the run ends by printing how many classes changed.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * A tiny Jetifier for pre-AndroidX jars (Glide 3): rewrites references to the four
 * android.support.v4.app classes Glide 3.8.0 uses to their androidx.fragment.app twins and
 * unzips the result into a classes directory.
 * Run as a single-file program: java -cp 'target/tools/*' build/Jetify.java IN.jar OUT_DIR
 */
public class Jetify {
  @SuppressWarnings("deprecation")
  public static void main(String[] args) throws Exception {
    // Keys and values are internal names with slashes, which is the form ClassRemapper passes to
    // the remapper.
    SimpleRemapper remapper = new SimpleRemapper(Map.of(
        "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
        "android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity",
        "android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager",
        "android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction"));
    Path out = Paths.get(args[1]);
    int rewritten = 0;
    try (ZipFile zip = new ZipFile(args[0])) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) {
        // Directory entries are skipped because each file's parent directories are created before
        // it is written, and nothing under META-INF reaches the output.
        if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
        byte[] bytes;
        try (InputStream in = zip.getInputStream(e)) { bytes = in.readAllBytes(); }
        if (e.getName().endsWith(".class")) {
          ClassReader reader = new ClassReader(bytes);
          // Flag 0 means nothing is recomputed, so max stack sizes and frames are kept as read,
          // with the types in them renamed by the remapper.
          ClassWriter writer = new ClassWriter(0);
          reader.accept(new ClassRemapper(writer, remapper), 0);
          byte[] mapped = writer.toByteArray();
          // A class counts as rewritten when its output bytes differ from its input in any way.
          if (!java.util.Arrays.equals(mapped, bytes)) rewritten++;
          bytes = mapped;
        }
        // Entry names use forward slashes and resolve under the output directory, so a name like
        // a/b/C.class lands in out/a/b/C.class.
        Path target = out.resolve(e.getName());
        Files.createDirectories(target.getParent());
        Files.write(target, bytes);
      }
    }
    System.out.println("jetified " + args[0] + ": " + rewritten + " classes rewritten");
  }
}
