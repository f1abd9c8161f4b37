/*
 * The start: the app in Robolectric on a Samsung phone with the hub installed, worked by the
 * watch user's acts read from standard input, one a line; the watch screen is printed after each.
 */
package standin;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(AppRunner.class)
public class WatchStart {
    private static final String HELP = "acts: press N | tap N | pick N ITEM | back | ok | wait SECONDS"
            + " | phone back | quit   (N numbers the widgets of the top dialog)";

    @Test
    public void run() throws Exception {
        Phone phone = new Phone("samsung", true);
        phone.startApp(new Intent());
        System.out.println(phone.screen() + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] act = line.trim().split("\\s+");
            try {
                switch (act[0]) {
                    case "press": phone.hub.press(Integer.parseInt(act[1])); break;
                    case "tap": phone.hub.tap(Integer.parseInt(act[1])); break;
                    case "pick": phone.hub.pick(Integer.parseInt(act[1]), Integer.parseInt(act[2])); break;
                    case "back": phone.hub.back(); break;
                    case "ok": phone.hub.ok(); break;
                    case "wait": phone.waitSeconds(Double.parseDouble(act[1])); break;
                    case "phone": phone.back(); break;
                    case "quit": return;
                    default: System.out.println(HELP); continue;
                }
                phone.settle();
            } catch (RuntimeException e) {
                System.out.println("not done: " + e);
            }
            System.out.println("> " + line.trim() + "\n" + phone.screen());
        }
    }
}
