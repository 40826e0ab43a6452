import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The app is compiled against Robolectric's android-all jar, the whole framework, where apps
 * are built against the public SDK. A few members hidden from that SDK clash with the app's own
 * (Context.getUser() returns a UserHandle, the app's application and cache service declare
 * getUser() returning its User). This writes Context and ContextWrapper without them into a
 * directory that is on the compiler's class path only; at run time the framework keeps them.
 * Run as a single-file program: java -cp 'target/tools/*' build/HideApi.java ANDROID_ALL.jar OUT_DIR
 */
public class HideApi {
  public static void main(String[] args) throws Exception {
    Path out = Paths.get(args[1]);
    try (ZipFile jar = new ZipFile(args[0])) {
      for (String name : new String[] {"android/content/Context", "android/content/ContextWrapper"}) {
        byte[] bytes;
        try (InputStream in = jar.getInputStream(jar.getEntry(name + ".class"))) { bytes = in.readAllBytes(); }
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
          @Override
          public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
            if (method.equals("getUser") && descriptor.equals("()Landroid/os/UserHandle;")) return null;
            return super.visitMethod(access, method, descriptor, signature, exceptions);
          }
        }, 0);
        Path target = out.resolve(name + ".class");
        Files.createDirectories(target.getParent());
        Files.write(target, writer.toByteArray());
      }
    }
    System.out.println("hid Context.getUser() from the compiler in " + out);
  }
}
