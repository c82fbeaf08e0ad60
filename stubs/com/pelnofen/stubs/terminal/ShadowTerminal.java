// Stands for libAraBMApiDev (with libxml2 and libusb), the terminal's native device library: it reads the
// terminal.xml settings into Terminal and switches the power of the built-in devices and the relay.
package com.pelnofen.stubs.terminal;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilderFactory;

import cn.com.pelnofen.dev.Terminal;

@Implements(Terminal.class)
public class ShadowTerminal {

    /**
     * Power of each device type (Terminal's device constants) for one run of the app: a new
     * application (each Robolectric test has one) finds every device off.
     */
    private static final Map<Integer, Boolean> sPower = new HashMap<>();
    private static Application sRun;

    @Implementation
    protected static String getSdkVersion() {
        return "stand-in 1.0";
    }

    /**
     * terminal.xml: <terminal><saveLogs>true|false</saveLogs><logsDir>path</logsDir></terminal>.
     * A file that does not parse is only printed and leaves the settings as they were.
     */
    @Implementation
    protected static void loadSettings(byte[] settings) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(settings)).getDocumentElement();
            ReflectionHelpers.setStaticField(Terminal.class, "saveLogs", Boolean.parseBoolean(text(root, "saveLogs")));
            ReflectionHelpers.setStaticField(Terminal.class, "logsDir", text(root, "logsDir"));
            ReflectionHelpers.setStaticField(Terminal.class, "settingsLoaded", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected static int controlDevicePower(int type, int feature, String onoff, long delay) {
        power().put(type, "on".equals(onoff));
        return 0;
    }

    public static boolean isPoweredOn(int type) {
        return Boolean.TRUE.equals(power().get(type));
    }

    /**
     * Puts Terminal's statics back as a new process finds them. Robolectric keeps statics for the
     * whole sandbox and calls @Resetter methods only of its own shadows, so a test that needs
     * Terminal.initialize to run again calls this first.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(Terminal.class, "initialized", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(Terminal.class, "settingsLoaded", false);
        ReflectionHelpers.setStaticField(Terminal.class, "saveLogs", false);
        ReflectionHelpers.setStaticField(Terminal.class, "logsDir", null);
        ReflectionHelpers.setStaticField(Terminal.class, "logger", null);
    }

    private static Map<Integer, Boolean> power() {
        if (sRun != RuntimeEnvironment.getApplication()) {
            sRun = RuntimeEnvironment.getApplication();
            sPower.clear();
        }
        return sPower;
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
