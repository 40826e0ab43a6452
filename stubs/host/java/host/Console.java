// The start command's console (part of the phone stand-in): runs the app under Robolectric as its
// host and takes the user's commands on standard input, one a line, answering in plain lines:
//   screen | tap ID|TEXT | type ID TEXT | item ID N | scroll ID DX DY | menu ID | nav ID | dialog TEXT | back
//   link URL | wait MS | start ACTIVITY [key=value...] | network on|off | shot FILE.png | quit
// An id may carry @K to pick the K-th view with that id (from 0); a view with neither id nor text
// goes by its content description.
package host;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

    private static volatile boolean quitting = false;

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println("HOST: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!quitting) System.out.println("HOST: the app ended its process");
        }));
        Phone phone = new Phone().boot();
        Screen screen = new Screen(phone);
        phone.launch();
        print(screen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int leftApp = 0;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            String arg = words.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : "";
            try {
                switch (words[0]) {
                    case "screen": print(screen); break;
                    case "tap": say(screen.tap(arg)); break;
                    case "type": say(screen.type(words[1], words.length > 2 ? words[2] : "")); break;
                    case "item": say(screen.item(words[1], Integer.parseInt(words[2]))); break;
                    case "scroll": String[] by = words[2].split("\\s+"); say(screen.scroll(words[1], Integer.parseInt(by[0]), Integer.parseInt(by[1]))); break;
                    case "menu": say(screen.menu(arg)); break;
                    case "nav": say(screen.nav(arg)); break;
                    case "dialog": say(screen.dialogButton(arg)); break;
                    case "link": say(screen.link(arg)); break;
                    case "back": screen.back(); say("back"); break;
                    case "wait": phone.waitMs(Long.parseLong(arg)); say("waited " + arg + " ms"); break;
                    case "start": phone.start(intent(phone, arg)); say("started " + words[1]); break;
                    case "network": phone.setNetwork("on".equals(arg)); phone.settle(); say("network " + arg); break;
                    case "shot": say(screen.shot(arg)); break;
                    case "quit": quitting = true; phone.shutdown(); say("bye"); return;
                    default: say("unknown command: " + words[0]);
                }
            } catch (RuntimeException e) {
                say("error: " + e);
                e.printStackTrace();
            }
            while (leftApp < phone.external.size()) {
                Intent out = phone.external.get(leftApp++);
                if (out.getParcelableExtra(Intent.EXTRA_INTENT) != null) out = out.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser: what it offers
                say("to another app: " + out.getAction() + " " + (out.getData() != null ? out.getData() : out.getType())
                        + (out.getStringExtra(Intent.EXTRA_TEXT) != null ? " " + out.getStringExtra(Intent.EXTRA_TEXT) : ""));
            }
            if (phone.top() != null) say("now: " + phone.top().getClass().getSimpleName());
            else say("now: (no activity)");
        }
        quitting = true;
        phone.shutdown();
    }

    /** start ACTIVITY [key=value...]: values true/false are booleans, others strings. */
    private static Intent intent(Phone phone, String arg) throws ClassNotFoundException {
        String[] words = arg.split("\\s+");
        String name = words[0].contains(".") ? words[0] : phone.app.getPackageName() + ".activity." + words[0];
        Intent intent = new Intent(phone.app, Class.forName(name));
        for (int i = 1; i < words.length; i++) {
            String key = words[i].substring(0, words[i].indexOf('='));
            String value = words[i].substring(words[i].indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    private static void print(Screen screen) {
        for (String line : screen.describe()) System.out.println(line);
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
