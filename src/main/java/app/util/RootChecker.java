/*
 * Heuristic root check that returns true at the first of three tests to succeed: the build tags
 * contain a decoded marker, any path in a decoded list exists, or running a decoded command prints
 * at least one line of output. Each test runs only if the ones before it fail, so the command is
 * run only when no tag or path matched.
 */
package app.util;

import android.os.Build;

import codec.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 检查手机是否被ROOT.
 */
public class RootChecker {


    public static boolean isRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return true;
        }

        String[] paths = { StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "") };
        try {
            // An exception from File.exists is printed and ends the path loop early, after which
            // the command test still runs.
            for (String path : paths) {
                if ((new File(path)).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] testSu = { StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") };
        // Any output line counts as rooted, while a failed exec returns null and so counts as not
        // rooted.
        ArrayList<String> result = execCommandLines(testSu);
        if (result != null && result.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs the command array and collects its standard output line by line until end of stream; it
     * returns null only when exec throws, does not read standard error, and destroys the process
     * in finally.
     */
    private static ArrayList<String> execCommandLines(String[] strs) {
        ArrayList<String> list = new ArrayList<String>();
        Process process;
        try {
            process = Runtime.getRuntime().exec(strs);
        } catch (Exception e) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));

        String s = null;
        try {
            while ((s = reader.readLine()) != null) {
                list.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            process.destroy();
        }
        return list;
    }
}
