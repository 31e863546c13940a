/*
 * Gathers runtime signs that the device is rooted, the process is instrumented or hooked, a
 * debugger is attached, or the app's signer differs from an expected digest. collectIndicators
 * runs the probes in a fixed order and adds a short tag for each that fires. Each private probe
 * catches any Throwable and reports false or an empty string, so a failing check counts as not
 * detected instead of aborting the collection.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Best-effort runtime integrity signals: root, hooking-framework, debugger and signature checks.
 */
public final class IntegrityChecker {

    public static final IntegrityChecker INSTANCE = new IntegrityChecker();

    /** SHA-256 of the expected signing certificate, in lowercase hex. */
    private static final String EXPECTED_SIGNATURE_SHA256 = "4f0f85b5c51cb2b80ef57022ecf71451b1093f76ec4df747704e496a252cfa2b";

    /**
     * Each path is checked with File.exists, and the first hit adds one root.su tag, so several
     * matching paths still yield a single entry.
     */
    private static final List<String> ROOT_BINARY_PATHS = CollectionsKt.listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
            "/system/usr/we-need-root/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/sbin/su", "/vendor/bin/su", "/cache/su", "/data/su", "/dev/su",
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk",
            "/sbin/.magisk", "/data/adb/magisk", "/data/adb/modules", "/data/adb/ksu", "/cache/.disable_magisk");

    /**
     * Like the path list, any single installed package adds one root.package tag.
     */
    private static final List<String> ROOT_PACKAGES = CollectionsKt.listOf(
            "com.topjohnwu.magisk", "io.github.vvb2060.magisk", "io.github.huskydg.magisk",
            "me.weishu.kernelsu", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.kingroot.kinguser",
            "com.kingo.root", "com.zhiqupk.root.global", "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer", "org.lsposed.manager",
            "io.va.exposed", "com.saurik.substrate");

    /** Returns the tamper/root/debug indicators present; empty means none detected. */
    public List<String> collectIndicators(Context ctx) {
        // Each probe adds at most one tag, so no tag repeats, and the tags appear in probe order.
        ArrayList<String> indicators = new ArrayList<>();
        // Root signals.
        for (String path : ROOT_BINARY_PATHS) if (fileExists(path)) { indicators.add("root.su"); break; }
        if (hasSuBinary()) indicators.add("root.which");
        for (String pkg : ROOT_PACKAGES) if (isPackageInstalled(ctx, pkg)) { indicators.add("root.package"); break; }
        // Both properties must match, and a failed read returns an empty string, so an unreadable
        // property never adds this tag.
        if ("1".equals(getSystemProperty("ro.debuggable")) && "0".equals(getSystemProperty("ro.secure"))) indicators.add("root.props");
        // Dynamic-instrumentation (Frida) signals.
        if (hasFridaMaps()) indicators.add("frida.maps");
        if (hasFridaThreads()) indicators.add("frida.threads");
        if (hasFridaPort()) indicators.add("frida.port");
        if (hasXposedHook()) indicators.add("hook.xposed");
        if (android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()) {
            indicators.add("debugger");
        }
        // The check is negated: the tag is added when no signer matches, which includes the case
        // where signatures could not be read.
        if (!hasExpectedSignature(ctx)) indicators.add("tamper.signature");
        return indicators;
    }

    /**
     * Scans this process's memory map case-insensitively, and one matching line is enough.
     */
    private static boolean hasFridaMaps() {
        try (java.io.BufferedReader r = new java.io.BufferedReader(
                new java.io.InputStreamReader(new java.io.FileInputStream("/proc/self/maps"), Charsets.UTF_8))) {
            // readLines loads the whole map first, and try-with-resources closes the reader on
            // every exit, including the early return.
            for (String line : TextStreamsKt.readLines(r)) {
                if (StringsKt.contains(line, "frida", true) || StringsKt.contains(line, "gum-js-loop", true)
                        || StringsKt.contains(line, "linjector", true) || StringsKt.contains(line, "gadget", true)) {
                    return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * Reads each thread's comm file under /proc/self/task and matches the trimmed name by
     * case-sensitive prefix; a null listing means no match.
     */
    private static boolean hasFridaThreads() {
        try {
            File task = new File("/proc/self/task");
            File[] threads = task.listFiles();
            if (threads == null) return false;
            for (File dir : threads) {
                String name;
                // A thread that exits or cannot be read mid-scan gets an empty name, which matches
                // no prefix, so the scan goes on.
                try { name = StringsKt.trim(FilesKt.readText(new File(dir, "comm"), Charsets.UTF_8)).toString(); }
                catch (Throwable t) { name = ""; }
                if (StringsKt.startsWith(name, "gmain", false) || StringsKt.startsWith(name, "gum-js", false)
                        || StringsKt.startsWith(name, "gdbus", false) || StringsKt.startsWith(name, "pool-frida", false)) {
                    return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /** Connect to localhost:27042 — Frida's default server port. */
    private static boolean hasFridaPort() {
        // The port counts as open only if connect succeeds within 150 ms. A refusal or timeout
        // throws and falls through to false, and the socket is closed either way.
        try (java.net.Socket s = new java.net.Socket()) {
            s.connect(new java.net.InetSocketAddress("127.0.0.1", 27042), 150);
            return true;
        } catch (Throwable ignored) { }
        return false;
    }

    /** An Xposed/LSPosed hook announces itself via its bridge classes or stack frames. */
    private static boolean hasXposedHook() {
        // Either class resolving through the system class loader is enough; passing false skips
        // its static initializer.
        for (String cls : CollectionsKt.listOf("de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers")) {
            try {
                Class.forName(cls, false, ClassLoader.getSystemClassLoader());
                return true;
            } catch (Throwable ignored) { }
        }
        try {
            // A fresh Throwable captures the current call stack, so any caller frame whose class
            // name contains either word is found.
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                if (StringsKt.contains(e.getClassName(), "xposed", true)
                        || StringsKt.contains(e.getClassName(), "lsposed", true)) {
                    return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * getPackageInfo throws for an absent package, which maps to false.
     */
    private static boolean isPackageInstalled(Context ctx, String pkg) {
        try { ctx.getPackageManager().getPackageInfo(pkg, 0); return true; }
        catch (Throwable t) { return false; }
    }

    private static String getSystemProperty(String name) {
        try {
            // Runs getprop and keeps only the trimmed first output line; no output yields an empty
            // string.
            Process p = Runtime.getRuntime().exec(new String[]{ "/system/bin/getprop", name });
            java.io.BufferedReader r = new java.io.BufferedReader(
                    new java.io.InputStreamReader(p.getInputStream(), Charsets.UTF_8));
            String line = r.readLine();
            String value = line == null ? "" : StringsKt.trim(line).toString();
            p.destroy();
            return value;
        } catch (Throwable t) { return ""; }
    }

    private static boolean fileExists(String path) {
        try { return new File(path).exists(); }
        catch (Throwable t) { return false; }
    }

    private static boolean hasSuBinary() {
        try {
            // which prints a path only when su is found on the search path, so any output line
            // counts as found.
            Process p = Runtime.getRuntime().exec(new String[]{ "/system/bin/which", "su" });
            java.io.BufferedReader r = new java.io.BufferedReader(
                    new java.io.InputStreamReader(p.getInputStream(), Charsets.UTF_8));
            boolean found = r.readLine() != null;
            p.destroy();
            return found;
        } catch (Throwable t) { return false; }
    }

    /**
     * Hashes each signer certificate with SHA-256 and compares its hex form with the expected
     * digest; one match is enough.
     */
    private static boolean hasExpectedSignature(Context ctx) {
        try {
            android.content.pm.Signature[] sigs;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.content.pm.PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                        ctx.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                android.content.pm.SigningInfo si = pi.signingInfo;
                // A null signingInfo leaves sigs null, so the method returns false.
                sigs = (si != null) ? si.getApkContentsSigners() : null;
            } else {
                sigs = ctx.getPackageManager().getPackageInfo(
                        ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (sigs != null) {
                for (android.content.pm.Signature sig : sigs) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(sig.toByteArray());
                    // With a Byte argument, %02x renders negative values as unsigned, so each byte
                    // becomes exactly two lowercase hex digits. A 32-byte digest therefore gives
                    // 64 characters, and the limit of -1 means no truncation.
                    String hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b));
                    if (hex.equals(EXPECTED_SIGNATURE_SHA256)) return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private IntegrityChecker() {}
}
