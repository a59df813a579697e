/*
 * Reads one value from a line-based text file in the app's assets, and returns an empty string
 * when the key is absent or the file can't be read.
 */
package cn.evmevex.commsdk.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static String readAssetsFileByKey(Context context, String fileName, String key){
        String value = "";
        try {
            InputStream config = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(config));
            String line = reader.readLine();
            while(line != null){
                // The first line that contains the key anywhere, not only as a prefix, wins, and
                // its value is everything after the first '='. For example, "a.b=x=y" searched for
                // "b" gives "x=y". A line with no '=' makes indexOf return -1, so the whole line
                // is returned.
                if(line.contains(key)){
                    int index = line.indexOf("=");
                    value = line.substring(index + 1);
                    break;
                }
                line = reader.readLine();
            }
            reader.close();
        }catch (IOException ex){
            ex.printStackTrace();
        }
        return value;
    }
}
